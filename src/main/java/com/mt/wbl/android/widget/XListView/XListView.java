/*
 * Adds pull-to-refresh and load-more to a ListView by owning one header row and one footer row
 * whose TextViews it resizes and relabels. Finger moves reach onTouchEvent, which grows the header
 * and, on release past headerTriggerHeight, calls startRefresh(); going idle at the list end and
 * tapping the footer both call startLoadMore(). The refreshing and loadingMore flags are shared by
 * every path and stay set until the caller's stopRefresh() or stopLoadMore(), which is what blocks
 * repeated listener calls. The view is its own scroll listener and forwards each scroll event to
 * the listener given to setOnScrollListener().
 */
package com.mt.wbl.android.widget.XListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (always adapter position 0) and a load-more footer
 * (after the last item). Pulling the list down past the header height, or calling
 * {@link #startRefresh()}, calls {@link IXListViewListener#onRefresh()}; tapping the footer,
 * scrolling to the end, or calling {@link #startLoadMore()} calls
 * {@link IXListViewListener#onLoadMore()}. Each works only while enabled, and only once until
 * {@link #stopRefresh()} / {@link #stopLoadMore()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Receives the refresh and load-more requests. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header grows by half the finger travel, so a 60 px drag down adds 30 px.
     */
    private static final float DRAG_RATE = 0.5f;

    private IXListViewListener listener;
    private OnScrollListener userScrollListener;
    private TextView headerText;
    private TextView footerText;
    private int headerTriggerHeight;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no finger position is known yet; it is reset by every event other than down and
     * move.
     */
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The header height that triggers a refresh, also used as the footer height; 50 dp is 100
        // px at density 2.
        headerTriggerHeight = dp(context, 50);

        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.GRAY);
        headerText.setText("下拉刷新");
        // The header row is always in the list; it appears and disappears only through changes to
        // this height, which starts at 0 px.
        header.addView(headerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Passing false keeps the row from being selectable or clickable as a list item.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.GRAY);
        footerText.setText("查看更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerTriggerHeight));
        addFooterView(footer, null, false);
        // The footer text starts hidden even though load-more starts enabled; only
        // setPullLoadEnable(true) shows it.
        footerText.setVisibility(View.GONE);

        // Registers on super so that the override below cannot replace it; the caller's listener
        // is kept apart and forwarded to.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Enables or disables pull-to-refresh; disabling hides the header. */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /** Enables or disables load-more; the footer is shown only while enabled. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            // Clears an in-progress load so that, once re-enabled, startLoadMore() can run again.
            loadingMore = false;
        }
        footerText.setText("查看更多");
    }

    /** Starts a refresh as if the user had pulled the list down. */
    public void startRefresh() {
        if (!pullRefreshEnable || refreshing) {
            return;
        }
        // Set before the listener runs, so a startRefresh() made from inside onRefresh() returns
        // early.
        refreshing = true;
        headerText.setText("正在刷新...");
        // Opens the header to exactly the trigger height, whatever height the drag reached.
        setHeaderHeight(headerTriggerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Starts loading more as if the user had tapped the footer. */
    public void startLoadMore() {
        if (!pullLoadEnable || loadingMore) {
            return;
        }
        loadingMore = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** Ends a refresh and hides the header. */
    public void stopRefresh() {
        refreshing = false;
        headerText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    /** Ends a load-more. */
    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText("查看更多");
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getAdapter() returns the list's wrapped adapter, whose count includes the header and
        // footer rows. With 10 items the count is 12, so the check passes when position 11, the
        // footer row, is on screen.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1) {
            startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no known down position starts from itself, giving dy 0 instead of a
                // jump.
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A dy above 0 opens the header, and once the header is open, upward moves shrink
                // it back.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (dy > 0 || headerText.getHeight() > 0)) {
                    // Clamped at 0: from 20 px, a 60 px upward drag gives max(0, 20 - 30) = 0.
                    int height = Math.max(0, headerText.getLayoutParams().height
                            + (int) (dy * DRAG_RATE));
                    setHeaderHeight(height);
                    headerText.setText(height >= headerTriggerHeight ? "松开刷新" : "下拉刷新");
                    if (height > 0) {
                        // Consuming the move while the header is open keeps the list from
                        // scrolling under the finger.
                        return true;
                    }
                }
                break;
            // Up, cancel and every other action end the gesture: the header either starts a
            // refresh or collapses, and it is left as it is while a refresh runs.
            default:
                lastY = -1;
                if (!refreshing) {
                    if (pullRefreshEnable && headerText.getLayoutParams().height
                            >= headerTriggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        // Edits the params headerText was added with and sets them back, which requests the layout
        // that applies the new height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        lp.height = height;
        headerText.setLayoutParams(lp);
    }

    private static int dp(Context context, int value) {
        // applyDimension's float result is truncated, so 50 dp at density 1.5 is 75 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
