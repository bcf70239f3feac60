/*
 * Pages through one singer's songs from the song book database, thirty at a time, in the same way
 * as the top-song list. The singer is read from the "singer" entry of the fragment arguments in
 * onCreate, or of a bundle passed to reSetArgument. It must be set before the view is built,
 * because the count and every query read its id.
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
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.model.Song;

public class SongsBySingerFragment extends SongBaseFragment {
    /**
     * Null until onCreate or reSetArgument finds a "singer" entry; getTotalSong and the task
     * dereference it.
     */
    Singer singer;
    ArrayList<Song> listSongs = new ArrayList<>();
    SongViewPageAdapter songViewPageAdapter;
    private boolean isLoading;

    /**
     * Replaces the singer only when the bundle has the key, and otherwise keeps the current one.
     * It only sets the field, so the counts and the loaded list stay as they are.
     */
    public void reSetArgument(Bundle savedInstanceState){
        if (savedInstanceState != null && savedInstanceState.containsKey("singer")) {
            singer = (Singer) savedInstanceState.getSerializable("singer");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("singer")){
            singer = (Singer) bundle.getSerializable("singer");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);

        songViewPageAdapter = new SongViewPageAdapter(getChildFragmentManager(),listSongs);
        // The adapter receives the singer as well as the shared list.
        songViewPageAdapter.setSinger(singer);
        viewPager.setAdapter(songViewPageAdapter);

        getTotalSong();

        if (totalPage == 0){
            mainActivity.setTvPageText("0/"+totalPage);
        } else {
            mainActivity.setTvPageText("1/"+totalPage);
        }

        loadData();

        return view;
    }

    void getTotalSong(){
        totalSong = new DbConnectionSongBook(getActivity()).countSongBySinger(singer.getId());
        // The page count rounds up. For example, with 6 songs per page, 7 songs give 2 pages.
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if ((totalSong % Constant.NUMBER_SONG_ONE_PAGE)>0) totalPage++;
    }

    private LoadingTask loadingTask;
    @Override
    public void loadData() {
        // Stops once every counted song is loaded, including when the singer has no songs.
        if (listSongs.size()>=totalSong) return;
        // No new task is started while isLoading is set.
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

        // A running task would append a batch from before the list was cleared, so it is cancelled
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
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            // A task cancelled during the 300 ms wait returns before touching isLoading or the
            // database.
            if (isCancelled()) return null;
            isLoading = true;
            List<Song> list = null;
            if (getActivity()!=null && !isCancelled()){
                DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
                // Fetches up to 30 of this singer's songs, starting at the current list size.
                list = dbConnectionSongBook.getSongBySinger(singer.getId(), listSongs.size(),30);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            // A cancelled task's batch belongs to a list that reloadData has since cleared, so it
            // is dropped.
            if (isCancelled()) return;
            if (songs!=null){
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
