/*
 * Shows the newest songs from the local song-book database in a list that loads 30 rows at a time.
 * onResume calls reloadData when the list is empty. Scrolling until the last row is fully visible
 * calls loadMore. Both start a LoadingTask, which waits 300 ms, reads the page at offSet on a
 * background thread, then appends it on the main thread and moves offSet to the new list size.
 * isLoading keeps page loads from overlapping, and onPause cancels any pending task. Base-class
 * callbacks about downloads, selection, playback and the play queue redraw the matching rows.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongAdapter;

public class SongNewFragment extends SongBaseFragment implements RecyclerSongAdapter.OnSongClickListener {
    private static final String TAG = "SongNewFragment";
    private View v;
    public ArrayList<Song> listSongs = new ArrayList<>();
    private RecyclerSongAdapter songAdapter;
    /**
     * total holds the database song count and is read only by a task that finds it at zero. offSet
     * is the index of the next row to fetch, and it equals listSongs.size() after each append.
     */
    int total = 0, offSet = 0;
    /**
     * loadMore sets isLoading, and so does the task itself; onPostExecute or onPause clears it.
     * reloadData neither checks nor sets it.
     */
    private boolean isLoading;
    private LoadingTask loadingTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = createView(inflater);
        songAdapter = new RecyclerSongAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(this);
        listViewSong.setAdapter(songAdapter);

        listViewSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An empty adapter means no page has arrived yet, so the first load is left to
                // onResume and reloadData.
                if (recyclerView.getAdapter().getItemCount() == 0) {
                    return;
                }
                // Load the next page once the last item is fully visible
                int lastCompletelyPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // A value of -1 means no row is fully visible. With 30 rows loaded (positions 0 to
                // 29), a load starts only when position 29 is fully visible. This can fire on
                // every scroll event, and loadMore ignores the repeats through isLoading.
                if (lastCompletelyPos == -1
                        || lastCompletelyPos != (recyclerView.getAdapter().getItemCount() - 1)) {
                    return;
                }
                loadMore();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list resets paging and starts the first load. If rows are already loaded, they
        // are only redrawn, so the loaded pages and the scroll position are kept.
        if (listSongs == null || listSongs.size() <= 0) {
            listSongs.clear();
            total = 0;
            offSet = 0;
            isLoading = false;
            reloadData();
        } else if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending task is cancelled so onPostExecute will not touch the adapter after the
        // fragment has paused, and the reference and its loading flag are dropped so loadMore may
        // start a new one.
        if (loadingTask != null) {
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
        // A hidden fragment skips the redraw. The redraw goes through runOnUiThread, so a caller
        // on any thread can trigger it.
        if (!isVisible())
            return;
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
    public void onDownloadSongProgress(final int id, int percent) {
        // Only rows whose type is 1 and whose id matches are redrawn, on the UI thread; percent is
        // not read here.
        if (!isVisible())
            return;
        if (getActivity() == null || !isVisible())
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listSongs.size(); i++) {
                    Song s = listSongs.get(i);
                    if (s.getType() != 1 || s.getId() != id)
                        continue;

                    songAdapter.notifyItemChanged(i);
                }
            }
        });
    }

    @Override
    public void reloadData() {
        // Rows and paging state are cleared first, so the new task reads from offset 0 and
        // recounts total.
        super.reloadData();
        listSongs.clear();
        songAdapter.notifyDataSetChanged();
        total = 0;
        offSet = 0;

        // A running task is cancelled so its onPostExecute returns before adding an old page to
        // the cleared list.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }

        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    @Override
    public void onSongClick(Song song) {
        selectSong(song);
    }

    @Override
    public Song getAutorunSong() {
        // Picks a random row among those already loaded, or returns null when none are loaded yet.
        if (listSongs.size() > 0) {
            return listSongs.get(random.nextInt(listSongs.size()));
        }

        return null;
    }

    @Override
    public void updateSongLocal(int offlineSongId) {
        // Each row with the given id is marked with setLocal(0), and refreshData runs once per
        // matching row.
        super.updateSongLocal(offlineSongId);
        if (listSongs != null && listSongs.size() > 0) {
            for (int i = 0; i < listSongs.size(); i++) {
                if (listSongs.get(i).getId() == offlineSongId) {
                    listSongs.get(i).setLocal(0);
                    refreshData();
                }
            }
        }
    }

    @Override
    public void onSelecteSongStateChanged(int id, int type, int state) {
        // Redraws the row matching both id and type, and, through checkPositionPlayList, every row
        // found in the play queue. The state argument is not read here.
        super.onSelecteSongStateChanged(id, type, state);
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
        // With no playing song there is no id to match, so the whole list is redrawn. Otherwise
        // only the playing row and the queued rows are redrawn.
        if (Global.playingSong == null) {
            songAdapter.notifyDataSetChanged();
            return;
        }

        for (int i = 0; i < listSongs.size(); i++) {
            Song song = listSongs.get(i);
            if (song.getId() == Global.playingSong.getId() && song.getType() == Global.playingSong.getType()) {
                songAdapter.notifyItemChanged(i);
            }
            checkPositionPlayList(song, i);
        }
    }

    private void checkPositionPlayList(Song song, int position) {
        // Notifies the row once for each queue entry with the same id and type, so a song queued
        // twice gets two notifications for one position.
        for (SongPlay sp : Global.playQueue) {
            if (song.getId() == sp.getId() && song.getType() == sp.getType()) {
                songAdapter.notifyItemChanged(position);
            }
        }
    }

    private void loadMore() {
        // The isLoading flag is set before the task starts, so scroll events during its 300 ms delay
        // start no extra task.
        if (!isLoading) {
            isLoading = true;
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }

    }

    /**
     * doInBackground returns null when the task is cancelled or the fragment is detached, and
     * onPostExecute then adds nothing. Each task fetches 30 rows starting at the offSet value read
     * when doInBackground runs.
     */
    class LoadingTask extends AsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        protected ArrayList<Song> doInBackground(Void... voids) {
            try {
                // The pause leaves room for reloadData or onPause to cancel the task before the
                // database is opened. An interrupt from cancel(true) ends the sleep early, and the
                // isCancelled check below then returns.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            if (isCancelled()) {
                return null;
            }

            isLoading = true;
            ArrayList<Song> songs = null;
            if (getActivity() != null && !isCancelled()) {
                DbConnectionSongBook dbConnect = new DbConnectionSongBook(getActivity());
                songs = dbConnect.getNewSong(offSet, 30);
                if (total <= 0) {
                    total = dbConnect.countSong();
                }
            }
            return songs;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            // A cancelled task returns without clearing isLoading; onPause resets that flag
            // itself.
            if (isCancelled()) {
                return;
            }

            if (songs != null && isAdded()) {
                listSongs.addAll(songs);
                // offSet follows the list size rather than adding 30. For example, a short last
                // page of 12 rows after 60 rows sets offSet to 72, and the next fetch starts
                // there.
                offSet = listSongs.size();
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
            }
            // isLoading is cleared even when songs is null or the fragment is detached, so a later
            // scroll can try again.
            isLoading = false;
            super.onPostExecute(songs);
        }
    }
}
