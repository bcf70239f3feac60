/*
 * Base fragment for a paged category ViewPager that keeps MainActivity's page counter in step with
 * the selected page. Subclasses fill in loadData and reloadData. The page listener calls loadData
 * when few pages remain, and a ReloadDataEvent triggers reloadData. A subclass must call
 * createView before using viewPager and must set mainActivity before any page is selected, because
 * both are used unguarded. Registration on the default EventBus lasts from onStart to onStop, so
 * reloads arrive only while the fragment is started.
 */
package vn.os.remotehd.v2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.CategoryViewPageAdapter;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.event.ReloadDataEvent;
import vn.os.remotehd.v2.model.Category;

public class CategoryBaseFragment extends Fragment
        implements CategoryViewPageAdapter.ICategoryViewPagerAdapterListener {
    ICategoryBaseListener iCategoryBaseListener;
    MainActivity mainActivity;

    /**
     * totalPage is computed by the subclass; currentPage is the zero-based index that nextPage,
     * previousPage and swipes all update.
     */
    int totalCategory;
    int currentPage = 0;
    int totalPage;

    ViewPager viewPager;

    /**
     * Runs on the main thread, so reloadData may touch views and adapters directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadDataEvent(ReloadDataEvent event) {
        reloadData();
    }

    public void setiCategoryBaseListener(ICategoryBaseListener iCategoryBaseListener) {
        this.iCategoryBaseListener = iCategoryBaseListener;
    }

    public CategoryBaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_song, null);
        // Only valid once createView has run; subclasses read this field right after calling it.
        viewPager = view.findViewById(R.id.viewpager);

        //Update page counter
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors swipes into currentPage so that nextPage and previousPage continue from
                // the page actually shown.
                currentPage = position;
                // The counter is one-based, e.g. position 0 of 4 pages shows 1/4.
                mainActivity.setTvPageText((position + 1) + "/" + totalPage);
                // Prefetch when five or fewer pages remain after the selected one, e.g. 20 pages
                // at position 16 leaves 4 and loads more.
                int catRemain = viewPager.getAdapter().getCount() - position;
                if (catRemain <= 5) {
                    loadData();
                }
                // Also dismisses the keyboard on every page change, so a focused input does not
                // stay open over the new page.
                hideKeyBoard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Steps forward and undoes the step past the last page, e.g. with 4 pages at index 3 the index
     * stays 3 and the pager does not move.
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
     * Mirror of nextPage: at index 0 the decrement is undone and the pager stays put.
     */
    public void previousPage() {
        currentPage--;
        if (currentPage >= 0) {
            viewPager.setCurrentItem(currentPage);
        } else {
            currentPage++;
        }
    }

    /**
     * Relays adapter clicks to the listener given through setiCategoryBaseListener, and drops them
     * when none is set.
     */
    @Override
    public void onClickCategory(Category category) {
        if (iCategoryBaseListener != null) {
            iCategoryBaseListener.onClickCategory(category);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; registering twice without it would throw in
        // EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * hide soft keyboard
     */
    private void hideKeyBoard() {
        // Needs an attached activity; the window token comes from whichever view has focus, and
        // nothing happens when none does.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * load data
     */
    public void loadData() {

    }

    /**
     * reload data
     */
    public void reloadData() {

    }

    /**
     * Host callback for a tapped category, fed by onClickCategory from the pager adapter.
     */
    public interface ICategoryBaseListener {
        void onClickCategory(Category category);
    }
}
