/*
 * Shows the recently played songs reported by the control box, building one list from local
 * song-book rows, USB songs, online songs and type 8 entries. onActivityCreated sends request 105
 * to the box. The OnChangedRecentSongs listener set in onCreateView stores the reply in
 * Global.recentSongs, sends request 104 when type 3 entries exist, and calls reloadData. The USB
 * reply listener also calls reloadData after filling Global.usbSongQueue. reloadData runs
 * GetDataTask, which builds the rows in the background in recent-list order and moves them into
 * listSongs on the main thread. Base-class callbacks about downloads, selection, playback and the
 * queue redraw the matching rows.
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
import java.util.Locale;

import org.json.JSONException;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongAdapter;

public class SongRecentFragment extends SongBaseFragment implements RecyclerSongAdapter.OnSongClickListener {
    private static final String TAG = "SongRecentFragment";
    private RecyclerSongAdapter songAdapter;
    /**
     * listSongs is the list the adapter shows, and only onPostExecute changes its contents. listTG
     * holds the database rows for the type 1 ids found by the latest task.
     */
    public ArrayList<Song> listSongs = new ArrayList<>(),
            listTG;
    private GetDataTask getDataTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_song_vertical, null);
        listViewSong = (RecyclerView) v.findViewById(R.id.listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listViewSong.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) listViewSong.getItemAnimator()).setSupportsChangeAnimations(false);
        listViewSong.setHasFixedSize(true);
        tvStatus = (TextView) v.findViewById(R.id.tv_status);
        songAdapter = new RecyclerSongAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(this);
        listViewSong.setAdapter(songAdapter);

        // Both listeners are static fields of SocketManager. Each onCreateView replaces the
        // previous listeners, and the callbacks keep calling this fragment's reloadData until they
        // are replaced again.
        SocketManager.onChangedRecentSongs = new SocketManager.OnChangedRecentSongsListener() {
            @Override
            public void onChangedRecentSongs(ArrayList<SongPlay> recentSongs) {
                // A null reply becomes an empty list, so GetDataTask builds no rows and the status
                // shows the no-data text.
                if (recentSongs == null)
                    Global.recentSongs = new ArrayList<>();
                else
                    Global.recentSongs = recentSongs;
                // For type 3 entries with ids 7 and 12, this builds "7,12,"; the trailing comma is
                // cut below, so "7,12" is sent.
                String usbSongIds = "";
                for (SongPlay s : Global.recentSongs) {
                    if (s.getType() == 3) {
                        usbSongIds += s.getId() + ",";
                    }
                }

                // Ask the box for details of the USB songs in the recent list
                if (usbSongIds.length() > 0) {
                    usbSongIds = usbSongIds.substring(0, usbSongIds.length() - 1);
                    SocketManager.getInstance().sendRequestControlBox(getActivity(),
                            (short) 104, usbSongIds);
                }

                reloadData();
            }
        };

        SocketManager.onReceiverUsb = new SocketManager.OnReceiverUsb() {

            @Override
            public void onReceiverSongs(String listSong) {
                // If the reply fails to parse, the error is printed and reloadData is skipped, so
                // the list keeps its previous rows.
                try {
                    Global.readUsbSongQueue(listSong);
                    reloadData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SocketManager.getInstance().sendRequestControlBox(getActivity(),
                (short) 105);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops onPostExecute from changing the list after the fragment pauses.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

    @Override
    public void refreshData() {
        if (!isVisible())
            return;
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
    public void onDownloadSongProgress(final int id, int percent) {
        if (!isVisible())
            return;
        if (getActivity() == null || !isVisible())
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listSongs.size(); i++) {
                    Song s = listSongs.get(i);
                    if (s.getType() != 1 || s.getId() != id)
                        continue;

                    songAdapter.notifyItemChanged(i);
                }
            }
        });
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // A running task is cancelled so its result cannot overwrite the newer one. listSongs is
        // not cleared here, so the old rows stay visible until the new task finishes.
        if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new GetDataTask();
        getDataTask.execute(null, null, null);
    }

    @Override
    public void onSongClick(final Song song) {
        // Selection is posted to the UI thread and dropped if the fragment is no longer visible
        // when it runs.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVisible())
                        selectSong(song);
                }
            });
    }

    @Override
    public Song getAutorunSong() {
        if (listSongs.size() > 0) {
            return listSongs.get(random.nextInt(listSongs.size()));
        }

        return null;
    }

    @Override
    public void updateSongLocal(int offlineSongId) {
        super.updateSongLocal(offlineSongId);
        if (listSongs != null && listSongs.size() > 0) {
            for (int i = 0; i < listSongs.size(); i++) {
                if (listSongs.get(i).getId() == offlineSongId) {
                    listSongs.get(i).setLocal(0);
                    refreshData();
                }
            }
        }
    }

    @Override
    public void onSelecteSongStateChanged(int id, int type, int state) {
        super.onSelecteSongStateChanged(id, type, state);
        for (int i = 0; i < listSongs.size(); i++) {
            Song song = listSongs.get(i);
            if (song.getId() == id && song.getType() == type) {
                songAdapter.notifyItemChanged(i);
            }
            checkPositionPlayList(song, i);
        }
    }

    @Override
    public void onSongPlayingChanged() {
        super.onSongPlayingChanged();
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

    private void checkPositionPlayList(Song song, int position) {
        for (SongPlay sp : Global.playQueue) {
            if (song.getId() == sp.getId() && song.getType() == sp.getType()) {
                songAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Walks Global.recentSongs twice. The first pass gathers type 1 ids for a single database
     * query, and the second builds rows in recent-list order. Types other than 1, 2, 3 and 8
     * produce no row, and a type 1 or type 3 id with no matching local or USB song is skipped. An
     * early return leaves songs null, so onPostExecute keeps the old rows.
     */
    public class GetDataTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Song> songs;

        @Override
        protected Void doInBackground(Void... voids) {
            if (getActivity() == null) {
                return null;
            }

            if (Global.recentSongs == null) {
                return null;
            }

            DbConnectionSongBook dbConnect = new DbConnectionSongBook(getActivity());
            ArrayList<Integer> listId = new ArrayList<>();
            for (SongPlay sp : Global.recentSongs) {
                if (sp.getType() == 1) {
                    listId.add(sp.getId());
                }
            }
            listTG = dbConnect.getListSong(listId);

            // The rows are built in a list of the task's own; onPostExecute puts them in the list
            // the adapter shows, on the main thread.
            songs = new ArrayList<>();
            if (Global.recentSongs != null && Global.recentSongs.size() > 0) {
                for (SongPlay sp : Global.recentSongs) {
                    if (sp.getType() == 3) {
                        // Every USB queue song with this id is added, and its type is set to 3 on
                        // the shared Song object in Global.usbSongQueue.
                        for (Song s : Global.usbSongQueue) {
                            if (s.getId() == sp.getId()) {
                                s.setType(3);
                                songs.add(s);
                            }
                        }
                    } else if (sp.getType() == 1) {
                        // A local id is added only when the query found it. Each recent entry
                        // searches on its own, so an id that appears twice in the recent list adds
                        // its row twice.
                        for (Song s : listTG) {
                            if (s.getId() == sp.getId()) {
                                songs.add(s);
                            }
                        }
                    } else if (sp.getType() == 2) {
                        Song song = new Song();
                        song.setId(sp.getId());
                        song.setType(sp.getType());
                        song.setLink(sp.getLink());
                        song.setId2(sp.getId2());
                        // A missing name falls back to "UNKNOW".
                        if (sp.getName() != null) {
                            song.setName(sp.getName());
                        } else {
                            song.setName("UNKNOW");
                        }

                        // A numeric id2 is a SoundCloud track, anything else is YouTube
                        if (song.getId2() != null && song.getId2().length() > 0) {
                            // For example, id2 "123456" parses, so the given singer name is kept
                            // or replaced by "SOUNDCLOUD". id2 "abc" throws, and so does
                            // "3000000000", which is beyond int range; both become "YOUTUBE" and
                            // any given singer name is dropped. With no id2, the given singer name
                            // is upper-cased in the English locale.
                            try {
                                Integer.parseInt(song.getId2());
                                if (sp.getSingerName() != null && sp.getSingerName().length() > 0) {
                                    song.setSingerName(sp.getSingerName());
                                } else {
                                    song.setSingerName("SOUNDCLOUD");
                                }
                            } catch (Exception e) {
                                song.setSingerName("YOUTUBE");
                            }
                        } else {
                            if (sp.getSingerName() != null) {
                                song.setSingerName(sp.getSingerName().toUpperCase(Locale.ENGLISH));
                            }
                        }
                        songs.add(song);
                    } else if (sp.getType() == 8) {
                        // Type 8 entries keep the name and singer as sent, and each defaults to
                        // "UNKNOW" when missing.
                        Song song = new Song();
                        song.setId(sp.getId());
                        song.setType(sp.getType());
                        song.setLink(sp.getLink());
                        song.setId2(sp.getId2());
                        if (sp.getName() != null) {
                            song.setName(sp.getName());
                        } else {
                            song.setName("UNKNOW");
                        }
                        if (sp.getSingerName() != null) {
                            song.setSingerName(sp.getSingerName());
                        } else {
                            song.setSingerName("UNKNOW");
                        }
                        songs.add(song);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled()) {
                return;
            }
            // A null songs list means the task returned early, so the old rows are kept.
            if (songs != null) {
                listSongs.clear();
                listSongs.addAll(songs);
            }
            if (isAdded() && songAdapter != null) {
                songAdapter.notifyDataSetChanged();
                // Calls setTextStatusInVi when any row was built; otherwise it shows the
                // no_data_nowplaying string.
                if (listSongs.size() > 0) {
                    setTextStatusInVi();
                } else {
                    setTextStatus(getString(R.string.no_data_nowplaying));
                }
            }
            super.onPostExecute(aVoid);
        }
    }
}
