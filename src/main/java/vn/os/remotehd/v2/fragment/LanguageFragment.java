/*
 * Builds a category pager filled from the song-book database by language. On view creation it
 * attaches an adapter over listCategories, counts the categories to work out the page total, sets
 * the page indicator and starts loading. LoadingTask queries the database off the main thread,
 * then appends the results to the shared list on the main thread and notifies the adapter.
 * isLoading and loadingTask stop loadData from starting a second task, and reloadData resets the
 * counts and the list before restarting the load.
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

import vn.os.remotehd.v2.adapter.CategoryViewPageAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.model.Category;

public class LanguageFragment extends CategoryBaseFragment {

    CategoryViewPageAdapter categoryViewPageAdapter;

    /**
     * Shared with the adapter by reference, so adding to or clearing this list changes what the
     * pages show once notifyDataSetChanged runs.
     */
    ArrayList<Category> listCategories = new ArrayList<>();

    private LoadingTask loadingTask;
    private boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);

        categoryViewPageAdapter = new CategoryViewPageAdapter(getChildFragmentManager(), listCategories);
        categoryViewPageAdapter.setiCategoryViewPagerAdapterListener(this);

        viewPager.setAdapter(categoryViewPageAdapter);

        getTotalCategory();
        // With no categories the indicator reads "0/0"; otherwise the first page is shown as
        // "1/N".
        if (totalPage == 0) {
            mainActivity.setTvPageText("0/" + totalPage);
        } else {
            mainActivity.setTvPageText("1/" + totalPage);
        }

        loadData();

        return view;
    }

    void getTotalCategory() {
        DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
        totalCategory = dbConnectionSongBook.getCountCategoryByLanguage();

        //get total page
        totalPage = totalCategory / Constant.NUMBER_CATEGORY_ONE_PAGE;
        // Rounds the page count up: with a page size of 8, 17 categories give 17 / 8 = 2 full
        // pages plus one for the remainder of 1, so 3.
        if (totalCategory % Constant.NUMBER_CATEGORY_ONE_PAGE > 0) {
            totalPage++;
        }
    }

    @Override
    public void loadData() {
        // Nothing is loaded once the list holds the counted number of categories, so a count of 0
        // always returns here.
        if (listCategories.size() >= totalCategory)
            return;

        if (!isLoading) {
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }

    class LoadingTask extends AsyncTask<Void, Void, List<Category>> {
        @Override
        protected List<Category> doInBackground(Void... params) {
            try {
                // An interrupt during the sleep, as cancel(true) causes, is swallowed, and the
                // cancel check below decides whether to go on.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            if (isCancelled())
                return null;
            isLoading = true;

            List<Category> categories = null;
            if (getActivity() != null && !isCancelled()) {
                DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(getActivity());
                categories = dbConnectionSongBook.getCategoryByLanguage();
            }
            return categories;
        }

        @Override
        protected void onPostExecute(List<Category> categories) {
            // Null means the task was cancelled or the fragment had no activity; the list is left
            // unchanged, but the loading flag is still cleared.
            if (categories != null) {
                listCategories.addAll(categories);

                if (categoryViewPageAdapter != null) {
                    categoryViewPageAdapter.notifyDataSetChanged();
                }
            }
            isLoading = false;
            super.onPostExecute(categories);
        }
    }

    @Override
    public void reloadData() {
        totalCategory = 0;
        totalPage = 0;

        getTotalCategory();

        // Cleared before the new task runs, because onPostExecute appends to the list rather than
        // replacing it.
        listCategories.clear();
        if (categoryViewPageAdapter != null)
            categoryViewPageAdapter.notifyDataSetChanged();

        if (loadingTask != null) {
            // Only a running task is cancelled; a new task is then started whatever isLoading
            // says.
            if (loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadingTask.cancel(true);
                loadingTask = null;
            }
        }

        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }
}
