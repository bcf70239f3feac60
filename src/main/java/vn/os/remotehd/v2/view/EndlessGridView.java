/*
 * Grid that asks a listener for more items once a user-driven scroll brings the last cells into
 * view, while still passing scroll events on to any listener a caller sets. It registers itself as
 * the real scroll listener and keeps the caller's listener aside. The scroll state recorded by
 * onScrollStateChanged gates onScroll, isLoading blocks repeat requests from onLoadMore until
 * onLoadMoreComplete, and setEnded(true) stops all further requests.
 */
package vn.os.remotehd.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import vn.os.remotehd.v2.sm.libs.XLog;

public class EndlessGridView extends GridView implements AbsListView.OnScrollListener {

	private static final String TAG = EndlessGridView.class.getSimpleName();
	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener onScrollListener;
	private boolean ended;
	private boolean isLoading = false;
	private int currentScrollState;
	private ProgressBar progressBarLoading;

	public EndlessGridView(Context context) {
		super(context);
		init(context);
	}

	public EndlessGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EndlessGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The superclass method is called because the override below only stores the caller's
		// listener; load-more depends on this view staying registered.
		super.setOnScrollListener(this);
	}

	public void showProgressBar(boolean visible) {
		// A grid has no footer for a progress bar (see showViews), so progressBarLoading is unset
		// and there is nothing to show or hide.
		if (progressBarLoading != null) {
			progressBarLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored for forwarding, so this view stays the registered listener.
		onScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		if (onLoadMoreListener != null) {
			if (!ended) {
				// Example: first 8, visible 4, total 12 gives 12 >= 12, so the end is on screen.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// currentScrollState starts at 0, which is SCROLL_STATE_IDLE, so onScroll calls
				// before any user scroll start no load.
				if (!isLoading && loadMore && currentScrollState != SCROLL_STATE_IDLE) {
					onLoadMore();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onLoadMore() {
		XLog.d(TAG, "onLoadMore");
		showViews(true);
		isLoading = true;
		if (onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Callers must call this after every load, else isLoading stays true and no more loads are
	 * requested.
	 */
	public void onLoadMoreComplete() {
		isLoading = false;
		showViews(false);
	}

	public boolean isEnded() {
		return ended;
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
	}

	private void showViews(boolean visible) {
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
