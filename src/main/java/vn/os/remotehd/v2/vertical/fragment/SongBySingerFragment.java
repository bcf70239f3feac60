/*
 * Shows one singer's songs as a list that grows 30 at a time. A background LoadingTask reads a
 * page for singerId starting at offSet, then on the UI thread appends it to listSongs and moves
 * offSet to the new list size. The scroll listener and onResume ask for pages through onLoadMore,
 * whose isLoading flag allows one page request at a time. reloadData and changeSinger instead
 * reset the list and start a task directly. Play-state, queue and download callbacks redraw only
 * the rows whose id and type match, and getAutorunSong picks a random loaded song.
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
import java.util.List;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongAdapter;
import vn.os.remotehd.v2.view.EndlessListView;

public class SongBySingerFragment extends SongBaseFragment implements
        EndlessListView.OnLoadMoreListener, RecyclerSongAdapter.OnSongClickListener {
    private static final String TAG = "SongBySingerFragment";

    /**
     * The adapter is built on this same list instance, so appending here and then calling
     * notifyDataSetChanged is enough to show new rows.
     */
    public ArrayList<Song> listSongs = new ArrayList<>();
    private RecyclerSongAdapter songAdapter;

    /**
     * Song count for the singer; it is queried only while it is zero or less, and nothing in this
     * class compares offSet against it.
     */
    int total = 0;
    /**
     * Start row of the next page; after each page it equals listSongs.size(), so pages of 30 and
     * then 12 songs leave it at 42.
     */
    int offSet = 0;
    /**
     * Set by onLoadMore and by the running task, and cleared in onPostExecute or onPause; while it
     * is true, onLoadMore starts nothing, so a burst of scroll events yields one page.
     */
    private boolean isLoading;
    private LoadingTask loadingTask;
    private View v;
    /**
     * The current singer, its id and its name: first read from the "singer" argument, later
     * replaced by changeSinger; singerId picks the rows and singer_name goes to the adapter.
     */
    Singer singer;
    int singerId;
    String singer_name;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = createView(inflater);

        // The arguments are read only when changeSinger has not already set a singer, so a
        // recreated view keeps the later choice; a bundle without "singer" leaves singer null and
        // getId throws.
        if (singer == null) {
            singer = (Singer) getArguments().getSerializable("singer");
            singerId = singer.getId();
            singer_name = singer.getName();
        }

        songAdapter = new RecyclerSongAdapter(getActivity(), listSongs, singer_name);
        songAdapter.setOnSongClickListener(SongBySingerFragment.this);

        listViewSong = (RecyclerView) v.findViewById(R.id.listview);
        listViewSong.setAdapter(songAdapter);
        listViewSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the last item is fully visible
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // The cast needs a LinearLayoutManager on the list. With 30 items, position 29
                    // fully visible calls onLoadMore; NO_POSITION means no item is fully visible.
                    // At the real end this fires again, and an empty page simply adds nothing.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                        onLoadMore();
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
        // Every resume starts over from the first page and drops what was loaded; the adapter is
        // told about the cleared list before the counters return to zero.
        listSongs.clear();
        songAdapter.notifyDataSetChanged();
        total = 0;
        offSet = 0;
        // Starts a page only if isLoading is false, which onPause ensures by clearing it when it
        // cancels a task.
        onLoadMore();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled task skips its result in onPostExecute, so a page that finishes after the
        // fragment is paused is never added; the loading flag it set is cleared here, so that
        // onResume loads again.
        if (loadingTask != null) {
            loadingTask.cancel(true);
            loadingTask = null;
            isLoading = false;
        }
    }

    /**
     * Reads singerId and offSet when doInBackground runs, not when the task is created, so a reset
     * just before execute is seen.
     */
    class LoadingTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... params) {
            try {
                // cancel(true) interrupts this sleep, and the isCancelled check right after stops
                // the task before it opens the database.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            if (isCancelled()) {
                return null;
            }

            // Set again for a task started without onLoadMore (reload, another singer).
            isLoading = true;
            List<Song> result = null;
            if (getActivity() != null && !isCancelled()) {
                DbConnectionSongBook conn = new DbConnectionSongBook(getActivity());

                // Up to 30 songs from row offSet; an empty list adds nothing and leaves offSet
                // unchanged.
                result = conn.getSongBySinger(singerId, offSet, 30);

                // Counted once per reset, since onResume, reloadData and changeSinger all set
                // total back to 0.
                if (total <= 0) {
                    total = conn.countSongBySinger(singerId);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Song> listResult) {
            if (isCancelled()) {
                return;
            }

            // isAdded keeps a page from landing in a fragment that is no longer attached; a null
            // result, when no activity was attached, still clears isLoading below.
            if (listResult != null && isAdded()) {
                listSongs.addAll(listResult);
                offSet = listSongs.size();
                if(songAdapter!=null){
                    // Passes the current name on, since the adapter may have been built with an
                    // earlier singer before changeSinger ran.
                    songAdapter.singer_name = singer_name;
                    songAdapter.notifyDataSetChanged();
                }

            }
            // Cleared for null and unattached results too, so the next scroll can ask again.
            isLoading = false;
            super.onPostExecute(listResult);
        }

    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            isLoading = true;
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshData() {
        // Hidden fragments do nothing; the redraw is posted with runOnUiThread so it runs on the
        // UI thread whichever thread calls this.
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
    public void onDownloadSongProgress(final int songId, final int progress) {
        if(!isVisible()){
            return;
        }

        if (getActivity() != null && isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only type-1 rows are matched against the downloading id; progress is not
                    // stored here, each matching row is just redrawn.
                    for (int i = 0; i < listSongs.size(); i++) {
                        Song song = listSongs.get(i);
                        if (song.getType() == 1) {
                            if (song.getId() == songId) {
                                songAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();

        // Unlike onLoadMore this neither checks nor sets isLoading; the new task sets it itself in
        // doInBackground.
        listSongs.clear();
        songAdapter.notifyDataSetChanged();
        total = 0;
        offSet = 0;

        // A finished task needs no cancel; a running one is cancelled so its page is not appended
        // to the cleared list.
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

    public void changeSinger(Bundle bundle){
        // Any task is cancelled whatever its status before the singer is swapped. If this runs
        // before onCreateView the adapter is null, and the new name reaches it through its
        // constructor because singer is then already set.
        singer = (Singer)bundle.getSerializable("singer");
        if (loadingTask != null){
            loadingTask.cancel(true);
            loadingTask = null;
        }
        singerId = singer.getId();
        singer_name = singer.getName();
        listSongs.clear();
        if (songAdapter != null) songAdapter.notifyDataSetChanged();

        total = 0;
        offSet = 0;

        // Starts page one for the new singer; if the fragment is not attached yet, onPostExecute
        // drops the result through its isAdded check.
        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    @Override
    public Song getAutorunSong() {
        // Picks only among loaded songs, and returns null while the list is empty.
        if (listSongs.size() > 0) {
            return listSongs.get(random.nextInt(listSongs.size()));
        }
        return null;
    }

    @Override
    public void updateSongLocal(int songId) {
        super.updateSongLocal(songId);

        // Every song with this id, whatever its type, gets local set to 0, and refreshData runs
        // once per match.
        if (listSongs != null && listSongs.size() > 0) {
            for (int i = 0; i < listSongs.size(); i++) {
                if (listSongs.get(i).getId() == songId) {
                    listSongs.get(i).setLocal(0);

                    refreshData();
                }
            }
        }
    }

    @Override
    public void onSelecteSongStateChanged(int songId, int songType, int selectedState) {
        super.onSelecteSongStateChanged(songId, songType, selectedState);

        // Redraws the changed row, and through checkPositionPlayList every row whose song is in
        // the play queue, so one row can be notified several times.
        for (int i = 0; i < listSongs.size(); i++) {
            Song song = listSongs.get(i);
            if (song.getId() == songId && song.getType() == songType) {
                songAdapter.notifyItemChanged(i);
            }

            checkPositionPlayList(song, i);
        }
    }

    @Override
    public void onSongPlayingChanged() {
        super.onSongPlayingChanged();

        // With nothing playing no row can match, so the whole list is redrawn.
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

    /**
     * Notifies row i once for each queue entry with the same id and type; a song queued twice is
     * notified twice.
     */
    private void checkPositionPlayList(Song song, int i) {
        for (SongPlay songPlay : Global.playQueue) {
            if (song.getId() == songPlay.getId() && song.getType() == songPlay.getType()) {
                songAdapter.notifyItemChanged(i);
            }
        }
    }
}
