/*
 * Shows a paged grid of singers read from the song book database, filtered by the type last passed
 * to setChangeSinger. Each load runs a LoadingTask. It reads 50 rows from offSetSinger, plus a
 * total count, on a background thread. onPostExecute then appends the rows to listSingers, which
 * the SingerAdapter wraps, advances the offset and marks the grid ended once every counted row is
 * in. reloadData, setChangeSinger and a ReloadDataEvent, delivered only between onStart and
 * onStop, clear the list and offset before loading again. Touching or scrolling the grid hides the
 * keyboard, and clicks go to MainActivity.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.event.ReloadDataEvent;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.sm.libs.StringHelper;
import vn.os.remotehd.v2.vertical.adapter.SingerAdapter;
import vn.os.remotehd.v2.view.EndlessGridView;

public class SingerFragment extends Fragment implements EndlessGridView.OnLoadMoreListener,
		SingerAdapter.OnSingerClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "SingerFragment";
	/**
	 * Filter codes read by the switch in LoadingTask. setChangeSinger stores one in
	 * currentFilterType, and any other value, including the initial 0, takes the default branch.
	 */
	private static final int TASK_GET_SINGER_ALL = 1;
	private static final int TASK_GET_SINGER_MALE = 2;
	private static final int TASK_GET_SINGER_FEMALE = 3;
	private static final int TASK_GET_SINGER_BAND = 4;
	private static final int TASK_SEARCH_SINGER = 5;
	private EndlessGridView listViewSinger;
	private ArrayList<Singer> listSingers;
	private SingerAdapter singerAdapter;
	private LoadingTask loadingTask;
	private String textSearch;
	private int currentFilterType;
	/**
	 * Last state reported by onScrollStateChanged; onScroll reads it to decide whether to hide the
	 * keyboard.
	 */
	private int scrollState;
	
	// event to reload the singer list
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onReloadDataEvent(ReloadDataEvent event) {
			reloadData();
		}
		
	public SingerFragment() {
		listSingers = new ArrayList<Singer>();
	}

	/**
	 * Redraws the rows already in listSingers without querying again.
	 */
	protected void onConnected() {
		if (singerAdapter != null) {
			singerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps currentFilterType and restarts from the first page. The list, total and offset are
	 * zeroed and the adapter notified before onLoadMore, so the grid shows empty until the new
	 * page arrives, and that page starts at offset 0.
	 */
	protected void reloadData() {
		totalSinger = 0;
		listSingers.clear();
		if (singerAdapter != null) singerAdapter.notifyDataSetChanged();
		offSetSinger = 0;
		onLoadMore();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.frag_singer_vertical, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setFind(view);
		setControl();
	}

	private void setFind(View v) {
		listViewSinger = (EndlessGridView) v.findViewById(R.id.gridview);
		// Returns false so the grid still receives the touch for scrolling and clicks; the
		// listener only hides the keyboard of the focused view.
		listViewSinger.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getActivity() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getActivity().getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(
								getActivity().getCurrentFocus()
										.getWindowToken(), 0);
					}
				}
				return false;
			}
		});
	}

	private void setControl() {
		// The adapter is given listSingers itself, so rows that LoadingTask appends show up after
		// notifyDataSetChanged.
		singerAdapter = new SingerAdapter(getActivity(), listSingers);
		singerAdapter.setOnSingerClickListener(this);
		listViewSinger.setAdapter(singerAdapter);
		listViewSinger.setOnScrollListener(this);
		listViewSinger.setOnLoadMoreListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When rows are already loaded, the grid is redrawn and moved to the top; setSelection is
		// posted so it runs after the pending layout. With no rows, the first page is requested
		// instead.
		if (listSingers != null && listSingers.size() > 0) {
			if (singerAdapter != null) {
				singerAdapter.notifyDataSetChanged();
				listViewSinger.post(new Runnable() {
					@Override
					public void run() {
						listViewSinger.setSelection(0);
					}
				});
			}
		} else {
			onLoadMore();
		}
	}

	/**
	 * currentFilterType is set before onLoadMore so that the new task's switch reads the new
	 * filter, and paging restarts at offset 0.
	 */
	public void setChangeSinger(int filterType) {
		currentFilterType = filterType;
		totalSinger = 0;
		listSingers.clear();
		if (singerAdapter != null) singerAdapter.notifyDataSetChanged();
		offSetSinger = 0;
		onLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Only a running task is cancelled. A cancelled load never reaches onPostExecute, so its
		// page is not appended to listSingers.
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
			loadingTask = null;
		}

		loadingTask = new LoadingTask();
		loadingTask.execute(null, null, null);
	}

	@Override
	public void OnSingerClick(Singer singer) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).onClickSinger(singer);
		}
	}

	/**
	 * One page load: doInBackground fills loaded off the main thread, and onPostExecute applies it
	 * to the list and grid on the main thread.
	 */
	class LoadingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts empty, so onPostExecute appends nothing and leaves the offset unchanged when
		 * doInBackground found no activity.
		 */
		private ArrayList<Singer> loaded = new ArrayList<Singer>();

		@Override
		protected Void doInBackground(Void... params) {
			if (getActivity() != null) {
				ArrayList<Singer> listLoadMore = new ArrayList<Singer>();
				DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(
						getActivity());
				// Offset and page size joined into one string. After two full pages, for example,
				// offSetSinger is 100 and this reads "100,50".
				String limitString = offSetSinger + "," + "50";
				switch (currentFilterType) {
				case TASK_GET_SINGER_ALL:
					// The total counts the same singers the list shows; the end check in
					// onPostExecute compares against it.
					listLoadMore = dbConnectionSongBook.loadAllSinger(
							limitString, "location_id = 84");
					totalSinger = dbConnectionSongBook.countSinger("location_id = 84");

					break;

				case TASK_GET_SINGER_MALE:
					listLoadMore = dbConnectionSongBook.loadAllSinger(
							limitString, "gender = 2");
					totalSinger = dbConnectionSongBook.countSinger("gender = 2");
					break;

				case TASK_GET_SINGER_FEMALE:
					listLoadMore = dbConnectionSongBook.loadAllSinger(
							limitString, "gender = 3");
					totalSinger = dbConnectionSongBook.countSinger("gender = 3");
					break;

				case TASK_GET_SINGER_BAND:
					listLoadMore = dbConnectionSongBook.loadAllSinger(
							limitString, "gender = 1");
					totalSinger = dbConnectionSongBook.countSinger("gender = 1");
					break;

				case TASK_SEARCH_SINGER:
					// Quotes are doubled so the text stays inside the SQL literal, and % makes it
					// a prefix match. The text "O'Ne" becomes " 'o''ne%'", and then
					// convertVnToAscii is applied to the whole literal.
					String search = StringHelper
							.convertVnToAscii(" '" + textSearch.toLowerCase().replace("'", "''")
									+ "%'");
					// Either column may match, and the same condition goes to countSinger so the
					// end check in onPostExecute agrees with the pages.
					String where = "LOWER(qindex) LIKE " + search
							+ " OR LOWER(name_alias) LIKE " + search;
					listLoadMore = dbConnectionSongBook.loadAllSinger(
							limitString, where);
					totalSinger = dbConnectionSongBook.countSinger(where);
					break;

				default:
					// loadAllSinger without a condition lists the singers with a picture.
					listLoadMore = dbConnectionSongBook.loadAllSinger(
							limitString, null);
					totalSinger = dbConnectionSongBook.countSinger("has_pic = 1");
					break;
				}

				// The page is added to the list the adapter shows on the main thread, in
				// onPostExecute.
				loaded = listLoadMore;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Offset and list grow by the same page, before the isAdded check, so offSetSinger
			// stays equal to listSingers.size() between resets.
			offSetSinger += loaded.size();
			listSingers.addAll(loaded);
			if (isAdded()) {
				// The adapter is built here only when setControl has not created one yet, so the
				// rows just loaded still get displayed.
				if (listViewSinger != null && singerAdapter == null
						&& listSingers != null && getActivity() != null) {
					singerAdapter = new SingerAdapter(getActivity(),
							listSingers);
					singerAdapter.setOnSingerClickListener(SingerFragment.this);
					listViewSinger.setAdapter(singerAdapter);
				}

				if (listViewSinger != null) {
					// The grid counts as ended when nothing is loaded or every counted singer is
					// in. With a total of 120, pages of 50, 50 and 20 reach 120 and stop further
					// loads.
					listViewSinger.setEnded(listSingers == null
							|| listSingers.size() == 0
							|| listSingers.size() == totalSinger);
					listViewSinger.onLoadMoreComplete();

					if (singerAdapter != null) {
						singerAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// During a touch scroll or a fling, the keyboard is hidden.
		if (this.scrollState == SCROLL_STATE_TOUCH_SCROLL || this.scrollState == SCROLL_STATE_FLING) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getView() != null) {
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollStatus) {
		this.scrollState = scrollStatus;
	}
	
	
	/************** AUTORUN *************/
	Random random = new Random();
	/**
	 * rand is 0, 1 or 2, so scrolling is twice as likely as a click. 0 opens a random loaded
	 * singer. 1 and 2 smooth-scroll to an index below the grid's current child count.
	 */
	public void autorun() {
		int rand = random.nextInt(3); // 0->1->2
		switch (rand) {
		case 0:
			if (listSingers.size() > 0) {
				OnSingerClick(listSingers.get(random.nextInt(listSingers.size())));
			}
			break;

		case 1:
		case 2:
			if (listViewSinger != null) {
				int count = listViewSinger.getChildCount();
				if (count > 0) {
					listViewSinger.smoothScrollToPosition(random.nextInt(count));
				}
			}
			break;
		}
	}
	
	/**
	 * offSetSinger counts the rows appended since the last reset and is where the next page
	 * starts. totalSinger is written by doInBackground off the main thread and read in
	 * onPostExecute.
	 */
	int totalSinger = 0;
	int offSetSinger = 0;
	
	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the unregister in onStop, so ReloadDataEvent reaches the fragment only while
		// it is started.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}
