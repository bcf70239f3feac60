/*
 * Shows singers as pages of a ViewPager, filled from the song book database in batches of 50 rows
 * that match the filter in currentFilterType. getTotalSinger counts the matching singers, derives
 * the page count and writes the page label on mainActivity; loadData then starts a LoadingTask
 * that reads the next batch in the background and appends it to listSingers on the main thread
 * before refreshing the adapter. Selecting a page near the end of the loaded pages loads the next
 * batch, while setChangeSinger, reloadData and a ReloadDataEvent received between onStart and
 * onStop clear the list and start again. setMainActivity has to be called before the view is
 * created, and setTextSearch before the search filter is chosen.
 */
package vn.os.remotehd.v2.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SingerViewPageAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.event.ReloadDataEvent;
import vn.os.remotehd.v2.listener.ISingerFragListener;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.sm.libs.StringHelper;

public class SingerFragment extends Fragment implements SingerViewPageAdapter.ISingerViewPagerAdapterListener {
    /**
     * Filter codes passed to setChangeSinger; any other value, including the starting value 0 of
     * currentFilterType, takes the default branch, which counts singers with has_pic = 1.
     */
    public static final int TASK_GET_SINGER_ALL = 1;
    public static final int TASK_GET_SINGER_MALE = 2;
    public static final int TASK_GET_SINGER_FEMALE = 3;
    public static final int TASK_GET_SINGER_BAND = 4;
    public static final int TASK_SEARCH_SINGER = 5;

    ViewPager viewPager;
    MainActivity mainActivity;
    /**
     * Zero-based index of the shown page; labels show it plus one, so page 0 of 13 reads "1/13".
     */
    int currentPage = 0;
    int totalPage;
    int totalSinger;
    SingerViewPageAdapter singerViewPagerAdapter;

    /**
     * Passed to the adapter when it is made; every clear or addAll here is followed by
     * notifyDataSetChanged so the pages match the list.
     */
    ArrayList<Singer> listSingers = new ArrayList<Singer>();
    private ISingerFragListener iSingerFragmentListener;

    /**
     * True while a LoadingTask is pending or running; loadData starts no task while it is set.
     */
    private boolean isLoading;
    /**
     * False for a first load after a view or filter change, so the finished task jumps back to
     * page 0; true when a page change asked for more, so the user stays on the page they chose.
     */
    private boolean isLoadmore;
    private LoadingTask loadingTask;
    private int currentFilterType;
    private String textSearch;

    public void setiSingerFragmentListener(
            ISingerFragListener iSingerFragmentListener) {
        this.iSingerFragmentListener = iSingerFragmentListener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadDataEvent(ReloadDataEvent event) {
        reloadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.frag_singer, null);
        viewPager = (ViewPager) parent.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentPage) {
                // Stores the page the user reached so nextPage and previousPage step from it.
                SingerFragment.this.currentPage = currentPage;
                mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);
                // Loads more once the selected page is within 5 of the adapter's count, e.g. a
                // count of 10 and page 5 leaves 5 and triggers a load; loadData itself returns
                // when every singer is already loaded.
                if (viewPager.getAdapter().getCount() - currentPage <= 5) {
                    isLoadmore = true;
                    loadData();
                }
                hideKeyBoard();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Made once: its pages stay in the child fragment manager across views.
        if (singerViewPagerAdapter == null) {
            singerViewPagerAdapter = new SingerViewPageAdapter(
                    getChildFragmentManager(), listSingers);
            singerViewPagerAdapter.setiSingerViewPagerAdapterListener(this);
        }
        viewPager.setAdapter(singerViewPagerAdapter);
        singerViewPagerAdapter.notifyDataSetChanged();
        singerViewPagerAdapter.refreshAllFragmet();
        // The total is counted before loadData, which returns at once while the list size is not
        // below totalSinger, so with a total of 0 nothing would load.
        getTotalSinger();
        isLoadmore = false;
        loadData();
        return parent;
    }

    /**
     * Builds the same condition for each filter as LoadingTask does, so the page count matches the
     * rows the task will load; it returns without counting when the fragment has no activity.
     */
    void getTotalSinger() {
        if (getActivity() == null)
            return;
        DbConnectionSongBook db = new DbConnectionSongBook(getActivity());
        switch (currentFilterType) {
            case TASK_GET_SINGER_ALL:
                totalSinger = db.countSinger("location_id = 84");
                break;
            case TASK_GET_SINGER_BAND:
                totalSinger = db.countSinger("gender = 1");
                break;
            case TASK_GET_SINGER_FEMALE:
                totalSinger = db.countSinger("gender = 3");
                break;
            case TASK_GET_SINGER_MALE:
                totalSinger = db.countSinger("gender = 2");
                break;
            case TASK_SEARCH_SINGER:
                // Lowercases the search text, doubles each single quote so it stays inside the SQL
                // literal, and adds a trailing % for a prefix match, so "o'ne" becomes " 'o''ne%'"
                // before being converted to ASCII.
                String searchConvert = " '"
                        + textSearch.toLowerCase().replace("'", "''") + "%'";
                String textConvert = StringHelper
                        .convertVnToAscii(searchConvert);
                // A singer matches when either qindex or name_alias starts with the converted
                // text.
                String textQuery = "LOWER(qindex)" + " LIKE " + textConvert
                        + " OR LOWER(name_alias)" + " LIKE " + textConvert;
                totalSinger = db.countSinger(textQuery);
                break;
            default:
                totalSinger = db.countSinger("has_pic = 1");

        }

        // Ceiling division: 125 singers at 10 per page gives 12, and the remainder of 5 adds a
        // 13th page.
        totalPage = totalSinger / Constant.NUMBER_SINGER_ONE_PAGE;
        if (totalSinger % Constant.NUMBER_SINGER_ONE_PAGE > 0) {
            totalPage += 1;
        }
        // With no singers the label reads "0/0" instead of the current page over zero.
        if (totalPage == 0) {
            mainActivity.setTvPageText("0/" + totalPage);
        } else {
            mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);
        }

    }

    public void loadData() {
        // Also stops a load when the count is 0, as after a filter with no matching singers.
        if (listSingers.size() >= totalSinger)
            return;
        // isLoading is set here, on the main thread, so a second call before the task runs starts
        // no second task.
        if (!isLoading) {
            isLoading = true;
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The page is moved forward first and undone when it would pass the last page, so currentPage
     * stays between 0 and totalPage - 1.
     */
    public void nextPage() {
        currentPage++;
        if (currentPage < totalPage) {
            viewPager.setCurrentItem(currentPage);
        } else {
            currentPage--;
        }
    }

    /**
     * Moves back one page and undoes the step when it would go below 0, so page 0 is the lowest.
     */
    public void previousPage() {
        currentPage--;
        if (currentPage >= 0)
            viewPager.setCurrentItem(currentPage);
        else
            currentPage++;

    }

    /**
     * Reads one batch on a background thread and appends it on the main thread; it also refreshes
     * totalSinger so the end of the list is judged by a fresh count.
     */
    class LoadingTask extends AsyncTask<Void, Void, List<Singer>> {

        @Override
        protected List<Singer> doInBackground(Void... params) {
            ArrayList<Singer> listTG = null;
            if (getActivity() != null) {
                isLoading = true;
                DbConnectionSongBook db = new DbConnectionSongBook(
                        getActivity());
                // Limit text is the offset then the batch size, so with 100 singers loaded it
                // reads "100,50" and the next 50 rows follow the ones already shown.
                String limit = listSingers.size() + ","
                        + 50;
                switch (currentFilterType) {
                    case TASK_GET_SINGER_ALL:
                        listTG = db.loadAllSinger(limit, "location_id = 84");
                        totalSinger = db.countSinger("location_id = 84");
                        break;
                    case TASK_GET_SINGER_BAND:
                        listTG = db.loadAllSinger(limit, "gender = 1");
                        totalSinger = db.countSinger("gender = 1");
                        break;
                    case TASK_GET_SINGER_FEMALE:
                        listTG = db.loadAllSinger(limit, "gender = 3");
                        totalSinger = db.countSinger("gender = 3");
                        break;
                    case TASK_GET_SINGER_MALE:
                        listTG = db.loadAllSinger(limit, "gender = 2");
                        totalSinger = db.countSinger("gender = 2");
                        break;
                    case TASK_SEARCH_SINGER:

                        String searchConvert = " '"
                                + textSearch.toLowerCase().replace("'", "''") + "%'";
                        String textConvert = StringHelper
                                .convertVnToAscii(searchConvert);
                        String textQuery = "LOWER(qindex)" + " LIKE "
                                + textConvert + " OR LOWER(name_alias)"
                                + " LIKE " + textConvert;
                        listTG = db.loadAllSinger(limit, textQuery);
                        totalSinger = db.countSinger(textQuery);
                        break;
                    default:
                        // The default filter loads with no condition, while its count uses has_pic
                        // = 1.
                        listTG = db.loadAllSinger(limit, null);
                        totalSinger = db.countSinger("has_pic = 1");

                }
            }

            return listTG;
        }

        @Override
        protected void onPostExecute(List<Singer> result) {
            // A null result means the fragment had no activity when the task ran; isLoading is
            // still cleared below so later loads can start.
            if (result != null) {
                listSingers.addAll(result);
                if (singerViewPagerAdapter != null) {
                    singerViewPagerAdapter.notifyDataSetChanged();
                    singerViewPagerAdapter.refreshAllFragmet();
                }
                if (!isLoadmore) {
                    viewPager.setCurrentItem(0);
                }
            }
            // Cleared on the main thread after the list has grown, so the next loadData call
            // compares against the new size.
            isLoading = false;
            super.onPostExecute(result);
        }
    }

    @Override
    public void onClickSinger(Singer singer) {
        if (iSingerFragmentListener != null) {
            iSingerFragmentListener.onClickSinger(singer);
        }
    }

    /**
     * Switches filter and starts again from an empty list at page 0; a running load is cancelled
     * so its rows for the old filter are not appended, and its isLoading cleared, as a cancelled
     * task never reaches onPostExecute.
     */
    public void setChangeSinger(int type) {
        currentFilterType = type;
        totalSinger = 0;
        totalPage = 0;
        // currentPage is reset before getTotalSinger so the label it writes reads "1/N" for the
        // new filter.
        currentPage = 0;
        getTotalSinger();
        listSingers.clear();
        if (singerViewPagerAdapter != null) {
            singerViewPagerAdapter.notifyDataSetChanged();
        }
        if (loadingTask != null
                && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
            isLoading = false;
        }

        isLoadmore = false;
        loadData();

    }

    public void setTextSearch(String text) {
        textSearch = text;
    }

    /**
     * Keeps the current filter and page but empties the list and counts again; the task is started
     * directly instead of through loadData, so it runs even while isLoading is set or the count is
     * 0.
     */
    public void reloadData() {
        totalSinger = 0;
        totalPage = 0;
        getTotalSinger();
        listSingers.clear();
        if (singerViewPagerAdapter != null) {
            singerViewPagerAdapter.notifyDataSetChanged();
        }

        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }
        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so reload events arriving while the fragment is stopped
        // are not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the soft keyboard of whichever view in the activity has focus; with no focused view it
     * does nothing.
     */
    private void hideKeyBoard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
