package vn.os.remotehd.v2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SongAdminAutoplayAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dialog.DialogFragmentAlert;
import vn.os.remotehd.v2.dieukhien.AdminControlActivity;
import vn.os.remotehd.v2.manager.SocketManager;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.utils.ToastUtils;
import vn.os.remotehd.v2.view.EndlessListView;

/**
 * Man hinh tim kiem bai hat de them vao danh sach autoplay.
 */
public class FragAdminSearchSong extends FragAdminSongBase implements
        EndlessListView.OnLoadMoreListener,
        SongAdminAutoplayAdapter.OnSongClickListener {

    private static final String TAG = "FragAdminSearchSong";

    private ArrayList<Song> listSongs = new ArrayList<>();
    private SongAdminAutoplayAdapter songAdapter;

    // loading task de load data bat dong bo
    private LoadingTask loadingTask;

    // tong so record
    int total = 0;
    /**
     * Row offset of the next page; it is reset to 0 together with total whenever the list is
     * rebuilt.
     */
    int offSet = 0;
    private String textSearch; /**< ky tu search */

    /**
     * Init view cho man hinh admin search song.
     *
     * @param inflater  inflater de tao view.
     * @param container view cha.
     * @param saved     trang thai da luu.
     * @return view cua man hinh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View view = createView(inflater);
        SocketManager.onReceiveAdminAddAutoPlay = new SocketManager.OnReceiveAdminAddAutoPlay() {
            @Override
            public void onAddAutoPlay(String msg) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                if (msg == null || msg.equals("0")) {
                    ToastUtils.showInUIThread(getActivity(), getString(R.string.set_save_autoplay_fail));
                } else {
                    ToastUtils.showInUIThread(getActivity(), getString(R.string.set_save_autoplay_success));
                }
            }
        };
        listViewSong.setOnLoadMoreListener(this);
        songAdapter = new SongAdminAutoplayAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(this);
        listViewSong.setAdapter(songAdapter);
        return view;
    }

    /**
     * Load them du lieu bat dong bo.
     */
    @Override
    public void onLoadMore() {
        loadingTask = new LoadingTask();
        // Each call starts a new task and overwrites the reference, so only the latest task can be
        // cancelled later.
        loadingTask.execute(null, null, null);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // load lai danh sach bai hat
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
        }
        // bien luu danh sach bai hat
        listSongs.clear();
        songAdapter.notifyDataSetChanged();
        total = 0;
        offSet = 0;
        onLoadMore();
    }

    /**
     * Inner class de xu ly load du lieu bat dong bo.
     */
    class LoadingTask extends AsyncTask<Void, Void, Boolean> {

        // The page and the total read in the background; onPostExecute adds them on the UI thread.
        private ArrayList<Song> songs;
        private int count;

        /**
         * Task thuc hien load data trong background thread.
         *
         * @param voids khong co.
         * @return trang thai ket qua.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // 300 ms delay that lets a rapid new search cancel this task before it queries the
                // database.
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            if (isCancelled()) {
                return false;
            }
            DbConnectionSongBook db = new DbConnectionSongBook(getActivity());
            if (textSearch == null || textSearch.length() == 0) {
                songs = db.loadAllSongs(offSet, 30);
                // Total is counted only on the first page after a reset; 0 means not yet counted.
                if (total == 0) {
                    count = db.countSong();
                }
            } else {
                songs = db.searchSong(textSearch, offSet, 30);
                if (total == 0) {
                    count = db.countSearchSong(textSearch);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A task cancelled after its query finished still skips the UI update, so stale search
            // pages never reach the list, its offset or its total.
            if (isCancelled()) {
                return;
            }
            if (result && isAdded() && isResumed() && listViewSong != null) {
                listSongs.addAll(songs);
                // The offset follows the list size: 30, then 60, and so on.
                offSet = listSongs.size();
                if (total == 0) {
                    total = count;
                }
                // The list ends when it is empty or all rows are loaded, for example 90 loaded of
                // a total of 90.
                listViewSong.setEnded(listSongs == null || listSongs.size() == 0 || listSongs.size() == total);
                // thong bao da load xong
                listViewSong.onLoadMoreComplete();
                if (songAdapter != null) {
                    songAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Search danh sach bai hat.
     *
     * @param textSearch ky tu search.
     */
    public void search(String textSearch) {
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
        }
        // bien luu danh sach bai hat
        listSongs.clear();
        songAdapter.notifyDataSetChanged();
        total = 0;
        offSet = 0;
        this.textSearch = textSearch;
        onLoadMore();
    }

    @Override
    public void onSongClick(Song song) {
        playnowSong(song);
    }

    @Override
    public void onDeleteSong(final Song song) {
        // A local value of 0 means the song is not downloaded, so there is no file on the box to
        // delete.
        if (song.getLocal() == 0) {
            // chua download
            return;
        }
        DialogFragmentAlert
                .newInstance(getString(R.string.dialog_confirm_delete_song_on_hdd), true, new DialogFragmentAlert.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        if (getActivity() instanceof AdminControlActivity) {
                            ((AdminControlActivity) getActivity()).deleteSongFromKaraokeBox(song);
                        }
                    }

                    @Override
                    public void onClickCancel() {

                    }
                })
                .show(getChildFragmentManager(), "frag_dialog_admin_search_confirm_delete_song_hdd");
    }

    @Override
    public void onSingerClick(Song song) {
        // khong lam gi ca
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocketManager.onReceiveAdminAddAutoPlay = null;
    }

    @Override
    public void onSelectSongMenu(Song song) {
        // Songs that are not downloaded cannot be added to autoplay, so the tap is ignored.
        if (song.getLocal() == 0) {
            return;
        }
        if (getActivity() instanceof AdminControlActivity) {
            ((AdminControlActivity) getActivity()).addSongAutoPlay(song.getId());
        }
    }
}
