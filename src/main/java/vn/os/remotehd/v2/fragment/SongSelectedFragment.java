/*
 * Shows the box's play queue, Global.playQueue, as pages of songs: type 1 entries come from the
 * local song book and type 3 entries from Global.usbSongQueue. Each subscribed event calls
 * reloadData: a playlist change, a selection change, a connect or a disconnect. reloadData
 * recounts pages from the queue, empties listSongs and starts a LoadingTask. On a worker thread
 * the task only queries the song book for the type 1 ids and keeps the rows in listTG.
 * onPostExecute then rebuilds listSongs on the main thread in queue order and refreshes the
 * adapter and the empty-queue message.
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
import vn.os.remotehd.v2.adapter.SongSlectedViewPageAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.event.ChangePlayListEvent;
import vn.os.remotehd.v2.event.ConnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.DisconnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.SelectSongStateChangedEvent;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;

public class SongSelectedFragment extends SongBaseFragment {

    ArrayList<Song> listSongs = new ArrayList<>();
    SongSlectedViewPageAdapter songSelectedViewPageAdapter;

    private LoadingTask loadingTask;


    public ArrayList<Song> listTG;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangedPlaylistEvent(ChangePlayListEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectKaraBox(DisconnectedBoxKaraEvent event) {
        // Replaced with an empty list rather than null, so getTotalSong counts 0 and the pager
        // empties.
        Global.playQueue = new ArrayList<>();
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectKaraBox(ConnectedBoxKaraEvent event) {
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelecteSongStateChangedEvebt(SelectSongStateChangedEvent event) {
        reloadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);
        tvStatus.setText(getString(R.string.no_data_nowplaying));
        songSelectedViewPageAdapter = new SongSlectedViewPageAdapter(getChildFragmentManager(), listSongs);
        viewPager.setAdapter(songSelectedViewPageAdapter);
        getTotalSong();
        reloadData();
        return view;
    }

    void getTotalSong() {
        if (Global.playQueue != null) {
            totalSong = Global.playQueue.size();
        } else {
            totalSong = 0;
        }

        // Ceiling division: for example, 31 queued songs at 6 per page gives 6 pages.
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if (totalSong % Constant.NUMBER_SONG_ONE_PAGE > 0) {
            totalPage++;
        }

        if (totalPage == 0) {
            mainActivity.setTvPageText("0" + "/" + totalPage);
        } else {
            // Keeps currentPage instead of returning to 1, since the queue changes while it is
            // shown.
            mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);
        }

        // After songs leave the queue, this steps back to the last page that exists. For example,
        // 13 songs at 6 per page make 3 pages, so currentPage 4 steps back to 2. The loop relies
        // on previousPage lowering currentPage.
        while (currentPage >= totalPage && totalPage != 0) {
            previousPage();
        }
    }

    @Override
    public void loadData() {
        // A task starts whenever fewer songs are held than the queue counts; no flag stops tasks
        // from overlapping.
        if (listSongs.size() >= totalSong) {
            return;
        }
        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    @Override
    public void reloadData() {
        totalSong = 0;
        totalPage = 0;
        getTotalSong();

        listSongs.clear();
        if (songSelectedViewPageAdapter != null) {
            songSelectedViewPageAdapter.notifyDataSetChanged();
        }

        // A cancelled AsyncTask skips onPostExecute, so only the newest task rebuilds listSongs.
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
            // With no activity or no queue the task ends early. onPostExecute still rebuilds the
            // list from whatever listTG already holds.
            if (getActivity() == null || Global.playQueue == null) {
                return null;
            }
            DbConnectionSongBook db = new DbConnectionSongBook(getActivity());

            // type 1: song from the local song book
            ArrayList<Integer> listLocalSong = new ArrayList<>();
            for (SongPlay sp : Global.playQueue) {
                if (sp.getType() == 1)
                    listLocalSong.add(sp.getId());
            }

            // Kept on the fragment because doInBackground returns nothing; onPostExecute reads it
            // back on the main thread.
            listTG = db.getListSong(listLocalSong);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled()) {
                return;
            }
            if (isAdded()) {
                // Rebuilding on the main thread means listSongs never changes while the adapter
                // reads it.
                listSongs.clear();

                // Queue order is kept: a queue of type 1 id 5 then type 3 id 9 gives song 5 from
                // the song book, then USB song 9, provided each is found. Unmatched entries and
                // other types are skipped.
                if (Global.playQueue != null && Global.playQueue.size() > 0) {
                    for (SongPlay song : Global.playQueue) {
                        if (song.getType() == 3) {
                            for (Song obSong : Global.usbSongQueue) {
                                if (obSong.getId() == song.getId()) {
                                    obSong.setType(3);
                                    listSongs.add(obSong);
                                }
                            }
                        } else if (song.getType() == 1) {
                            // listTG is still null if no task has yet reached the song book query.
                            if (listTG != null) {
                                for (Song tmp : listTG) {
                                    if (tmp.getId() == song.getId()) {
                                        listSongs.add(tmp);
                                    }
                                }
                            }
                        }
                    }
                }
                if (songSelectedViewPageAdapter != null) {
                    songSelectedViewPageAdapter.notifyDataSetChanged();
                    songSelectedViewPageAdapter.refreshAllFragmet();
                }

                // tvStatus carries the empty-queue text set in onCreateView and is shown only when
                // no song resolved and getIsFirstTimeOpenApp returns 0.
                if (listSongs.size() == 0 && App.getInstance().getIsFirstTimeOpenApp() == 0) {
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            }

            super.onPostExecute(aVoid);
        }
    }

}
