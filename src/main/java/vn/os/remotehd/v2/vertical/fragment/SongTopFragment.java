/*
 * Shows the top-ranked songs from the local song book database in a vertical RecyclerView, 30 rows
 * per page. LoadingTask reads each page on a background thread after a short pause, and its result
 * is appended to listSongs on the main thread before the adapter is notified. Scrolling to the
 * last fully visible row asks for the next page through loadMore, which isLoading guards. onResume
 * starts a fresh load only when the list is empty, and onPause cancels any task in flight.
 * Playback, queue and download callbacks redraw only the rows whose id and type match the affected
 * song.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongAdapter;

public class SongTopFragment extends SongBaseFragment implements RecyclerSongAdapter.OnSongClickListener {
	private static final String TAG = "SongTopFragment";
	/**
	 * The adapter is built over this same list object, so changes to it show up once the adapter
	 * is notified.
	 */
	public ArrayList<Song> listSongs = new ArrayList<Song>();
	/**
	 * Song count from the database, fetched while it is 0 or less, so once per load cycle; it is
	 * reset to 0 together with the list.
	 */
	int total = 0;
	/**
	 * Mirrors listSongs.size() after each appended page; the page query itself reads
	 * listSongs.size() directly.
	 */
	int offSet = 0;
	private RecyclerSongAdapter songAdapter;
	private LoadingTask loadingTask;
	private boolean isLoading;
	private View v;

	public SongTopFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = createView(inflater);
		songAdapter = new RecyclerSongAdapter(getActivity(), listSongs);
		songAdapter.setOnSongClickListener(this);
		listViewSong = (RecyclerView) v.findViewById(R.id.listview);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listViewSong.setLayoutManager(mLayoutManager);
		// Change animations are off so rows hit by notifyItemChanged redraw in place without a
		// cross-fade.
		SimpleItemAnimator animator = (SimpleItemAnimator) listViewSong.getItemAnimator();
		animator.setSupportsChangeAnimations(false);
		listViewSong.setHasFixedSize(true);
		listViewSong.setAdapter(songAdapter);
		listViewSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// An empty adapter is skipped, so the first page comes from onResume or
				// reloadData, not from scrolling.
				if (recyclerView.getAdapter().getItemCount() != 0) {
					int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
					if (lastVisibleItemPosition != -1 && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
						// last item fully visible: load the next page
						loadMore();
					}
				}
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A list kept from earlier is only redrawn; an empty list resets the paging state and
		// loads again from offset 0 through reloadData.
		if (listSongs.size() > 0) {
			if (songAdapter != null) {
				songAdapter.notifyDataSetChanged();
			}
		}
		else {
			listSongs.clear();
			total = 0;
			offSet = 0;
			isLoading = false;
			this.reloadData();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled task never reaches onPostExecute, so its loading flag is cleared here.
		if (loadingTask != null){
			loadingTask.cancel(true);
			loadingTask = null;
			isLoading = false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void refreshData() {
		// Hidden fragments skip the refresh; otherwise the redraw is posted to the main thread, so
		// it can be called from any thread.
		if(!isVisible()){
			return;
		}
		super.refreshData();
		if (getActivity() != null && isAdded() && isResumed() && isVisible()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (songAdapter != null) {
						songAdapter.notifyDataSetChanged();
					}
				}
			});

		}
	}

	@Override
	public void reloadData() {
		super.reloadData();
		listSongs.clear();
		// The adapter is told at once, so it never shows positions beyond the now empty list.
		songAdapter.notifyDataSetChanged();
		total = 0;
		offSet = 0;
		// A task is cancelled only while it is still running; in either case a new task then loads
		// from offset 0.
		if (loadingTask != null) {
			if (loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadingTask.cancel(true);
				loadingTask = null;
			}
		}
		loadingTask = new LoadingTask();
		loadingTask.execute(null, null, null);
	}

	@Override
	public void updateSongLocal(int id) {
		super.updateSongLocal(id);
		if (listSongs != null && listSongs.size() > 0) {
			// Each song with a matching id is marked as not local, and each match makes its own
			// refreshData call.
			for (int i = 0; i < listSongs.size(); i++) {
				if (listSongs.get(i).getId() == id) {
					listSongs.get(i).setLocal(0);
					refreshData();
				}
			}
		}

	}

	@Override
	public void onSongClick(Song song) {
		selectSong(song);
	}


	@Override
	public Song getAutorunSong() {
		if (listSongs.size() > 0) {
			// Picks from the loaded pages only, e.g. with 60 rows loaded nextInt(60) gives an
			// index from 0 to 59; null when nothing has loaded.
			return listSongs.get(random.nextInt(listSongs.size()));
		}
		return null;
	}


	@Override
	public void onDownloadSongProgress(final int id, int progress) {
		if(!isVisible()){
			return;
		}
		if (getActivity() != null && isVisible()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < listSongs.size(); i++) {
						Song song = listSongs.get(i);
						// Only type 1 rows show download progress, so only those with the matching
						// id are redrawn.
						if (song.getType() == 1 && song.getId() == id) {
							songAdapter.notifyItemChanged(i);
						}
					}
				}
			});
		}
	}

	@Override
	public void onSelecteSongStateChanged(int id, int type, int state) {
		super.onSelecteSongStateChanged(id, type, state);
		// The row for the changed song is redrawn, and each row is also checked against
		// Global.playQueue so that queued rows redraw.
		for (int i = 0; i < listSongs.size(); i++) {
			Song song = listSongs.get(i);
			if (song.getId() == id && song.getType() == type) {
				songAdapter.notifyItemChanged(i);
			}
			checkPositionPlayList(song, i);
		}
	}

	@Override
	public void onSongPlayingChanged() {
		super.onSongPlayingChanged();
		// With nothing playing, every row is redrawn to clear the playing mark; otherwise only the
		// matching row and queued rows are redrawn.
		if (Global.playingSong == null) {
			songAdapter.notifyDataSetChanged();
		}
		else {
			for (int i = 0; i < listSongs.size(); i++) {
				Song song = listSongs.get(i);
				if (song.getId() == Global.playingSong.getId() && song.getType() == Global.playingSong.getType()) {
					songAdapter.notifyItemChanged(i);
				}
				checkPositionPlayList(song, i);
			}
		}
	}

	private void checkPositionPlayList(Song song, int position) {
		// A row is notified once for each matching queue entry, so a song queued twice is notified
		// twice.
		for (SongPlay item : Global.playQueue) {
			if (song.getId() == item.getId() && song.getType() == item.getType()) {
				songAdapter.notifyItemChanged(position);
			}
		}
	}

	private void loadMore() {
		// isLoading is set before the task starts, so no second task starts during its delay.
		if(!isLoading){
			isLoading = true;
			loadingTask = new LoadingTask();
			loadingTask.execute(null, null, null);
		}

	}

	/**
	 * Loads one page off the main thread and appends it on the main thread; each instance is
	 * started once, by loadMore or reloadData.
	 */
	class LoadingTask extends AsyncTask<Void, Void, List<Song>> {

		@Override
		protected List<Song> doInBackground(Void... params) {
			try {
				// The pause gives a cancel from onPause or reloadData time to arrive before the
				// database is opened; isCancelled is checked right after it.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			if (isCancelled()) {
				return null;
			}
			isLoading = true;
			if (getActivity() != null && !isCancelled()) {
				DbConnectionSongBook db = new DbConnectionSongBook(getActivity());
				// The next page starts at the number of rows already loaded, e.g. after two pages
				// (60 rows) it asks for rows 60 to 89.
				List<Song> result = db.getTopSong(listSongs.size(), 30);
				if (total <= 0) {
					total = db.countSong();
				}
				return result;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Song> list) {
			// A null result, when no activity is attached, leaves the list as it is but still
			// clears isLoading, so a later scroll can try again.
			if (list != null) {
				listSongs.addAll(list);
				offSet = listSongs.size();

				if (songAdapter != null) {
					songAdapter.notifyDataSetChanged();
				}
			}
			isLoading = false;
			super.onPostExecute(list);
		}
	}
}
