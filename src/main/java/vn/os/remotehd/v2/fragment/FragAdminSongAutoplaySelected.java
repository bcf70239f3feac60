/*
 * Shows the songs the box has set to autoplay, each with a delete action. Every resume installs a
 * receiver on SocketManager's static autoplay callback and sends request code 28. The box replies
 * with a pipe-separated id string. LoadingTask looks those ids up in the song book off the UI
 * thread and then rebuilds the adapter on the UI thread. Deletes go through the hosting
 * AdminControlActivity, and the delete-reply callback set in onCreate sends the same request again
 * so the list refreshes. Both callbacks are static fields, so only the fragment that assigned them
 * last receives replies.
 */
package vn.os.remotehd.v2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SongAdminAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.sm.libs.XLog;
import vn.os.remotehd.v2.view.EndlessListView;

public class FragAdminSongAutoplaySelected extends Fragment implements SongAdminAdapter.OnSongClickListener, AbsListView.OnScrollListener{

	private static final String TAG = "FragAdminSongAutoplaySelected";

	private EndlessListView listViewSong;
	private ArrayList<Song> listSongs = new ArrayList<Song>();
	private SongAdminAdapter songAdapter;
	
	protected String[] listSongBox;
	protected LoadingTask loadingTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set once per fragment instance and cleared in onDestroy. Each delete reply re-requests
		// the whole list, so the removed song disappears without local bookkeeping.
		SocketManager.onReceiveAdminDeleteAutoPlay = new SocketManager.OnReceiveAdminDeleteAutoPlay() {
			
			@Override
			public void onDeleteAutoPlay(String data) {
				getAutoplaySongs();
			}
		};
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vi =inflater.inflate(R.layout.fragment_song, null);
		listViewSong = (EndlessListView) vi.findViewById(R.id.listview);
		listViewSong.setOnScrollListener(this);
		return vi ;
	}
	
	private void getAutoplaySongs () {
		// Replaces any earlier receiver before the request is sent, so the reply to code 28
		// reaches this fragment. Replies that arrive while the fragment is detached or not visible
		// are dropped.
		SocketManager.onReceiveAdminAutoPlay = new SocketManager.OnReceiveAdminAutoPlay() {
			
			@Override
			public void onGetAutoPlay(String listAutoPlay) {
				if(getActivity() == null || !isVisible()) {
					return;
				}
				listAutoPlay = listAutoPlay.trim();
				try {
					// split takes a regex, so the pipe is escaped. For example, "12|7|30" gives
					// {"12","7","30"}, which the task reads from listSongBox.
					listSongBox = listAutoPlay.split("\\|");
					loadingTask = new LoadingTask();
					loadingTask.execute(null, null, null);
				} catch (Exception e) {
					XLog.printStackTrace(e);
				}
				
			}
		};
		// request the box's autoplay list
		SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 28);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getAutoplaySongs();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) interrupts the worker, which cuts the sleep short and makes the isCancelled
		// check return before the database query. A cancelled AsyncTask does not reach
		// onPostExecute, so no stale list is shown.
		if(loadingTask != null){
			loadingTask.cancel(true);
			loadingTask = null;
		}
	}

	@Override
	public void onSingerClick(Song song) {
		
	}

	@Override
	public void onSongClick(Song song) {
		
	}

	@Override
	public void onSelectSongMenu(Song song) {
		// Only acts inside AdminControlActivity. The list is refreshed when a reply arrives
		// through onReceiveAdminDeleteAutoPlay, not here.
		if(getActivity() instanceof AdminControlActivity) {
			((AdminControlActivity) getActivity()).deleteSongAutoPlay(song.getId());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that later delete replies do not call into a destroyed fragment.
		SocketManager.onReceiveAdminDeleteAutoPlay = null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// Starting a scroll hides popups only when the host is MainActivity; under other hosts
			// scrolling does nothing here.
			if(getActivity() instanceof MainActivity) {
				((MainActivity)getActivity()).invisibleAllPopup();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	
	class LoadingTask extends AsyncTask<Void, Void, Void> {
		
		// Filled in the background; listSongs, which the shown adapter reads, takes it on the UI
		// thread.
		private ArrayList<Song> songs = new ArrayList<Song>();
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
			
			// A task cancelled during the short wait stops before reading the song book.
			if(isCancelled()){
				return null;
			}
			
			DbConnectionSongBook connectionSongBook = new DbConnectionSongBook(getActivity());
			
			ArrayList<Song> listSongTemp =connectionSongBook.getSongListId(listSongBox);
			
			// keep the order sent by the box
			for (String id : listSongBox) {
				// An id with no matching song is dropped. An id repeated in the reply adds its
				// song once per repetition.
				for (Song song : listSongTemp) {
					if(String.valueOf(song.getId()).equals(id)){
						songs.add(song);
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have been detached while the query ran, and getActivity would then
			// be null for the adapter.
			if(!isAdded()){
				return;
			}
			listSongs.clear();
			listSongs.addAll(songs);
			XLog.d(TAG, "listSongs count " + listSongs.size());
			
			// A new adapter is built on every load, so the delete-text flag and the click listener
			// are set again each time.
			songAdapter = new SongAdminAdapter(getActivity(), listSongs);
			songAdapter.setShowDeleteTextButton(true);
			songAdapter.setOnSongClickListener(FragAdminSongAutoplaySelected.this);
			listViewSong.setAdapter(songAdapter);
			
			if(listViewSong != null) {
				// The full list arrives in one reply, so the endless list is marked ended and does
				// not ask for more.
				listViewSong.setEnded(true);
				listViewSong.onLoadMoreComplete();
			}
			if(songAdapter != null){
				songAdapter.notifyDataSetChanged();
			}
			
			super.onPostExecute(result);
		}
	}
}
