/*
 * List that shows a loading footer and asks a listener for more rows once a user-driven scroll
 * reaches the end, forwarding scroll events to any listener a caller sets. init builds the footer
 * and adds it before any adapter can be set, then registers this view as its own scroll listener.
 * onLoadMore shows the footer and sets isLoading; onLoadMoreComplete clears the flag and hides the
 * footer, so each load must end with that call. setEnded(true) stops further requests without
 * hiding the footer itself.
 */
package vn.os.remotehd.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.os.remotehd.v2.R;
import vn.os.remotehd.v2.sm.libs.XLog;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = EndlessListView.class.getSimpleName();
	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener onScrollListener;
	private RelativeLayout footerView;
	private LayoutInflater inflater;
	private boolean ended;
	private boolean isLoading = false;
	private int currentScrollState;
	private ProgressBar progressBarLoading;

	public EndlessListView(Context context) {
		super(context);
		init(context);
	}

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against this list without attaching, so the footer gets list layout params; it
		// is added below.
		footerView = (RelativeLayout) inflater.inflate(R.layout.listitem_load_more, this, false);
		progressBarLoading = (ProgressBar) footerView.findViewById(R.id.listitem_load_more_progressbar);
		addFooterView(footerView);
		// No divider is drawn above the footer row.
		setFooterDividersEnabled(false);

		super.setOnScrollListener(this);
	}

	public void showProgressBar(boolean visible) {
		// Changes only the spinner; footer visibility is set separately by showViews.
		progressBarLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (onLoadMoreListener != null) {
			if (!ended) {
				// Everything already fits on screen: hide the footer instead of loading more
				if (visibleItemCount == totalItemCount) {
					// While a load runs, fall through so the footer stays shown.
					if (!isLoading) {
						showViews(false);
						return;
					}
				}
				// totalItemCount counts the footer row too, so with first 10, visible 5, total 15
				// the footer is in view and 15 >= 15 asks for more.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// currentScrollState starts at SCROLL_STATE_IDLE (0), so onScroll calls caused by
				// layout alone start no load.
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

	public void onLoadMoreComplete() {
		isLoading = false;
		showViews(false);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden footer takes no space at the end of the list.
	 */
	private void showViews(boolean visible) {
		if (visible) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	public boolean isEnded() {
		return ended;
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

}
