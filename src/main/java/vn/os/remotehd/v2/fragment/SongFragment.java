/*
 * Shows every song in the local song book in a view pager, filled by background tasks that each
 * add one batch to listSongs. onCreateView counts the songs to set the page counter, then calls
 * loadData, which starts a LoadingTask. The task queries the database on a worker thread, and
 * onPostExecute appends the rows to listSongs and refreshes the adapter. Further loadData calls
 * start new tasks until listSongs holds totalSong songs. reloadData recounts, empties the list,
 * cancels a running task and starts again from nothing.
 */
package vn.os.remotehd.v2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.os.remotehd.v2.adapter.SongViewPageAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.model.Song;

public class SongFragment extends SongBaseFragment {

    ArrayList<Song> listSongs = new ArrayList<>();
    SongViewPageAdapter songViewPageAdapter;

    /**
     * Set on the worker thread just before the query and cleared in onPostExecute; while it is
     * true, loadData starts no new task.
     */
    private boolean isLoading;

    private LoadingTask loadingTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);

        songViewPageAdapter = new SongViewPageAdapter(getChildFragmentManager(), listSongs);
        viewPager.setAdapter(songViewPageAdapter);

        getTotalSong();
        if (mainActivity != null) {
            // An empty book shows 0/0; otherwise the counter starts on page 1.
            if (totalPage == 0) {
                mainActivity.setTvPageText("0" + "/" + totalPage);
            } else {
                mainActivity.setTvPageText("1" + "/" + totalPage);
            }
        }
        loadData();
        return view;
    }

    void getTotalSong() {
        DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
        totalSong = dbConnectionSongBook.countSong();

        // Ceiling division: for example, 61 songs at 6 per page gives 10 full pages plus 1 for the
        // remaining song, so 11; 0 songs gives 0.
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if (totalSong % Constant.NUMBER_SONG_ONE_PAGE > 0) {
            totalPage++;
        }
    }

    @Override
    public void loadData() {
        // Once every counted song is held, nothing more is fetched; with an empty book (totalSong
        // 0) loadData never starts a task.
        if (listSongs.size()>= totalSong) {
            return;
        }

        if (!isLoading) {
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }

    @Override
    public void reloadData() {
        totalSong = 0;
        totalPage = 0;
        getTotalSong();

        listSongs.clear();
        if (songViewPageAdapter != null){
            songViewPageAdapter.notifyDataSetChanged();
        }

        // cancel(true) interrupts the worker; one still sleeping swallows the interrupt, sees
        // isCancelled and returns without querying, and a cancelled AsyncTask never reaches
        // onPostExecute, so its rows never land in the cleared list.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }
        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }


    class LoadingTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... voids) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
            }

            if (isCancelled()) {
                return null;
            }
            isLoading = true;

            // This local hides the field of the same name, which is why the query reads the loaded
            // count through SongFragment.this.
            List<Song> listSongs = null;
            if (getActivity() != null && !isCancelled()) {
                DbConnectionSongBook dbconn = new DbConnectionSongBook(getActivity());
                // Passes the number of songs already held together with 30; because onPostExecute
                // appends each result, that number grows after every finished task.
                listSongs = dbconn.getSongs(null, -1, -1, -1, 0, -1, SongFragment.this.listSongs.size(), 30);
            }

            return listSongs;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            if (songs != null) {
                // Runs on the main thread, so the list the adapter reads only changes there.
                listSongs.addAll(songs);
                if (songViewPageAdapter != null) {
                    songViewPageAdapter.notifyDataSetChanged();
                    songViewPageAdapter.refreshAllFragmet();
                }
            }
            // Cleared even when songs is null, so a later loadData can still start a task.
            isLoading = false;
            super.onPostExecute(songs);
        }
    }
}
