/*
 * Pages through the song book 30 rows at a time for the admin. Each row offers adding the song to
 * the box's autoplay list, playing it first, or deleting it from the box's disk. onResume and
 * reloadData reset the list and paging counters and load the first page; EndlessListView calls
 * onLoadMore for the pages after that. A static SocketManager callback turns the box's answer to
 * an autoplay add into a toast. Songs whose getLocal() is 0 get no add or delete action.
 */
package vn.os.remotehd.v2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SongAdminAutoplayAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.utils.ToastUtils;
import vn.os.remotehd.v2.view.EndlessListView;

public class FragAdminSongManager extends FragAdminSongBase implements SongAdminAutoplayAdapter.OnSongClickListener, EndlessListView.OnLoadMoreListener{

	private ArrayList<Song> listSongs = new ArrayList<Song>();
	private SongAdminAutoplayAdapter songAdapter;
	private GetDataTask loadingTask;
	/**
	 * total is the song book size, counted once per reset while it is still 0. offSet is the
	 * number of rows already in listSongs and serves as the next query offset.
	 */
	private int total = 0, offSet = 0;
	private boolean isLoading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vi = createView(inflater);
		
		SocketManager.onReceiveAdminAddAutoPlay = new SocketManager.OnReceiveAdminAddAutoPlay() {
			
			@Override
			public void onAddAutoPlay(String data) {
				if(getActivity() == null || !isVisible()) {
					return;
				}
				// A null reply or "0" counts as failure; any other reply counts as success.
				if(data == null || data.equals("0")){
					ToastUtils.showInUIThread(getActivity(), getString(R.string.set_save_autoplay_fail));
				}else{
					ToastUtils.showInUIThread(getActivity(), getString(R.string.set_save_autoplay_success));
				}
			}
		};
		
		songAdapter = new SongAdminAutoplayAdapter(getActivity(), listSongs);
		songAdapter.setOnSongClickListener(this);
		listViewSong.setAdapter(songAdapter);
		listViewSong.setOnLoadMoreListener(this);
		// Stays ended until the first page arrives; onPostExecute then sets the real end state.
		listViewSong.setEnded(true);
		
		return vi;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the list and zeroing the counters makes the first page start at offset 0 and
		// recount the total, so returning to the screen never appends duplicates.
		listSongs.clear();
		songAdapter.notifyDataSetChanged();
		total = 0;
		offSet = 0;
		isLoading = false;
		
		onLoadMore();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(loadingTask != null){
			loadingTask.cancel(true);
			loadingTask = null;
		}
	}
	
	@Override
	protected void refreshData() {
		super.refreshData();
		// Skipped while detached or paused. runOnUiThread runs the notify at once when already on
		// the UI thread and posts it otherwise.
		if(getActivity() != null && isAdded() && isResumed()){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(songAdapter != null){
						songAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	protected void reloadData(){
		super.reloadData();
		if(getActivity() != null && isAdded() && isResumed()){
			// The old task is cancelled so that its page is not appended after the reset; a
			// cancelled task never reaches onPostExecute.
			if(loadingTask != null){
				loadingTask.cancel(true);
			}
			listSongs.clear();
			songAdapter.notifyDataSetChanged();
			total = 0;
			offSet = 0;
			isLoading = false;
			
			onLoadMore();
		}
	}
	
	@Override
	public void onSelectSongMenu(Song song) {
		// songs not stored on the box are skipped
		if(song.getLocal() == 0) return;
		
		if(getActivity() instanceof AdminControlActivity) {
			((AdminControlActivity) getActivity()).addSongAutoPlay(song.getId());
		}
	}
	
	@Override
	public void onSongClick(Song song) {
		playnowSong(song);
	}
	
	@Override
	public void onSingerClick(Song song) {
		selectSinger(song);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SocketManager.onReceiveAdminAddAutoPlay = null;
	}
	
	@Override
	public void onDeleteSong(final Song song) {
		if(song.getLocal() == 0) return;
		
		// The dialog is shown through the child fragment manager, so it belongs to this fragment
		// rather than to the activity.
		DialogFragmentAlert.newInstance(getString(R.string.dialog_confirm_delete_song_on_hdd), 
				true, new DialogFragmentAlert.OnDialogClickListener() {
			
			@Override
			public void onClickOk() {
				if(getActivity() instanceof AdminControlActivity) {
					((AdminControlActivity) getActivity()).deleteSongFromKaraokeBox(song);
				}
			}
			
			@Override
			public void onClickCancel() {
				
			}
		}).show(getChildFragmentManager(), "frag_dialog_confirm_delete_song_hdd");
	}
	
	@Override
	public void onLoadMore() {
		if(isLoading) return;
		
		loadingTask = new GetDataTask();
		loadingTask.execute(null, null, null);
		
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<Song>> {
		
		@Override
		protected ArrayList<Song> doInBackground(Void... params) {
			ArrayList<Song> songs = null;
			if(getActivity() != null) {
				final DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
				// Example: with 60 songs already listed, offSet is 60 and this fetches the next 30
				// rows starting at row 60.
				songs = dbConnectionSongBook.getTopSong(offSet, 30);
				if(total <= 0) {
					total = dbConnectionSongBook.countSong();
				}
			}
			return songs;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Song> songs) {
			if(isCancelled()) return;
			if(isAdded() && songs != null) {
				listSongs.addAll(songs);
				offSet = listSongs.size();
				// The list ends when nothing has loaded or when the rows reach total. For example,
				// with total 75 the pages bring listSongs to 30, 60 and then 75, and the list ends
				// at 75.
				listViewSong.setEnded(listSongs == null || listSongs.size() == 0 || listSongs.size() >= total);
				listViewSong.onLoadMoreComplete();
				if(songAdapter != null){
					songAdapter.notifyDataSetChanged();
				}
				if(listViewSong != null) {
					listViewSong.requestLayout();
				}
			}
			isLoading = false;
			super.onPostExecute(songs);
		}
	}
}
