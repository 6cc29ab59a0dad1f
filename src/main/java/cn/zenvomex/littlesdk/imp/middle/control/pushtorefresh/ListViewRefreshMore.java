package cn.zenvomex.littlesdk.imp.middle.control.pushtorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for a refresh when pulled down at the top and for more rows when its last row
 * comes into view. Each ask waits for its complete call before it can happen again.
 */
public class ListViewRefreshMore extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉多少 dp 算刷新
	private static final int PULL_DP = 60;
	private OnRefreshLoadingMoreListener listener;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	// true: 已经没有更多数据, 不再加载
	private boolean noMore = false;
	// 在顶部按下的位置, -1 表示不是在顶部按下
	private float downY = -1;

	public ListViewRefreshMore(Context context) {
		this(context, null);
	}

	public ListViewRefreshMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolling. A listener set later through setOnScrollListener
		// would replace this one.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	// noMore 为 true 时表示数据已全部加载, 之后不再请求更多
	public void onLoadMoreComplete(boolean noMore) {
		loadingMore = false;
		this.noMore = noMore;
	}

	private boolean atTop() {
		// At the top means the list is empty, or the first row is shown with its top not above the
		// padding.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if the finger went down while the list was already at the top.
			downY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// 60 dp in pixels, e.g. 120 px at density 2.0.
			float pull = PULL_DP * getResources().getDisplayMetrics().density;
			// No refresh while one is running or more rows are loading, so refresh and load more
			// never overlap.
			if (downY >= 0 && atTop() && ev.getY() - downY > pull && listener != null && !refreshing && !loadingMore) {
				refreshing = true;
				listener.onRefresh();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// UP falls through to here as well, so every gesture ends with downY reset.
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 看到最后一行就加载更多
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && listener != null
				&& !loadingMore && !refreshing && !noMore) {
			// Set before the call, so the scroll events that follow don't ask again before
			// onLoadMoreComplete.
			loadingMore = true;
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
