/*
 * Lists the songs that are in the download queue. GetDataTask takes the song ids from the keys of
 * Global.downloadQueue and reads those songs from the song-book database in the background. Back
 * on the UI thread it rebuilds listSongs in the queue's key order and sets the status text. The
 * task runs when the activity is created and again on every reloadData, or on refreshData while
 * visible, and onPause cancels it. Delete clicks send a control request, and progress callbacks
 * redraw matching type-1 rows unless a load is in progress.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongDownloadingAdapter;

public class SongDownloadingFragment extends SongBaseFragment implements RecyclerSongDownloadingAdapter.OnSongClickListener {
    public static final String TAG = "SongDownloadingFragment";

    /**
     * Rows shown by the adapter; listDownloadingSongs holds the database result before it is put
     * into queue order here.
     */
    private ArrayList<Song> listSongs = new ArrayList<>();
    private RecyclerSongDownloadingAdapter songAdapter;

    private GetDataTask getDataTask;

    public ArrayList<Song> listDownloadingSongs;
    /**
     * Set when GetDataTask starts work and cleared only at the end of a completed onPostExecute;
     * while it is set, progress updates are ignored.
     */
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_song_vertical, null);

        listViewSong = (RecyclerView) v.findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listViewSong.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) listViewSong.getItemAnimator()).setSupportsChangeAnimations(false);
        listViewSong.setHasFixedSize(true);

        tvStatus = (TextView)v.findViewById(R.id.tv_status);

        songAdapter = new RecyclerSongDownloadingAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(SongDownloadingFragment.this);

        listViewSong.setAdapter(songAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load of the queue once the activity exists, since the task needs getActivity for
        // the database.
        getDataTask = new GetDataTask();
        getDataTask.execute(null, null, null);
    }

    public class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            isLoading = true;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            if (isCancelled()) {
                return null;
            }

            if (getActivity() != null && Global.downloadQueue != null) {
                DbConnectionSongBook conn = new DbConnectionSongBook(getActivity());


                // The keys are copied into a list for the query; the database result may come back
                // in any order, which onPostExecute puts right.
                ArrayList<Integer> listIds = new ArrayList<Integer>();
                for (Integer songId : Global.downloadQueue.keySet()) {
                    listIds.add(songId);
                }

                // Written on the background thread and read in onPostExecute; when there is no
                // activity or queue it keeps its previous value.
                listDownloadingSongs = conn.getListSong(listIds);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(isCancelled()){
                return;
            }

            if (isAdded()) {
                listSongs.clear();
                if (Global.downloadQueue != null && Global.downloadQueue.size() >= 0) {
                    // keep the order of the download queue
                    for (Integer songId : Global.downloadQueue.keySet()) {
                        // Each queue id is looked up in the database result, so songs follow queue
                        // order and an id with no row is skipped; n ids and m songs cost n*m
                        // comparisons.
                        for (Song song : listDownloadingSongs) {
                            if (song.getId() == songId) {
                                listSongs.add(song);
                            }
                        }
                    }

                    if(songAdapter != null){
                        songAdapter.notifyDataSetChanged();

                        // An empty list shows the no-downloads message, except when
                        // getIsFirstTimeOpenApp returns 1, where, as for a non-empty list,
                        // setTextStatusInVi is called.
                        if(listSongs.size()<=0 && App.getInstance().getIsFirstTimeOpenApp()!= 1){
                            setTextStatus(getString(R.string.no_data_downloading_songs));
                        }else{
                            setTextStatusInVi();
                        }
                    }
                    isLoading = false;
                }
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onPause() {
        super.onPause();


        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

    @Override
    public void onDeleteClick(Song song) {
        // Sends request code 100 with the song id as text; listSongs is not changed here.
        SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 100, String.valueOf(song.getId()));
    }

    @Override
    public void refreshData() {
        // While visible, a refresh here means a full reload from the download queue.
        if(!isVisible()){
            return;
        }

        reloadData();
    }

    @Override
    public void onDownloadSongProgress(final int id, final int progress) {
        if(!isVisible()){
            return;
        }

        // Row positions can change while a load rebuilds listSongs, so progress is dropped until
        // the load ends.
        if(isLoading){
            return;
        }

        if (getActivity() != null && isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < listSongs.size(); i++) {
                        Song song = listSongs.get(i);
                        if (song.getType() == 1) {
                            if (song.getId() == id) {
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
        // The adapter is told first, but listSongs keeps its old rows until the new task's
        // onPostExecute clears and rebuilds it.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }

        // A running task is cancelled so it cannot rebuild the list after the newer one.
        if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
            getDataTask = null;
        }

        getDataTask = new GetDataTask();
        getDataTask.execute(null, null, null);
    }

    @Override
    public Song getAutorunSong() {
        return null;
    }
}
