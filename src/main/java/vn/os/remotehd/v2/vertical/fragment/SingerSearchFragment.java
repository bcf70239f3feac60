/*
 * Shows the singers that match a typed search as a paged grid, with a status line when nothing
 * matches. search() cancels a running load, stores the text, clears the list, total and offset,
 * and starts a LoadingTask; the grid's load-more callback starts further tasks from the current
 * offset. Each task pauses briefly, then queries 50 rows and a total count off the main thread.
 * onPostExecute appends them to listSingers, which the SingerAdapter wraps, and sets the end state
 * and the status text. Singer clicks go to MainActivity.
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
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.MainActivity;
import vn.os.remotehd.v2.model.Singer;
import vn.os.remotehd.v2.sm.libs.StringHelper;
import vn.os.remotehd.v2.vertical.adapter.SingerAdapter;
import vn.os.remotehd.v2.view.EndlessGridView;

public class SingerSearchFragment extends Fragment implements EndlessGridView.OnLoadMoreListener,
		SingerAdapter.OnSingerClickListener {
	private static final int TASK_GET_SINGER_ALL = 1;
	private static final int TASK_GET_SINGER_MALE = 2;
	private static final int TASK_GET_SINGER_FEMALE = 3;
	private static final int TASK_GET_SINGER_BAND = 4;
	private static final int TASK_SEARCH_SINGER = 5;
	private Context mContext;
	private EndlessGridView listViewSinger;
	private ArrayList<Singer> listSingers;
	private SingerAdapter singerAdapter;
	/**
	 * Set to TASK_SEARCH_SINGER by the constructor and again by search(); the other codes select a
	 * gender condition or no condition.
	 */
	private int currentTask;
	LoadingTask loadingTask;
	/**
	 * The search branch of doInBackground calls toUpperCase on this, so it needs a value before a
	 * search load runs.
	 */
	private String textSearch;
	private TextView tvStatus;

	public void setTextSearch(String search) {
		this.textSearch = search;
	}

	/**
	 * tvStatus exists only after onCreateView has run setFind.
	 */
	public void setTextStatus(String text) {
		tvStatus.setText(text);
		tvStatus.setVisibility(View.VISIBLE);
	}

	public void setTextStatusInVi() {
		tvStatus.setVisibility(View.GONE);
	}

	public SingerSearchFragment() {
		currentTask = TASK_SEARCH_SINGER;
		listSingers = new ArrayList<Singer>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.frag_singer_vertical, null);
		setFind(view);
		setControl();
		// The first page loads as soon as the view is built, using the currentTask and textSearch
		// values held at that moment.
		onLoadMore();
		return view;
	}

	private void setFind(View v) {
		tvStatus = (TextView) v.findViewById(R.id.tv_status);
		listViewSinger = (EndlessGridView) v.findViewById(R.id.gridview);
		singerAdapter = new SingerAdapter(getActivity(), listSingers);
		singerAdapter.setOnSingerClickListener(this);
		listViewSinger.setAdapter(singerAdapter);
		// Hides the keyboard of the focused view and returns false, so the grid still handles the
		// touch.
		listViewSinger.setOnTouchListener(new View.OnTouchListener() {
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
		listViewSinger.setOnLoadMoreListener(this);
	}

	@Override
	public void onLoadMore() {
		// Starts a new task without cancelling the previous one; cancelling happens in search(),
		// before paging is reset.
		loadingTask = new LoadingTask();
		loadingTask.execute(null, null, null);
	}

	@Override
	public void OnSingerClick(Singer singer) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).onClickSinger(singer);
		}
	}

	class LoadingTask extends AsyncTask<Void, Void, ArrayList<Singer>> {

		@Override
		protected ArrayList<Singer> doInBackground(Void... params) {
			try {
				// A task cancelled during this 100 ms pause returns null without querying.
				// cancel(true) interrupts the sleep, the exception is ignored, and the isCancelled
				// check below catches the cancellation.
				Thread.sleep(100);
			} catch (InterruptedException e) {

			}
			if (this.isCancelled()) {
				return null;
			}

			if (getActivity() == null) {
				return null;
			}

			DbConnectionSongBook dbConnectionSongBook = new DbConnectionSongBook(
					getActivity());
			ArrayList<Singer> listLoadMore = new ArrayList<Singer>();
			String limitString = offSetSinger + "," + "50";
			String where;
			switch (currentTask) {
			case TASK_SEARCH_SINGER:
				// The text is upper-cased and its quotes doubled, so "o'ne" becomes " 'O''NE'",
				// and both BETWEEN bounds stay valid SQL literals.
				String search = StringHelper.convertVnToAscii(" '" + textSearch.toUpperCase().replace("'", "''") + "'");
				// prefix match: values from the search text up to the search text followed by '~'
				where = "( (qindex BETWEEN " + search + " AND " + search + " || '~~~~~~~~~~')  OR (name_alias BETWEEN " + search + " AND " + search + " || '~~~~~~~~~~') )";
				listLoadMore = dbConnectionSongBook.loadAllSinger(limitString,
						where);
				// The count uses the same condition as the page, so the end check in onPostExecute
				// compares matching figures.
				totalSinger = dbConnectionSongBook.countSinger(where);
				break;

			case TASK_GET_SINGER_ALL:
				listLoadMore = dbConnectionSongBook.loadAllSinger(limitString,
						null);
				totalSinger = dbConnectionSongBook.countSinger(null);
				break;

			case TASK_GET_SINGER_MALE:
				listLoadMore = dbConnectionSongBook.loadAllSinger(limitString,
						"gender = 2");
				totalSinger = dbConnectionSongBook.countSinger("gender = 2");
				break;

			case TASK_GET_SINGER_FEMALE:
				listLoadMore = dbConnectionSongBook.loadAllSinger(limitString,
						"gender = 3");
				totalSinger = dbConnectionSongBook.countSinger("gender = 3");
				break;

			case TASK_GET_SINGER_BAND:
				listLoadMore = dbConnectionSongBook.loadAllSinger(limitString,
						"gender = 1");
				totalSinger = dbConnectionSongBook.countSinger("gender = 1");
				break;

			default:
				listLoadMore = dbConnectionSongBook.loadAllSinger(limitString,
						null);
				totalSinger = dbConnectionSongBook.countSinger(null);
				break;
			}

			return listLoadMore;
		}

		@Override
		protected void onPostExecute(ArrayList<Singer> result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				return;
			}

			if (isAdded()) {
				if (getActivity() == null) {
					return;
				}
				// A null result, from a cancelled task or a missing activity, leaves the list and
				// the offset unchanged.
				if (result != null && result.size() >= 0) {
					offSetSinger += result.size();
					listSingers.addAll(result);
					if (listViewSinger != null) {
						// The grid stops asking for more when nothing was found or the list
						// already holds totalSinger rows.
						listViewSinger.setEnded(listSingers == null
								|| listSingers.size() == 0
								|| listSingers.size() == totalSinger);
						listViewSinger.onLoadMoreComplete();
						if (singerAdapter != null) {
							singerAdapter.notifyDataSetChanged();
							// An empty list after the load shows the no-singer message, and any
							// rows hide the status line.
							if (listSingers.size() > 0) {
								setTextStatusInVi();
							} else {
								setTextStatus(getString(R.string.search_no_singer));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only a running task is cancelled. The new load then starts from offset 0 with the new text,
	 * and no rows from the old search remain.
	 */
	public void search(String text) {
		if (loadingTask != null
				&& loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadingTask.cancel(true);
		}

		setTextSearch(text);
		currentTask = TASK_SEARCH_SINGER;
		listSingers.clear();
		totalSinger = 0;
		offSetSinger = 0;
		onLoadMore();
	}

	/**
	 * Shared by the task's two halves: doInBackground writes totalSinger, and onPostExecute
	 * advances offSetSinger by each page.
	 */
	int totalSinger = 0;
	int offSetSinger = 0;

}
