/*
 * Shows the whole song book as a list that grows 30 songs at a time. LoadingTask queries the
 * database in the background, starting at the current list size, and appends the page on the UI
 * thread. loadMore, called when the last row is fully visible, starts a page only while isLoading
 * is false; reloadData clears the list and starts a task directly. Loaded songs survive pause and
 * resume, and only an empty list triggers a fresh load. Play-state, queue and download callbacks
 * redraw only matching rows, and getAutorunSong picks a random loaded song.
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
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongAdapter;

public class SongFragment extends SongBaseFragment implements RecyclerSongAdapter.OnSongClickListener {
    private static final String TAG = "SongFragment";

    /**
     * Shared with the adapter, so appending here and calling notifyDataSetChanged shows the new
     * rows.
     */
    public ArrayList<Song> listSongs = new ArrayList<>();
    private RecyclerSongAdapter songAdapter;

    /**
     * total is queried only while it is zero or less; offSet equals listSongs.size() after each
     * page, but the query reads listSongs.size() itself.
     */
    int total = 0;
    int offSet = 0;
    /**
     * Set by loadMore and by the running task, cleared in onPostExecute and onPause; it keeps
     * scroll events from starting a second page.
     */
    private boolean isLoading;
    private LoadingTask loadingTask;
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = createView(inflater);
        songAdapter = new RecyclerSongAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(SongFragment.this);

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
                    // The cast needs a LinearLayoutManager. With 60 items, position 59 fully
                    // visible calls loadMore; NO_POSITION means no item is fully visible.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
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
        // Songs already loaded are kept across resume and just redrawn; an empty list has its
        // paging state reset and loads its first page.
        if (listSongs.size() > 0) {
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        } else {
            listSongs.clear();
            total = 0;
            offSet = 0;
            // reloadData below clears the list and counters again and starts its task whatever
            // isLoading is.
            isLoading = false;
            reloadData();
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
        if (loadingTask != null) {
            loadingTask.cancel(true);
            loadingTask = null;
            isLoading = false;
        }
    }

    class LoadingTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... params) {
            try {
                // cancel(true) interrupts this sleep, and the isCancelled check right after ends
                // the task before any query.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            if (isCancelled()) {
                return null;
            }

            // Set again for a task that reloadData started without loadMore.
            isLoading = true;
            List<Song> result = null;
            if (getActivity() != null && !isCancelled()) {
                DbConnectionSongBook conn = new DbConnectionSongBook(getActivity());

                // Page of 30 starting at listSongs.size(), read on the background thread: after 60
                // songs it asks for rows 60 to 89.
                result = conn.getSongs(null, -1, -1, -1, 0, -1, listSongs.size(), 30);

                // Counted once after each reset, since reloadData and onResume set total back to
                // 0.
                if (total <= 0) {
                    total = conn.countSong();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Song> listResult) {
            // Not called for a cancelled task, so no page is added once the fragment is paused.
            if (listResult != null) {
                listSongs.addAll(listResult);
                // Kept equal to the list size, so 30 songs in means offSet 30.
                offSet = listSongs.size();
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
            }
            // Cleared for every completed task, including a null result when no activity was
            // attached, so scrolling can load again.
            isLoading = false;
            super.onPostExecute(listResult);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshData() {
        // Hidden fragments do nothing; the redraw goes through runOnUiThread so it runs on the UI
        // thread whichever thread calls this.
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
        // Restarts from row 0. isLoading is left as it is, and the new task sets it in
        // doInBackground.
        songAdapter.notifyDataSetChanged();
        total = 0;
        offSet = 0;

        // A finished task needs no cancel; a running one is cancelled so its page never lands in
        // the cleared list.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }

        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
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
    public void onSongClick(Song song) {
        selectSong(song);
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
    public void onDownloadSongProgress(final int songId, final int progress) {
        if(!isVisible()){
            return;
        }

        if (getActivity() != null && isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only type-1 rows are matched against the downloading id; each match is
                    // redrawn and the progress value is not kept.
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
    public void onSelecteSongStateChanged(int songId, int songType, int selectedState) {
        super.onSelecteSongStateChanged(songId, songType, selectedState);

        // Redraws the changed row, and through checkPositionPlayList every row whose song is
        // queued, so one row can be notified more than once.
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
     * Notifies row i once per queue entry with the same id and type, so a song queued twice is
     * notified twice.
     */
    private void checkPositionPlayList(Song song, int i) {
        for (SongPlay songPlay : Global.playQueue) {
            if (song.getId() == songPlay.getId() && song.getType() == songPlay.getType()) {
                songAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Only one page request at a time; the flag is set before execute so a second scroll event in
     * the same frame starts nothing.
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }
}
