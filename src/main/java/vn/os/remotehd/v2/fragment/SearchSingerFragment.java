/*
 * Shows singers in a paged ViewPager and fills it in batches from the song-book database on a
 * background task. The filter in currentFilterType (all, male, female, band, text search or a
 * default) picks the WHERE clause. That clause is used both to count singers and to load them, and
 * the count sets the page total shown through the main activity. A page turn near the end of the
 * loaded pages, a filter change or a ReloadDataEvent starts a load. Each load appends to
 * listSingers, the list the adapter reads. setMainActivity must be called before the view is
 * built, and setTextSearch before the search filter is used, because getTotalSinger reads both.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.adapter.SingerViewPageAdapter;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.App;
import vn.os.remotehd.v2.dieukhien.Constant;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.event.ReloadDataEvent;
import vn.os.remotehd.v2.listener.ISingerFragListener;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.sm.libs.StringHelper;

public class SearchSingerFragment
        extends Fragment
        implements SingerViewPageAdapter.ISingerViewPagerAdapterListener {

	/**
	 * Filter codes stored in currentFilterType. Any other value, including the initial 0, takes
	 * the default branch in getTotalSinger and LoadingTask.
	 */
	public static final int TASK_GET_SINGER_ALL = 1;
	public static final int TASK_GET_SINGER_MALE = 2;
	public static final int TASK_GET_SINGER_FEMALE = 3;
	public static final int TASK_GET_SINGER_BAND = 4;
	public static final int TASK_SEARCH_SINGER = 5;

	/**
	 * Zero-based; the page label shows it plus one.
	 */
	int currentPage = 0;
	int totalPage;
	ViewPager viewPager;
	ArrayList<Singer> listSingers = new ArrayList<>();
	SingerViewPageAdapter singerViewPagerAdapter;
	int totalSinger;
	/**
	 * When false, onPostExecute jumps back to page 0 after a load. Page turns set it true so that
	 * appending more singers keeps the user's place.
	 */
	private boolean isLoadmore;
	MainActivity mainActivity;
	TextView tvStatus;
	private ISingerFragListener iSingerFragmentListener;

	private int currentFilterType;
	private String textSearch;
	private LoadingTask loadingTask;
	/**
	 * Guards loadData so that only one task runs at a time. setChangeSinger and reloadData start
	 * tasks without checking it.
	 */
	private boolean isLoading;

	/**
	 * Delivered only between registration in onStart and unregistration in onStop.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReloadDataEvent(ReloadDataEvent event) {
		reloadData();
	}

	public void setiSingerFragmentListener(ISingerFragListener iSingerFragmentListener) {
		this.iSingerFragmentListener = iSingerFragmentListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_singer, null);
		tvStatus = (TextView) view.findViewById(R.id.tv_status);
		tvStatus.setText(getString(R.string.search_no_singer));

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				hideKeyBoard();
				currentPage = position;
				mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);

				// Load more singers when close to the last loaded page
				int totalRemaining = viewPager.getAdapter().getCount() - position;
				// With 12 pages and position 7, 12 - 7 = 5 pages remain, so a load starts.
				// loadData itself does nothing once every counted singer is loaded.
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

		// Made once: its pages stay in the child fragment manager across views.
		if (singerViewPagerAdapter == null) {
			singerViewPagerAdapter = new SingerViewPageAdapter(getChildFragmentManager(), listSingers);
			singerViewPagerAdapter.setiSingerViewPagerAdapterListener(this);
		}
		viewPager.setAdapter(singerViewPagerAdapter);
		singerViewPagerAdapter.notifyDataSetChanged();
		singerViewPagerAdapter.refreshAllFragmet();

		getTotalSinger();
		isLoadmore = false;
		loadData();
		return view;
	}

	/**
	 * Counts the singers that match the current filter, derives totalPage and updates the page
	 * label. Without an activity it returns early and the old totals stay.
	 */
	void getTotalSinger() {
		if (getActivity() == null) {
			return;
		}

		DbConnectionSongBook db = new DbConnectionSongBook(getActivity());
		switch (currentFilterType) {
			case TASK_GET_SINGER_ALL:
				totalSinger = db.countSinger("location_id = 84");
				break;
			case TASK_GET_SINGER_MALE:
				String where_male = "gender = 2";
				totalSinger = db.countSinger(where_male);
				break;
			case TASK_GET_SINGER_FEMALE:
				String where_female = "gender = 3";
				totalSinger = db.countSinger(where_female);
				break;
			case TASK_GET_SINGER_BAND:
				String where_band = "gender = 1";
				totalSinger = db.countSinger(where_band);
				break;
			case TASK_SEARCH_SINGER: {
				// Quotes are doubled so the text stays inside the SQL literal
				String valueSearch = " '" + textSearch.toLowerCase().replace("'", "''") + "%'";
				// The accent conversion runs on the whole fragment, including the quotes and the
				// trailing %.
				String alias = StringHelper.convertVnToAscii(valueSearch);
				// Both columns are matched by prefix: the text "ab" gives LIKE 'ab%'.
				String textWhere = "LOWER(qindex) LIKE " + alias + " OR LOWER(name_alias) LIKE " + alias;
				totalSinger = db.countSinger(textWhere);
				break;
			}
			default:
				totalSinger = db.countSinger("has_pic = 1");
				break;
		}

		// Rounds up, so a partial last page still counts. With 25 singers and 10 per page, 25 / 10
		// = 2 with remainder 5, giving 3 pages.
		totalPage = totalSinger / Constant.NUMBER_SINGER_ONE_PAGE;
		if (totalSinger % Constant.NUMBER_SINGER_ONE_PAGE > 0) {
			totalPage++;
		}

		// With no singers the label reads "0/0" rather than "1/0".
		if (totalPage == 0) {
			mainActivity.setTvPageText("0/" + totalPage);
		} else {
			mainActivity.setTvPageText((currentPage + 1) + "/" + totalPage);
		}
	}

	/**
	 * Starts a task only while fewer singers are loaded than counted and no task is running.
	 */
	public void loadData() {
		if (listSingers.size() < totalSinger) {
			if (!isLoading){
				// Set here, on the main thread, so a second call before the task runs starts no
				// second task.
				isLoading = true;
				loadingTask = new LoadingTask();
				loadingTask.execute(null, null, null);
			}
		}
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Bounded by totalPage, which comes from the database count, not from the adapter. At the last
	 * page the increment is undone.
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
	 * Below page 0 the decrement is undone, so currentPage stays at 0.
	 */
	public void previousPage() {
		currentPage--;
		if (currentPage >= 0) {
			viewPager.setCurrentItem(currentPage);
		} else {
			currentPage++;
		}
	}

	@Override
	public void onClickSinger(Singer singer) {
		if (iSingerFragmentListener != null) {
			iSingerFragmentListener.onClickSinger(singer);
		}
	}


	/**
	 * Switches filters: it resets paging, recounts, empties the list and starts a fresh load from
	 * offset 0.
	 */
	public void setChangeSinger(int currentFilterType) {
		this.currentFilterType = currentFilterType;
		totalSinger = 0;
		totalPage = 0;
		currentPage = 0;

		getTotalSinger();
		// The list is emptied after the count, so the next task's limit starts at "0,50".
		listSingers.clear();

		if (singerViewPagerAdapter != null) {
			// The adapter is told right away, so the old pages disappear before the new rows
			// arrive.
			singerViewPagerAdapter.notifyDataSetChanged();
		}

		// A cancelled task skips onPostExecute, so its rows are not added. LoadingTask
		// here never checks isCancelled, and isLoading is not reset by the cancel.
		if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
			loadingTask = null;
		}

		isLoadmore = false;
		loadingTask = new LoadingTask();
		loadingTask.execute(null, null, null);
	}


	public void setTextSearch(String text) {
		textSearch = text;
	}


	/**
	 * Works like setChangeSinger but keeps the filter, currentPage and isLoadmore. If isLoadmore
	 * is still true, the view does not jump back to page 0.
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
		// Registration is paired with onStop, so events arrive only while the fragment is started.
		EventBus.getDefault().register(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * The background step fetches up to 50 singers after those already loaded and recounts the
	 * matching rows. onPostExecute then appends them on the main thread and refreshes the pages.
	 */
	class LoadingTask extends AsyncTask<Void, Void, List<Singer>> {

		@Override
		protected List<Singer> doInBackground(Void... params) {
			// A null result makes onPostExecute clear the list and show the status text.
			if (getActivity() == null) {
				return null;
			}

			// The flag is cleared in onPostExecute. loadData reads it to avoid starting a second
			// load while one is in flight.
			isLoading = true;
			DbConnectionSongBook db = new DbConnectionSongBook(getActivity());
			int max = 50;
			String where = "";

			// The value is "offset,count": with 100 singers loaded it is "100,50".
			String limit = listSingers.size() + "," + max;
			ArrayList<Singer> list = new ArrayList<>();
			switch (currentFilterType) {
				case TASK_GET_SINGER_ALL:
					where = "location_id = 84";
					list = db.loadAllSinger(limit, where);
					// The count is refreshed on each load, so loadData compares against the latest
					// total.
					totalSinger = db.countSinger(where);
					break;
				case TASK_GET_SINGER_MALE:
					where = "gender = 2";
					list = db.loadAllSinger(limit, where);
					totalSinger = db.countSinger(where);
					break;
				case TASK_GET_SINGER_FEMALE:
					where = "gender = 3";
					list = db.loadAllSinger(limit, where);
					totalSinger = db.countSinger(where);
					break;
				case TASK_GET_SINGER_BAND:
					where = "gender = 1";
					list = db.loadAllSinger(limit, where);
					totalSinger = db.countSinger(where);
					break;
				case TASK_SEARCH_SINGER: {
					// Quotes are doubled so the text stays inside the SQL literal
					String valueSearch = " '" + textSearch.toLowerCase().replace("'", "''") + "%'";
					String alias = StringHelper.convertVnToAscii(valueSearch);
					where = "LOWER(qindex) LIKE " + alias + " OR LOWER(name_alias) LIKE " + alias;
					list = db.loadAllSinger(limit, where);
					totalSinger = db.countSinger(where);
					break;
				}
				default:
					// The default branch loads with no WHERE clause.
					list = db.loadAllSinger(limit, null);
					totalSinger = db.countSinger("has_pic = 1");
					break;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Singer> singers) {
			if (singers != null) {
				listSingers.addAll(singers);

				// The status text shows only when nothing is loaded and getIsFirstTimeOpenApp does
				// not return 1.
				if (listSingers.size() == 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
					tvStatus.setVisibility(View.VISIBLE);
				} else {
					tvStatus.setVisibility(View.GONE);
				}
			} else {
				listSingers.clear();
				tvStatus.setVisibility(View.VISIBLE);
			}

			if (singerViewPagerAdapter != null) {
				singerViewPagerAdapter.notifyDataSetChanged();
				singerViewPagerAdapter.refreshAllFragmet();
			}

			// A fresh load (not a load-more) returns to the first page.
			if (!isLoadmore) {
				viewPager.setCurrentItem(0);
			}
			// Cleared last, after the list and adapter are updated, so the next loadData can start
			// a task.
			isLoading = false;
			super.onPostExecute(singers);
		}

	}

	/**
	 * Hides the soft keyboard from whichever view has focus. It does nothing if no view is
	 * focused.
	 */
	private void hideKeyBoard() {
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

		}
	}
}
