/*
 * Shows the box's current play queue as song rows, rebuilt in a background GetDataTask from
 * Global.playQueue. Each queue entry becomes a Song by its type: type 1 from the local database in
 * one batch query, type 3 from Global.usbSongQueue, and types 2 and 8 from the entry's own fields;
 * other types are left out. onPostExecute replaces the list contents, and selection state changes
 * or refreshData run a full reload, while play changes only redraw rows. Row actions send a
 * priority command to the box through SocketManager or ask for confirmation before removing a
 * song.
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

import org.json.JSONArray;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongSelectedAdapter;

public class SongSelectedFragment extends SongBaseFragment implements RecyclerSongSelectedAdapter.OnSongClickListener {
    private static final String TAG = "SongSelectedFragment";
    public ArrayList<Song> listSongs = new ArrayList<>();
    private RecyclerSongSelectedAdapter songAdapter;

    private GetDataTask getDataTask;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_song_vertical, null);

        listViewSong = (RecyclerView) view.findViewById(R.id.listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listViewSong.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) listViewSong.getItemAnimator()).setSupportsChangeAnimations(false);
        listViewSong.setHasFixedSize(true);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);

        songAdapter = new RecyclerSongSelectedAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(this);
        listViewSong.setAdapter(songAdapter);


        reloadData();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A task cancelled here does not update the list or the status text, as onPostExecute
        // returns on isCancelled.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

    @Override
    public void refreshData() {
        // The rows come from the play queue, so a refresh rebuilds them instead of only redrawing.
        reloadData();
    }

    @Override
    public void reloadData() {
        super.reloadData();

        // Only a running task is cancelled before a new one starts, so the newest queue read is
        // the one shown.
        if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
            getDataTask = null;
        }

        getDataTask = new GetDataTask();
        getDataTask.execute(null, null, null);
    }

    public class GetDataTask extends AsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        protected ArrayList<Song> doInBackground(Void... voids) {
            // Global.playQueue is replaced, not changed, when the box sends a new queue, so the
            // queue is read once here and the same one is used throughout.
            ArrayList<SongPlay> playQueue = Global.playQueue;
            // A null result makes onPostExecute clear the list and show the empty-queue status.
            if (getActivity() == null || playQueue == null) return null;
            ArrayList<Song> listSelected = new ArrayList<>();
            DbConnectionSongBook dbHelper = new DbConnectionSongBook(getActivity());
            ArrayList<Integer> localSongIds = new ArrayList<>();
            for (SongPlay song : playQueue) {
                // Type 1 ids are collected first so the database is queried once for all local
                // songs.
                if (song.getType() == 1) {
                    localSongIds.add(song.getId());
                }
            }
            ArrayList<Song> listSong = dbHelper.getListSong(localSongIds);
            if (playQueue != null && playQueue.size() > 0) {
                for (SongPlay song : playQueue) {

                    if (song.getType() == 3) {
                        // Takes the first USB song with the same id; setType changes that object
                        // inside Global.usbSongQueue itself.
                        for (Song item : Global.usbSongQueue) {
                            if (item.getId() == song.getId()) {
                                item.setType(song.getType());
                                listSelected.add(item);
                                break;
                            }
                        }


                    } else if (song.getType() == 1) {
                        // No break here, so each database row with the queue entry's id is added,
                        // in queue order.
                        for (Song localSong : listSong) {
                            if (localSong.getId() == song.getId()) {
                                listSelected.add(localSong);
                            }
                        }
                    } else if (song.getType() == 2 || song.getType() == 8) {
                        // Types 2 and 8 are not in the database, so a Song is built from the queue
                        // entry with an empty link and "UNKNOW" when it has no name.
                        Song songNew = new Song();
                        songNew.setId(song.getId());
                        songNew.setType(song.getType());
                        songNew.setLink("");
                        songNew.setId2(song.getId2());
                        if (song.getName() != null) {
                            songNew.setName(song.getName());
                        } else {
                            songNew.setName("UNKNOW");
                        }
                        // An empty singer name is not copied.
                        if (song.getSingerName() != null && song.getSingerName().length() > 0) {
                            songNew.setSingerName(song.getSingerName());
                        }
                        listSelected.add(songNew);
                    }

                }
            }

            return listSelected;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> listSelected) {
            // A cancelled task leaves the current rows as they are.
            if (isCancelled()) return;
            if (isAdded()) {
                listSongs.clear();
                if (listSelected != null && listSelected.size() > 0) {
                    listSongs.addAll(listSelected);
                }
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                    // An empty queue shows the no-data status, except when getIsFirstTimeOpenApp
                    // returns 1.
                    if (listSongs.size() <= 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
                        setTextStatus(getString(R.string.no_data_nowplaying));
                    } else {
                        setTextStatusInVi();
                    }
                }
            }

            super.onPostExecute(listSelected);
        }
    }


    @Override
    public void onPrioClick(Song song) {
        // Boxes with version code 46 or newer take one command 6 with the JSON array [type, id,
        // name, link, id2, singer], nulls turned to "" except the name. Older boxes get command
        // 102 with "2,<id>" for type 3, so id 15 sends "2,15", command 6 with the id for type 1,
        // and nothing for other types.
        if (Global.versionCodeKaraBox >= 46) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(song.getType());
            jsonArray.put(song.getId());
            jsonArray.put(song.getName());
            jsonArray.put((song.getLink() == null ? "" : song.getLink()));
            jsonArray.put((song.getId2() == null ? "" : song.getId2()));
            jsonArray.put((song.getSingerName() != null ? song.getSingerName() : ""));
            SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 6, jsonArray.toString());
        } else {
            if (song.getType() == 3) {
                String cmd = "2," + song.getId();
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 102, cmd);
            } else if (song.getType() == 1)
                SocketManager.getInstance().sendRequestControlBox(getActivity(), (short) 6, 0, String.valueOf(song.getId()));
        }
    }

    @Override
    public void onCancelClick(final Song song) {
        // The dialog is built on the main thread; confirming passes the same song to the base
        // selectSong, and cancelling does nothing.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // No dialog is shown when the fragment is hidden.
                if (!isVisible()) {
                    return;
                }
                DialogFragmentAlert dialog = DialogFragmentAlert.newInstance(String.format(getResources().getString(R.string.message_dialog_delete_song_now_playing), song.getName()), true, new DialogFragmentAlert.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        SongSelectedFragment.this.selectSong(song);
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                dialog.show(getFragmentManager(), "frag_dialog_server_song_not_local");
            }
        });
    }


    @Override
    public Song getAutorunSong() {
        // Picks a random song from the queue shown; null when it is empty.
        if (listSongs.size() > 0) {
            return listSongs.get(random.nextInt(listSongs.size()));
        }
        return null;
    }

    @Override
    public void onSelecteSongStateChanged(int songId, int songType, int state) {
        super.onSelecteSongStateChanged(songId, songType, state);
        // Any selection state change rebuilds the whole list from Global.playQueue instead of
        // redrawing one row.
        reloadData();
    }


    @Override
    public void onSongPlayingChanged() {
        super.onSongPlayingChanged();
        // With nothing playing, the whole list is redrawn; otherwise only rows matching the
        // playing song's id and type are.
        if (Global.playingSong == null) {
            songAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < listSongs.size(); i++) {
                Song song = listSongs.get(i);
                if (song.getId() == Global.playingSong.getId() && song.getType() == Global.playingSong.getType()) {
                    songAdapter.notifyItemChanged(i);
                }
            }
        }


    }

}
