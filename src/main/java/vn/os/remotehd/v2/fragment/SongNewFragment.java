/*
 * Lists the songs returned by the song book's getNewSong query in a view pager, filling listSongs
 * batch by batch on background tasks. onCreateView counts the songs in the song book to size the
 * page counter and calls loadData. Each LoadingTask queries on a worker thread, and onPostExecute
 * appends its rows and refreshes the adapter. loadData keeps starting tasks until listSongs
 * reaches totalSong. reloadData starts over with a fresh count and an empty list.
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

public class SongNewFragment extends SongBaseFragment {

    ArrayList<Song> listSongs = new ArrayList<>();
    SongViewPageAdapter songViewPageAdapter;

    /**
     * True from just before a query until onPostExecute; loadData checks it so that only one task
     * fetches at a time.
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
        // The counter reads 0/0 when the book is empty and 1/N otherwise, for example 1/8 for 45
        // songs.
        if (totalPage == 0) {
            mainActivity.setTvPageText("0" + "/" + totalPage);
        } else {
            mainActivity.setTvPageText("1" + "/" + totalPage);
        }
        loadData();
        return view;
    }

    void getTotalSong() {
        DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
        totalSong = dbConnectionSongBook.countSong();

        // Ceiling division: for example, 45 songs at 6 per page gives 7 full pages plus 1 partial
        // page, so 8.
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if (totalSong % Constant.NUMBER_SONG_ONE_PAGE > 0) {
            totalPage++;
        }
    }

    @Override
    public void loadData() {
        // The stop test compares against the count of the whole song book, which countSong
        // returns, not a count from getNewSong.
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

        // Only a running task is cancelled; a finished or pending one is simply replaced. A
        // cancelled AsyncTask skips onPostExecute, so old rows never reach the emptied list.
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

            // A cancel that arrives during the 300 ms sleep ends the task here, before any
            // database work.
            if (isCancelled()) {
                return null;
            }
            isLoading = true;

            // Hides the field of the same name; the query reads the held count through
            // SongNewFragment.this.
            List<Song> listSongs = null;
            if (getActivity() != null && !isCancelled()) {
                DbConnectionSongBook dbconn = new DbConnectionSongBook(getActivity());
                // Passes the count already held and 30, so each finished batch changes what the
                // next task asks for.
                listSongs = dbconn.getNewSong(SongNewFragment.this.listSongs.size(), 30);
            }

            return listSongs;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            if (songs != null) {
                // Appending on the main thread keeps listSongs from changing under the adapter.
                listSongs.addAll(songs);
                if (songViewPageAdapter != null) {
                    songViewPageAdapter.notifyDataSetChanged();
                    songViewPageAdapter.refreshAllFragmet();
                }
            }
            // Reset whether or not rows came back, so loading can continue later.
            isLoading = false;
            super.onPostExecute(songs);
        }
    }
}
