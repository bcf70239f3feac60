/*
 * Concrete category pager that reads categories from the song-book database on a background
 * AsyncTask and feeds them into the pager adapter. onCreateView builds the view, counts categories
 * to size the page total, shows the counter and starts the first load. loadData does nothing once
 * the list holds every counted category or while a task is pending. reloadData recounts, empties
 * the list and always starts a fresh task. Each finished task appends its whole result to
 * listCategories and clears isLoading.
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

public class CategoryFragment extends CategoryBaseFragment {

    CategoryViewPageAdapter categoryViewPageAdapter;
    private boolean isLoading;
    /**
     * Shared with the adapter, so it changes only on the main thread, followed by
     * notifyDataSetChanged.
     */
    ArrayList<Category> listCategories = new ArrayList<>();
    private LoadingTask loadingTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);

        categoryViewPageAdapter = new CategoryViewPageAdapter(getChildFragmentManager(),
                listCategories);
        categoryViewPageAdapter.setiCategoryViewPagerAdapterListener(this);

        viewPager.setAdapter(categoryViewPageAdapter);
        getTotalCategory();
        // With no categories the counter reads 0/0 rather than 1/0.
        if (totalPage == 0) {
            mainActivity.setTvPageText("0/" + totalPage);
        } else {
            mainActivity.setTvPageText("1/" + totalPage);
        }
        loadData();
        return view;
    }

    /**
     * Rounds up: e.g. 25 categories at 8 per page gives 3 full pages plus 1 partial, so 4.
     */
    void getTotalCategory() {
        // Runs a database count on the calling thread, the main thread in both onCreateView and
        // reloadData.
        totalCategory = new DbConnectionSongBook(getActivity()).getCountCategoryByCategory();

        totalPage = totalCategory / Constant.NUMBER_CATEGORY_ONE_PAGE;
        if (totalCategory % Constant.NUMBER_CATEGORY_ONE_PAGE > 0) {
            totalPage++;
        }
    }

    @Override
    public void loadData() {
        // Stops once the list holds as many categories as were counted, e.g. 25 of 25; an empty
        // database with a count of 0 never loads.
        if (listCategories.size() >= totalCategory) {
            return;
        }
        if (!isLoading) {
            // Set here, on the main thread, so a second call before the task runs starts no
            // second task.
            isLoading = true;
            loadingTask = new LoadingTask();
            loadingTask.execute(null, null, null);
        }
    }

    @Override
    public void reloadData() {
        // Zeroed before recounting so the page total comes only from the new count.
        totalCategory = 0;
        totalPage = 0;
        getTotalCategory();
        listCategories.clear();
        if (categoryViewPageAdapter != null) {
            categoryViewPageAdapter.notifyDataSetChanged();
        }
        // A running task is cancelled so its rows are not added to the cleared list; a cancelled
        // AsyncTask gets onCancelled instead of onPostExecute.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
            loadingTask = null;
        }

        loadingTask = new LoadingTask();
        loadingTask.execute(null, null, null);
    }

    class LoadingTask extends AsyncTask<Void, Void, List<Category>> {

        @Override
        protected List<Category> doInBackground(Void... params) {
            try {
                // Brief pause before the query. An interrupt from cancel(true) only ends the wait
                // early, and the isCancelled check below then stops the task.
                Thread.sleep(300);
            } catch (InterruptedException e) {

            }

            if (isCancelled()) {
                return null;
            }
            isLoading = true;

            // The database helper needs the activity as context; a detached fragment returns null,
            // which onPostExecute treats as nothing loaded.
            if (getActivity() == null || isCancelled()) {
                return null;
            }

            return new DbConnectionSongBook(getActivity()).getCategoryByCategory();
        }

        @Override
        protected void onPostExecute(List<Category> list) {
            // A null result means the task was cancelled or the fragment had no activity;
            // isLoading is still cleared below so loadData can start again.
            if (list != null) {
                listCategories.addAll(list);
                if (categoryViewPageAdapter != null) {
                    categoryViewPageAdapter.notifyDataSetChanged();
                    categoryViewPageAdapter.refreshAllFragmet();
                }
            }
            isLoading = false;
            super.onPostExecute(list);
        }
    }
}
