/*
 * Fills a view pager with songs from the song book database's top-song query, thirty at a time.
 * The page count comes from a database count taken when the view is built or reloaded. loadData
 * then appends batches through a background task, and each batch starts at the current list size,
 * so the list itself works as the read cursor. The adapter holds this same list, so appended songs
 * show once it is notified.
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

public class SongTopFragment extends SongBaseFragment {

    /**
     * Shared with the adapter; its size is the offset of the next batch.
     */
    ArrayList<Song> listSongs = new ArrayList<>();
    SongViewPageAdapter songViewPageAdapter;
    /**
     * Set by the running task and cleared when its result is delivered; loadData starts no new
     * task while it is true.
     */
    private boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);

        songViewPageAdapter = new SongViewPageAdapter(getChildFragmentManager(),listSongs);
        viewPager.setAdapter(songViewPageAdapter);

        getTotalSong();

        // With no songs the label reads "0/0"; otherwise the pager starts on page one.
        if (totalPage == 0){
            mainActivity.setTvPageText("0/"+totalPage);
        } else {
            mainActivity.setTvPageText("1/"+totalPage);
        }

        loadData();

        return view;
    }

    void getTotalSong(){
        totalSong = new DbConnectionSongBook(getActivity()).countSong();
        // The page count rounds up. For example, with 6 songs per page, 64 songs give 64/6 = 10
        // pages, and the remainder of 4 adds an 11th.
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if ((totalSong % Constant.NUMBER_SONG_ONE_PAGE)>0) totalPage++;
    }

    private LoadingTask loadingTask;
    @Override
    public void loadData() {
        // Nothing is fetched once every counted song is loaded. An empty database stops here too,
        // since 0 >= 0.
        if (listSongs.size()>=totalSong) return;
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
        if (songViewPageAdapter!=null){
            songViewPageAdapter.notifyDataSetChanged();
        }

        // A running task would append an old batch after the list is cleared, so it is cancelled
        // before a fresh task starts from offset zero.
        if (loadingTask!=null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }

        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    class LoadingTask extends AsyncTask<Void, Void, List<Song>> {
        @Override
        protected List<Song> doInBackground(Void... params) {
            try {
                // Waits 300 ms before querying; an interrupt only ends the wait early.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            if (isCancelled()) return null;
            isLoading = true;
            List<Song> list = null;
            // A detached fragment has no activity to open the database with, so the task returns
            // null and the list is left unchanged.
            if (getActivity()!=null && !isCancelled()){
                DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
                list = dbConnectionSongBook.getTopSong(listSongs.size(),30);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            if (songs!=null){
                // Runs on the UI thread, where the pager also reads the list, so appending here
                // keeps the list and the adapter in step.
                listSongs.addAll(songs);
                if (songViewPageAdapter!=null){
                    songViewPageAdapter.notifyDataSetChanged();
                    songViewPageAdapter.refreshAllFragmet();
                }
            }
            isLoading = false;
            super.onPostExecute(songs);
        }
    }
}
