/*
 * Base for the admin song fragments. It inflates the shared song layout and, while resumed,
 * receives box connect and disconnect, network refresh and downloaded-list events through
 * EventBus. It forwards these to the hooks onDisconnect, onConnected, refreshData and reloadData,
 * which subclasses override. It also holds the actions subclasses call from list clicks: queueing
 * a song on the box (code 8), playing one first after a confirm dialog (code 7), and toggling a
 * favorite in both the user database and Global.favoriteSongs. createView must run before
 * listViewSong or setSingerTitle is used.
 */
package vn.os.remotehd.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionUserSong;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.event.ConnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.DisconnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.ListDownloadedChangeEvent;
import vn.os.remotehd.v2.event.NetworkStateRefreshDataEvent;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.view.EndlessListView;

public class FragAdminSongBase extends Fragment {

	private static final String TAG = "FragAdminSongBase";
	
	public Song songSelect;
	
	private LinearLayout llSingerTitle;
	public EndlessListView listViewSong;
	
	/**
	 * MAIN thread mode delivers on the UI thread, so the hooks may touch views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDisconnectedKaraBox(DisconnectedBoxKaraEvent event) {
		onDisconnect();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectedKaraBox(ConnectedBoxKaraEvent event) {
		onConnected();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshData(NetworkStateRefreshDataEvent event) {
		refreshData();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onListDownloadedChanged(ListDownloadedChangeEvent event) {
		XLog.d(TAG, "Hello");
		reloadData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onDisconnect() {
		XLog.d("------------------> on disconnect");
		
	}
	
	protected void onConnected() {
		XLog.d("------------------> on connect");
	}
	
	public View createView(LayoutInflater inflater) {
		// Inflated with a null parent, so the root layout parameters of fragment_song are not
		// applied. The caller returns the view to the fragment, which attaches it.
		View vi =inflater.inflate(R.layout.fragment_song, null);
		listViewSong = (EndlessListView) vi.findViewById(R.id.listview);
		llSingerTitle = (LinearLayout) vi.findViewById(R.id.ll_singer_title);
		return vi ;
	}

	protected void refreshData(){
		
	}
	
	protected void reloadData(){
		
	}
	
	public void setSingerTitle(String title){
		// Only makes the title row visible; the text itself is not set here. A null or empty title
		// leaves the row's visibility unchanged.
		if(title != null && title.length() > 0){
			llSingerTitle.setVisibility(View.VISIBLE);
		}
	}
	
	public void selectSong(Song song){
		XLog.d(TAG, "---------------> selectSong " + song.getId());
		// choose song on the box
		SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 8, 0, String.valueOf(song.getId()));
		// Runs right after sending, not after any box reply, so subclasses redraw from local state
		// only.
		refreshData();
		
		App.getInstance().sendEvent("Song", "Select song", song.getName());
	}
	
	public void playnowSong(final Song song){
		DialogFragmentAlert.newInstance(
				getString(R.string.priority_song_confirm) + " " +
						song.getName(), true, new DialogFragmentAlert.OnDialogClickListener() {
					
					@Override
					public void onClickOk() {
						// play the song first on the box
						SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 7, 0, String.valueOf(song.getId()));
						App.getInstance().sendEvent("Song", "Select song menu", getString(R.string.text_sing_now));
						App.getInstance().sendEvent("Song", "Select song", song.getName());
					}
					
					@Override
					public void onClickCancel() {}
				}).show(getFragmentManager(), "frag_dialog_play_now_admin");
		// Runs as soon as the dialog is shown, before the user confirms or cancels.
		refreshData();
	}
	
	public void selectSinger(Song song){
		selectSong(song);
	}
	
	public void onSelectFavoriteSong(Song song) {
		new DbConnectionUserSong(getActivity()).addOrRemoveFavoriteSong(song);
		
		// The database toggle runs first; the in-memory set is then flipped the same way, removing
		// an id that is present and adding one that is absent.
		if(Global.favoriteSongs.contains(song.getId())){
			Global.favoriteSongs.remove(song.getId());
		}else{
			Global.favoriteSongs.add(song.getId());
		}
		
		refreshData();
	}
	
	public void onHideMenu() {}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so non-sticky events posted while
		// paused never reach this fragment.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
}
