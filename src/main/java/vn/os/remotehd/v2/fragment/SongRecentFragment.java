/*
 * Shows the songs the box reports as recently played, drawn from two sources: type 1 entries are
 * looked up in the local song book and type 3 entries are matched in Global.usbSongQueue. The
 * box's list arrives through a static SocketManager listener, which stores it in
 * Global.recentSongs, asks the box about the type 3 ids and posts reloadData. A second listener
 * takes the box's answer into usbSongQueue and posts another reload. reloadData recounts pages,
 * empties listSongs and runs a LoadingTask that resolves each recent entry in order on a worker
 * thread. Its onPostExecute then swaps the result into listSongs and shows or hides the empty-list
 * message.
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
import org.json.JSONException;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SongViewPageAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.event.ConnectedBoxKaraEvent;
import vn.os.remotehd.v2.event.DisconnectedBoxKaraEvent;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;

public class SongRecentFragment extends SongBaseFragment {

    ArrayList<Song> listSongs = new ArrayList<>();

    private LoadingTask loadingTask;

    SongViewPageAdapter songViewPageAdapter;

    public ArrayList<Song> listTG;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectKaraBox(DisconnectedBoxKaraEvent event) {
        // Empties the shared recent list before reloading, so after a disconnect the pager and
        // counter show nothing.
        Global.recentSongs.clear();
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectKaraBox(ConnectedBoxKaraEvent event) {
        // Reloads from whatever Global.recentSongs holds now; a fresh list from the box comes
        // later through the listener.
        reloadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);

        tvStatus.setText(getString(R.string.no_data_recent_songs));

        songViewPageAdapter = new SongViewPageAdapter(getChildFragmentManager(), listSongs);
        viewPager.setAdapter(songViewPageAdapter);
        regSockerInterface();
        getTotalSong();
        reloadData();
        return view;
    }

    private void regSockerInterface() {
        // These are static fields on SocketManager, so each assignment replaces any earlier
        // listener, and the anonymous classes keep a reference to this fragment.
        SocketManager.onChangedRecentSongs = new SocketManager.OnChangedRecentSongsListener() {
            @Override
            public void onChangedRecentSongs(ArrayList<SongPlay> songPlayArrayList) {
                // A null list is stored as an empty one, so the loop below and getTotalSong see no
                // null.
                if (songPlayArrayList == null)
                    Global.recentSongs = new ArrayList<>();
                else
                    Global.recentSongs = songPlayArrayList;
                // request details of the USB songs (type 3) from the box
                String request = "";
                for (SongPlay songPlay : Global.recentSongs) {

                    if (songPlay.getType() == 3) {
                        request += songPlay.getId() + ",";
                    }
                }

                // Drops the trailing comma: type 3 entries with ids 7 and 12 build "7,12," and
                // send "7,12". When there are no type 3 entries, nothing is sent.
                if (request.length() > 0) {
                    request = request.substring(0, request.length() - 1);
                    SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 104, request);
                }

                // Reloads at once with the local songs; USB songs appear after onReceiverSongs
                // fills usbSongQueue and reloads again. Both reload on the main thread, which owns
                // listSongs and the pager; the box's replies come on a socket thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                });
            }
        };

        SocketManager.onReceiverUsb = new SocketManager.OnReceiverUsb() {
            @Override
            public void onReceiverSongs(final String songs) {
                try {
                    // If readUsbSongQueue throws JSONException, no reload is posted and the error
                    // is only printed.
                    Global.readUsbSongQueue(songs);
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadData();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so both listeners are already installed when
        // this request goes to the box.
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 105);
    }

    void getTotalSong() {
        if (Global.recentSongs != null) {
                totalSong = Global.recentSongs.size();
        }else totalSong = 0;

        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if (totalSong % Constant.NUMBER_SONG_ONE_PAGE > 0) {
            totalPage++;
        }

        if (totalPage == 0) {
            mainActivity.setTvPageText("0" + "/" + totalPage);
        } else {
            // Keeps currentPage in the counter rather than resetting to 1, because this list
            // reloads whenever the box reports a change.
            mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);
        }

        // When the list shrinks below the current page, this steps back to a page that exists. For
        // example, with 2 pages and currentPage 3, previousPage runs twice and leaves it at 1. The
        // loop relies on previousPage lowering currentPage and is skipped when there are no pages.
        while (currentPage >= totalPage && totalPage != 0) {
            previousPage();
        }
    }

    @Override
    public void loadData() {
        // There is no isLoading flag here; a task starts whenever fewer songs are held than
        // totalSong.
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
        if (songViewPageAdapter != null) {
            songViewPageAdapter.notifyDataSetChanged();
        }

        // A cancelled AsyncTask never runs onPostExecute, so an older task cannot fill the list
        // after this reload emptied it.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }
        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    public class LoadingTask extends AsyncTask<Void, Void, ArrayList<Song>> {

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
            }
            // A reload that cancels during the sleep ends the task here, with no database work.
            if (isCancelled())
                return null;

            // Either case returns null, which leaves listSongs as reloadData emptied it.
            if (getActivity() == null || Global.downloadQueue == null) {
                return null;
            }
            DbConnectionSongBook db = new DbConnectionSongBook(getActivity());

            // type 1: song from the local song book
            ArrayList<Integer> listLocalSong = new ArrayList<>();
            // Gathers every type 1 id so the song book is queried in a single getListSong call.
            for (SongPlay sp : Global.recentSongs) {
                if (sp.getType() == 1)
                    listLocalSong.add(sp.getId());
            }

            listTG = db.getListSong(listLocalSong);
            // Built apart from listSongs, which the adapter reads on the main thread; onPostExecute
            // puts it in.
            ArrayList<Song> result = new ArrayList<>();
            if (Global.recentSongs != null && Global.recentSongs.size() > 0) {
                // Walks recentSongs in order, so the page keeps the box's order. An entry with no
                // match in its source is skipped, such as a type 3 id not yet in usbSongQueue, and
                // so is any type other than 1 or 3. Every match found is added.
                for (SongPlay song : Global.recentSongs) {
                    if (song.getType() == 3) {
                        for (Song obSong : Global.usbSongQueue) {
                            if (obSong.getId() == song.getId()) {
                                // Sets the type on the object held in usbSongQueue itself.
                                obSong.setType(3);
                                result.add(obSong);
                            }
                        }
                    } else if (song.getType() == 1){
                        for (Song tmp : listTG) {
                            if (tmp.getId() == song.getId()){
                                result.add(tmp);
                            }
                        }
                    }
                }
            }


            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            if (isCancelled()) {
                return;
            }
            if (result != null) {
                // Replaces rather than appends, so each finished task leaves exactly its own
                // result in the list.
                listSongs.clear();
                listSongs.addAll(result);
            }
            // The adapter and tvStatus are touched only while the fragment is attached.
            if (isAdded()) {
                if (songViewPageAdapter != null) {
                    songViewPageAdapter.notifyDataSetChanged();
                    songViewPageAdapter.refreshAllFragmet();
                }
                if (listSongs.size() == 0 && App.getInstance().getIsFirstTimeOpenApp() == 0) {
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            }

            super.onPostExecute(result);
        }
    }
}
