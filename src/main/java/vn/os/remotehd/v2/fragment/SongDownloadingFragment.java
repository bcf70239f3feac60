/*
 * Shows the songs waiting in Global.downloadQueue, a map keyed by song id, as ViewPager pages.
 * getTotalSong takes the count from the queue size, and each LoadingTask reads all queued songs
 * from the database by id, then rebuilds listSongs in the queue's key order on the main thread. A
 * change to the download list, a box connecting or a box disconnecting, which also empties the
 * queue, each trigger reloadData. tvStatus shows the no-downloads message when the list ends up
 * empty and the first-time flag from App is 0.
 */
package vn.os.remotehd.v2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SongDownloadingViewPageAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.event.ConnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.DisconnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.ListDownloadChangeEvent;
import vn.os.remotehd.v2.model.Song;

public class SongDownloadingFragment extends SongBaseFragment {
    SongDownloadingViewPageAdapter songDownloadingViewPageAdapter;
    ArrayList<Song> listSongs = new ArrayList<>();
    /**
     * Written by the background task and read in onPostExecute to rebuild listSongs.
     */
    public ArrayList<Song> listTG;
    private LoadingTask loadingTask;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDownloadChangeEvent(ListDownloadChangeEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectKaraBox(DisconnectedBoxKaraEvent event) {
        // The queue is emptied before reloading, so the new count is 0 and the list ends up empty.
        Global.downloadQueue.clear();
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectKaraBox(ConnectedBoxKaraEvent event) {
        reloadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = createView(inflater);
        tvStatus.setText(getString(R.string.no_data_downloading_songs));
        songDownloadingViewPageAdapter = new SongDownloadingViewPageAdapter(getChildFragmentManager(), listSongs);
        viewPager.setAdapter(songDownloadingViewPageAdapter);
        getTotalSong();
        reloadData();
        return parent;
    }

    void getTotalSong() {

        // A null queue counts as empty, giving 0 pages and the label "0/0".
        if (Global.downloadQueue != null)
            totalSong = Global.downloadQueue.size();
        else
            totalSong = 0;
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if (totalSong % Constant.NUMBER_SONG_ONE_PAGE > 0) {
            totalPage += 1;
        }
        if (totalPage == 0) {
            mainActivity.setTvPageText("0/" + totalPage);
        } else {
            mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);
        }

        // When the queue has shrunk, previousPage is called until currentPage falls below the new
        // page count; with no pages the loop is skipped.
        while (currentPage >= totalPage && totalPage != 0) {
            previousPage();
        }
    }

    @Override
    public void loadData() {
        // Has no in-progress guard, so each call that finds the list short starts a new task.
        if (listSongs.size() >= totalSong)
            return;

        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);

    }

    /**
     * Cancels a running task so its result is not applied, then always starts a new one that reads
     * the whole queue.
     */
    @Override
    public void reloadData() {
        totalSong = 0;
        totalPage = 0;
        getTotalSong();
        listSongs.clear();
        if (songDownloadingViewPageAdapter != null) {
            songDownloadingViewPageAdapter.notifyDataSetChanged();
        }
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }

        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    public class LoadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            if (isCancelled()) {
                return null;
            }
            if (getActivity() != null && Global.downloadQueue != null) {
                DbConnectionSongBook db = new DbConnectionSongBook(
                        getActivity());
                ArrayList<Integer> listId = new ArrayList<Integer>();

                // The queue keys are song ids and are copied into a list for getListSong.
                for (Integer key : Global.downloadQueue.keySet()) {
                    listId.add(key);
                }
                listTG = db.getListSong(listId);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isCancelled()) {
                return;
            }
            // Views and the adapter are touched only while the fragment is attached.
            if (isAdded()) {
                // The list is rebuilt from scratch on each load, not appended to.
                listSongs.clear();
                if (Global.downloadQueue != null
                        && Global.downloadQueue.size() > 0) {
                    // Walks the queue keys and picks the matching songs, so the list follows the
                    // queue's key order; a queued id with no song in the database is left out.
                    for (Integer key : Global.downloadQueue.keySet()) {
                        for (Song song : listTG) {
                            if (song.getId() == key) {
                                listSongs.add(song);
                            }
                        }
                    }
                }

                if (songDownloadingViewPageAdapter != null) {
                    songDownloadingViewPageAdapter.notifyDataSetChanged();
                    songDownloadingViewPageAdapter.refreshAllFragmet();
                }
                // The empty message appears only with an empty list and the first-time flag at 0;
                // in every other case it is hidden.
                if (listSongs.size() == 0
                        && App.getInstance().getIsFirstTimeOpenApp() == 0) {
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            }

            super.onPostExecute(result);
        }
    }
}
