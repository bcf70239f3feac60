/*
 * Shows songs in a paged ViewPager, loaded 30 at a time from the song-book database. With an empty
 * textSearch it loads all songs; otherwise it loads only the matches. currentPage, totalPage,
 * totalSong, viewPager, tvStatus and mainActivity come from SongBaseFragment. onCreateView counts
 * the songs and starts the first load. Turning near the end of the loaded pages loads the next
 * batch, and reloadData empties the list and starts over from offset 0.
 */
package vn.os.remotehd.v2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SongViewPageAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.model.Song;

public class SearchSongFragment
        extends SongBaseFragment {
    private boolean isLoadmore;
    public ArrayList<Song> listTG;
    ArrayList<Song> listSongs = new ArrayList<>();
    SongViewPageAdapter songViewPageAdapter;
    private LoadingTask loadingTask;
    /**
     * An empty or null value means every song is listed instead of search results.
     */
    String textSearch = "";

    public void setTextSearch(String text) {
        textSearch = text;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_song, null);

        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        tvStatus.setText(getString(R.string.search_no_song));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);

                // Load more songs when close to the last loaded page
                int totalRemaining = viewPager.getAdapter().getCount() - position;
                // Near the end of the loaded pages, the next batch is fetched. loadData stops once
                // listSongs reaches totalSong.
                if (totalRemaining <= 5) {
                    isLoadmore = true;
                    loadData();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A new adapter is built for each view, over the same listSongs.
        songViewPageAdapter = new SongViewPageAdapter(getChildFragmentManager(), listSongs);
        viewPager.setAdapter(songViewPageAdapter);

        getTotalSong();
        isLoadmore = false;
        loadData();
        return view;
    }

    /**
     * Returns early when mainActivity is unset. totalSong then keeps its old value, and if that is
     * 0, loadData loads nothing.
     */
    void getTotalSong() {
        if (mainActivity == null) {
            return;
        }

        DbConnectionSongBook db = new DbConnectionSongBook(getActivity());
        if (textSearch == null || textSearch.length() == 0) {
            totalSong = db.countSong();
        } else {
            totalSong = db.countSearchSong(textSearch);
        }

        // Rounds up to whole pages. For example, 61 songs at 6 per page gives 11 pages.
        totalPage = totalSong / Constant.NUMBER_SONG_ONE_PAGE;
        if (totalSong % Constant.NUMBER_SONG_ONE_PAGE > 0) {
            totalPage++;
        }

        // With no songs the label reads "0/0" rather than "1/0".
        if (totalPage == 0) {
            mainActivity.setTvPageText("0/" + totalPage);
        } else {
            mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);
        }
    }

    /**
     * There is no in-flight guard, so each call made while the list is short of totalSong starts
     * another task.
     */
    @Override
    public void loadData() {
        if (listSongs.size() < totalSong) {
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }

    /**
     * Resets the counts, recounts, empties the list and reloads from offset 0 with isLoadmore off,
     * so the view returns to page 0.
     */
    @Override
    public void reloadData(){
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

        isLoadmore = false;
        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    class LoadingTask extends AsyncTask<Void, Void, ArrayList<Song>> {

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            try {
                // Waits 300 ms before querying. A cancel(true) during the wait interrupts the
                // sleep, and the isCancelled check below then ends the task.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            if (isCancelled()) {
                return null;
            }

            if (getActivity() == null) {
                return null;
            }

            DbConnectionSongBook db = new DbConnectionSongBook(getActivity());
            if (textSearch == null || textSearch.length() == 0) {
                // The offset is the number of songs already loaded and the batch size is 30: with
                // 60 loaded, songs 60 to 89 are requested.
                return db.loadAllSongs(listSongs.size(), 30);
            } else {
                return db.searchSong(textSearch, listSongs.size(), 30);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            super.onPostExecute(songs);

            if (isCancelled()) return;

            // Results that arrive while the fragment is not added and resumed are dropped, and
            // listSongs keeps its earlier content.
            if (isAdded() && isResumed()) {
                // A null result leaves the list unchanged, though the status text below is still
                // updated.
                if (songs != null && songs.size() >= 0) {
                    listSongs.addAll(songs);
                    if (songViewPageAdapter != null) {
                        songViewPageAdapter.notifyDataSetChanged();
                        songViewPageAdapter.refreshAllFragmet();
                    }

                    if (!isLoadmore) {
                        viewPager.setCurrentItem(0);
                    }
                }


                // The status text shows only when nothing is loaded and getIsFirstTimeOpenApp does
                // not return 1.
                if (listSongs.size() == 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
                    tvStatus.setVisibility(View.VISIBLE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            }
        }
    }
}
