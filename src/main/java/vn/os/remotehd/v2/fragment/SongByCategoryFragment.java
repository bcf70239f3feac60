/*
 * Lists the songs of one category as ViewPager pages, using the viewPager, mainActivity, totalSong
 * and totalPage it inherits from SongBaseFragment. The category comes from the "category" argument
 * in onCreate or from reSetArgument; type 1 passes its id as the second argument of countSongs and
 * getSongs, type 2 as the third, and any other type leaves the count unchanged and loads nothing.
 * getTotalSong counts the songs and derives the page count, then LoadingTask appends batches of 30
 * songs, offset by the number already loaded, after a 300 ms pause.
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
import vn.os.remotehd.v2.model.Category;
import vn.os.remotehd.v2.model.Song;

public class SongByCategoryFragment extends SongBaseFragment {

    SongViewPageAdapter songViewPageAdapter;
    ArrayList<Song> listSongs = new ArrayList<Song>();
    private Category category;
    private boolean isLoading;

    private LoadingTask loadingTask;

    /**
     * Replaces the category without counting or loading; the list changes only once reloadData
     * runs.
     */
    public void reSetArgument(Bundle args) {
        if (args != null) {
            if (args.containsKey("category")) {
                category = (Category) args.getSerializable("category");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("category")) {
                category = (Category) bundle.getSerializable("category");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = createView(inflater);
        // A new adapter is made for each view, over the same listSongs list, which keeps any songs
        // loaded before.
        songViewPageAdapter = new SongViewPageAdapter(
                getChildFragmentManager(), listSongs);
        viewPager.setAdapter(songViewPageAdapter);
        // The count comes first because loadData returns while listSongs is not shorter than
        // totalSong.
        getTotalSong();
        if (totalPage == 0) {
            mainActivity.setTvPageText("0/" + totalPage);
        } else {
            mainActivity.setTvPageText("1/" + totalPage);
        }
        loadData();
        return parent;
    }

    void getTotalSong() {
        DbConnectionSongBook db = new DbConnectionSongBook(getActivity());
        // Needs a category to be set; type 1 and type 2 put its id in different argument positions
        // of countSongs.
        if (category.getType() == 1) {
            totalSong = db.countSongs(null, category.getId(), -1, -1, 0, -1);
        } else if (category.getType() == 2) {
            totalSong = db.countSongs(null, -1, category.getId(), -1, 0, -1);
        }
        // Ceiling division: 65 songs at 30 per page would give 2 full pages plus 1 for the
        // remaining 5.
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if (totalSong % Constant.NUMBER_SONG_ONE_PAGE > 0) {
            totalPage += 1;
        }
    }

    @Override
    public void loadData() {
        if (listSongs.size() >= totalSong)
            return;
        // Only the task sets isLoading, once its background work starts, so this guard blocks a
        // second load while one is running.
        if (!isLoading) {
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }

    /**
     * Empties the list, counts again, cancels a running task and always starts a new one for the
     * category now set.
     */
    @Override
    public void reloadData() {
        totalSong = 0;
        totalPage = 0;
        getTotalSong();
        listSongs.clear();
        if (songViewPageAdapter != null) {
            songViewPageAdapter.notifyDataSetChanged();
        }
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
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
                // A cancel(true) during this pause interrupts the sleep, which is ignored, and the
                // isCancelled check then returns without reading the database.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            if (isCancelled())
                return null;
            isLoading = true;
            ArrayList<Song> listTG = null;
            if (getActivity() != null && !isCancelled()) {
                DbConnectionSongBook db = new DbConnectionSongBook(
                        getActivity());

                if (category.getType() == 1) {
                    // Offset is the number of songs already loaded and 30 the batch size, so with
                    // 60 loaded the rows from 60 on follow.
                    listTG = db.getSongs(null, category.getId(), -1, -1, 0, -1,
                            listSongs.size(),
                            30);
                } else if (category.getType() == 2) {
                    listTG = db.getSongs(null, -1, category.getId(), -1, 0, -1,
                            listSongs.size(),
                            30);
                }

            }

            return listTG;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            if (result != null) {
                listSongs.addAll(result);
                if (songViewPageAdapter != null) {
                    songViewPageAdapter.notifyDataSetChanged();
                    songViewPageAdapter.refreshAllFragmet();
                }
            }
            // Cleared after the batch is appended, also when the result was null, so loadData can
            // start the next batch.
            isLoading = false;
            super.onPostExecute(result);
        }
    }

}
