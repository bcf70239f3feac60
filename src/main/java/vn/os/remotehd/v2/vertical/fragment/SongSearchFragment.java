/*
 * Shows a paged list of songs from the local song database, filtered by the current search text or
 * unfiltered when it is empty, loading 30 rows per background LoadingTask. reloadData and search
 * clear the list, offset and total and start a fresh first-page task. Scrolling until the last row
 * is fully visible starts the next page through loadMore, which isLoading guards. The task shares
 * offSet, total, textSearch, isLoadMore and isLoading with the fragment, and its onPostExecute
 * appends the page and moves offSet to the list size. Playback, download and queue callbacks
 * mostly redraw the matching rows.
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

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongAdapter;

public class SongSearchFragment extends SongBaseFragment implements RecyclerSongAdapter.OnSongClickListener {
    private static final String TAG = "SongSearchFragment";
    /**
     * Given to the adapter at creation and only ever cleared or appended in place, so every change
     * here is followed by a notify call on songAdapter.
     */
    public ArrayList<Song> listSongs = new ArrayList<>();
    /**
     * Row count for the current query, fetched only while it is 0, which is on the first page
     * after a reset.
     */
    int total = 0;
    /**
     * Start row of the next page, set to listSongs.size() after each page: after two pages of 30
     * it is 60.
     */
    int offSet = 0;
    /**
     * True when a task was started by scrolling, which tells the task not to send the search
     * event.
     */
    boolean isLoadMore;
    boolean isLoading;
    private LoadingTask loadingTask;
    private RecyclerSongAdapter songAdapter;
    private String textSearch;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = createView(inflater);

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
                if (recyclerView.getAdapter().getItemCount() != 0) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // For example, with 30 rows loaded and row 29 fully visible, the next page is
                    // requested.
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                        isLoadMore = true;
                        loadMore();
                    }
                }

            }
        });
        // Starts the first page as soon as the view exists.
        reloadData();
        return v;
    }

    public void setTextSearch(String textSearch) {
        this.textSearch = textSearch;
    }

    public void refreshData() {
        if (!isVisible()) {
            return;
        }

        super.refreshData();

        // Checked again after the base call because runOnUiThread needs the activity.
        if (getActivity() == null || !isAdded() || !isResumed() || !isVisible()) return;
        // The notify is posted to the main thread whichever thread calls refreshData.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDownloadSongProgress(final int id, final int progress) {
        if (!isVisible()) {
            return;
        }

        if (getActivity() == null || !isVisible()) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                for (int i = 0; i < listSongs.size(); i++) {
                    Song song = listSongs.get(i);
                    // Only type 1 rows with the downloaded id are redrawn.
                    if (song.getType() == 1 && song.getId() == id) {
                        songAdapter.notifyItemChanged(i);

                    }
                }
            }
        });
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // cancel(true) interrupts the background thread, ending its 300 ms sleep so the old task
        // sees isCancelled and returns null before querying.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }

        // Cleared before the notify so the adapter shows an empty list at once, and offSet and
        // total restart so the new task reads from row 0 and recounts.
        listSongs.clear();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        total = 0;
        offSet = 0;
        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    public void search(String q) {
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
        }
        listSongs.clear();
        total = 0;
        offSet = 0;
        // Must be set before reloadData because the new task reads textSearch when it runs.
        textSearch = q;
        reloadData();
    }

    /** The YouTube offer opens YouTube on the words that found no song. */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_go_to_youtube) {
            ((MainActivity) getActivity()).onClickTag(textSearch);
        }
    }

    @Override
    public void onSongClick(Song song) {
        selectSong(song);
    }

    @Override
    public Song getAutorunSong() {
        if (listSongs.size() > 0) {
            // Picks a random row among the pages loaded so far; null when nothing is loaded.
            return listSongs.get(random.nextInt(listSongs.size()));
        }
        return null;
    }

    /**
     * Cập nhật lại trạng thái local của bài hát trong danh sách và làm mới danh sách.
     */
    @Override
    public void updateSongLocal(int songId) {
        super.updateSongLocal(songId);
        if (listSongs != null && listSongs.size() > 0) {
            for (int i = 0; i < listSongs.size(); i++) {
                // Matches by id only, whatever the type, and calls refreshData once per matching
                // row.
                if (listSongs.get(i).getId() == songId) {
                    listSongs.get(i).setLocal(0);
                    refreshData();
                }
            }

        }
    }


    @Override
    public void onSelecteSongStateChanged(int songId, int songType, int state) {
        super.onSelecteSongStateChanged(songId, songType, state);
        for (int i = 0; i < listSongs.size(); i++) {
            Song song = listSongs.get(i);
            if (song.getId() == songId && song.getType() == songType) {
                songAdapter.notifyItemChanged(i);
            }
            // Runs for every row, so rows that are in the play queue are redrawn too, even when
            // they do not match songId.
            checkPositionPlayList(song, i);
        }
    }

    @Override
    public void onSongPlayingChanged() {
        super.onSongPlayingChanged();
        // With nothing playing, the previously playing row is unknown, so the whole list is
        // redrawn.
        if (Global.playingSong == null) {
            songAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < listSongs.size(); i++) {
                Song song = listSongs.get(i);
                if (song.getId() == Global.playingSong.getId() && song.getType() == Global.playingSong.getType()) {
                    songAdapter.notifyItemChanged(i);
                }
                checkPositionPlayList(song, i);
            }
        }


    }

    /**
     * Redraws row i once for each queue entry with the same id and type, so a song queued twice is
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
     * isLoading is set here, before the task starts, so further scroll events start no other
     * task until this one ends (or a search or reload replaces it).
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }

    /**
     * Loads one page of up to 30 songs starting at offSet from the search query or the full song
     * list, and appends it on the main thread.
     */
    class LoadingTask extends AsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        protected ArrayList<Song> doInBackground(Void... voids) {

            try {
                // A cancel during this pause interrupts the sleep, and the isCancelled check below
                // then ends the task before any query.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            if (isCancelled()) {
                isLoadMore = false;
                return null;
            }

            // Only first-page loads send the "Song"/"Search" event with the search text; scroll
            // loads clear the flag instead.
            if (isLoadMore) {
                isLoadMore = false;
            } else {
                App.getInstance().sendEvent("Song", "Search", textSearch);
            }

            // A task that exits here still clears isLoading in onPostExecute; a cancelled one is
            // replaced by the search or reload that cancelled it, whose task clears it.
            if (getActivity() == null) return null;
            // Set for first-page loads as well, so scrolling during the first load starts no
            // second task.
            isLoading = true;
            DbConnectionSongBook dbSong = new DbConnectionSongBook(getActivity());
            ArrayList<Song> songs;
            // A null or empty search text loads all songs.
            if (textSearch != null && textSearch.length() != 0) {
                songs = dbSong.searchSong(textSearch, offSet, 30);
                if (total == 0) {
                    total = dbSong.countSearchSong(textSearch);
                }
            } else {
                songs = dbSong.loadAllSongs(offSet, 30);
                if (total == 0) {
                    total = dbSong.countSong();
                }
            }

            return songs;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            super.onPostExecute(songs);
            // Cleared before any early return so a discarded page does not block later loadMore
            // calls.
            isLoading = false;
            if (isCancelled()) return;
            // When the fragment is not resumed the page is dropped and offSet is not advanced.
            if (!isAdded() || !isResumed()) return;

            if (songs != null) {
                if (songs.size() >= 0) {
                    listSongs.addAll(songs);
                    offSet = listSongs.size();
                    if (listViewSong != null && songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                        // An empty result shows the YouTube offer, except when
                        // getIsFirstTimeOpenApp returns 1.
                        if (listSongs.size() <= 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
                            setTextStatus(getString(R.string.no_data_please_go_to_Youtube));
                            btnGoToYoutube.setVisibility(View.VISIBLE);
                        } else {
                            setTextStatusInVi();
                        }
                    }
                }
            }
        }
    }
}
