/*
 * Adds load-more behaviour on top of SwipeRefreshLayout's pull-to-refresh for a ListView that is
 * its first child. dispatchTouchEvent records where a drag starts and moves. A load fires when the
 * list shows its last item, no load is running, and the finger has moved up at least the touch
 * slop. This check runs both on finger release and on every scroll callback. triggerLoad adds a
 * footer and calls the listener, and the caller must call setLoading(false) when done to remove
 * the footer and allow the next load.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mt.wbl.android.R;

/**
 * 下拉刷新和上拉加载的布局
 * 
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private ListView mListView;
	private OnLoadListener loadListener;

	private boolean isLoading = false;
	private View footerView;
	private int startY;// 手指按下的位置
	private int currentY;// 滑动过程中的位置
	private int mTouchSlop;// 系统认为可以触发滑动事件的最小距离，大于这个距离就是滑动。

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		footerView = LayoutInflater.from(context).inflate(
				R.layout.layout_footer, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Children are not attached when the constructor runs, so the list is looked up after
		// layout. The lookup is retried on each layout until a ListView is found.
		if (mListView == null) {
			findListView();
		}
	}

	private void findListView() {
		int childCount = getChildCount();
		if (childCount > 0) {
			View childView = getChildAt(0);
			if (childView instanceof ListView) {
				mListView = (ListView) childView;
				// The layout registers itself as the list's scroll listener. This replaces any
				// scroll listener set on the list before this call.
				mListView.setOnScrollListener(this);
				Log.d("View", "### 找到listview");
			}
		}
	}

	// 记录手指按下和滑动过程的位置，抬起时判断是否加载更多
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			currentY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (isLoadMoreTriggered()) {
				triggerLoad();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 是否要触发加载事件 1、判断mListView是不是已经滚动到底部 2、判断是否正在加载 3、判断手指按下的距离是否足够(判断是否大于TouchSlop)
	 */
	private boolean isLoadMoreTriggered() {
		return isAtListBottom() && !isLoading && isPullDistanceEnough();
	}

	/**
	 * 是否已经到达底部
	 * 
	 * @return 最后一项就是底部
	 */
	private boolean isAtListBottom() {
		if (mListView == null || mListView.getAdapter() == null)
			return false;
		// The list is at the bottom when its last visible position is the adapter's last index.
		// For example, with 20 rows, the last visible position must be 19.
		return mListView.getLastVisiblePosition() == mListView.getAdapter()
				.getCount() - 1;
	}

	/**
	 * 滑动距离是否足够 (滑动到底部的条件)
	 */
	private boolean isPullDistanceEnough() {
		// Raw Y shrinks as the finger moves up. A press at 800 that moves to 760 gives 40, which
		// passes for a slop of 16.
		return startY - currentY >= mTouchSlop;
	}

	/**
	 * 触发加载事件，加载更多
	 */
	private void triggerLoad() {
		if (loadListener != null) {
			// The loading flag is set before the listener runs so that scroll callbacks during the
			// load fail the check and do not start a second load.
			setLoading(true);
			loadListener.onLoad();
		}
	}

	/**
	 * 设置是否在加载的状态
	 * 
	 * @param loading
	 *            如果为正在加载，就在底部加入一个footerview
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (isLoading) {
			mListView.addFooterView(footerView);
		} else {
			mListView.removeFooterView(footerView);
			// The stored positions are reset so that the distance of the finished gesture cannot
			// trigger again.
			startY = 0;
			currentY = 0;
		}
	}

	/**
	 * 设置加载事件
	 */
	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	/**
	 * 加载更多事件监听器
	 * 
	 */
	public interface OnLoadListener {
		void onLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Checking on scroll lets a fling that reaches the bottom start a load, using the distance
		// recorded from the last touch.
		if (isLoadMoreTriggered()) {
			triggerLoad();
		}
	}

}
