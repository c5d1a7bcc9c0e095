/*
 * Wraps a ListView in a FrameLayout and gives it a SectionAdapter that puts a header row before
 * each group of the caller's StickyListHeadersAdapter. The scroll listener calls
 * updateStickyHeader on every scroll. It finds the group at the top, asks the adapter for that
 * group's header view, and shows it as a second child over the list, moved up as the next group's
 * header row comes near. A DataSetObserver on the caller's adapter rebuilds the row table and
 * forces the pinned header to be rebuilt. Click listeners turn list positions back into caller
 * positions and drop group header rows. drawChild can keep the list from drawing under the pinned
 * header.
 */
package com.mt.wbl.android.widget.StickyListHeadersListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * <p>
 * A ListView that shows a header above the first row of each group of a
 * {@link StickyListHeadersAdapter}. The group headers are rows of the list; when sticky, the
 * header of the top group is also pinned at the top while its rows scroll under it.
 * </p>
 * <p>
 * Item click and long-click listeners get the position a plain ListView with the same header
 * views would give: header views count first, then the adapter's rows; group header rows are
 * left out.
 * </p>
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * The first child, added in the constructor; the pinned header is added after it, so
     * FrameLayout draws the header on top.
     */
    private final ListView list;
    private StickyListHeadersAdapter adapter;
    /**
     * Null exactly when adapter is null; setAdapter keeps the two in step.
     */
    private SectionAdapter sectionAdapter;
    /**
     * The caller's listeners; the list's own listeners call them with mapped positions, never with
     * raw list positions.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private boolean areHeadersSticky = true;
    private boolean drawingListUnderStickyHeader = true;

    /**
     * The pinned header, built by the adapter for the group at the top, and that group's first
     * row (-1 when it must be rebuilt).
     */
    private View stickyHeader;
    /**
     * No adapter position is -1, so setting this to -1 makes the next updateStickyHeader call
     * bindStickyHeader even if the top group has not changed.
     */
    private int stickyItem = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The row table is rebuilt before the list is notified, so the list reads the new
            // count; stickyItem is reset so the pinned header is rebound with the new data.
            sectionAdapter.rebuild();
            stickyItem = -1;
            sectionAdapter.notifyDataSetChanged();
            updateStickyHeader();
        }

        /**
         * The rows are rebuilt from the adapter at once, so the list is told they changed rather
         * than that they are gone; it keeps showing its header views and rows.
         */
        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, so the pinned header and its push-up offset
                // follow the list frame by frame.
                updateStickyHeader();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Group header rows map to -1 and are swallowed here, so the caller never sees
                // them.
                int callerPosition = toCallerPosition(position);
                if (callerPosition >= 0 && onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, callerPosition, id);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int callerPosition = toCallerPosition(position);
                // Returns false for a header row or with no listener, so the long press is not
                // consumed.
                return callerPosition >= 0 && onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(parent, view, callerPosition, id);
            }
        });
    }

    /**
     * The ListView that holds the rows. Its positions count the group header rows too.
     */
    public ListView getListView() {
        return list;
    }

    /**
     * Same ListView as getListView.
     */
    public ListView getWrappedList() {
        return list;
    }

    public void addHeaderView(View view) {
        // Header views come before the adapter's rows in both list and caller positions;
        // toCallerPosition passes these positions through unchanged.
        list.addHeaderView(view);
    }

    /**
     * With false, the rows are not drawn behind the pinned header.
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
        // drawChild reads the flag at draw time, so a redraw is needed for the change to show.
        invalidate();
    }

    /**
     * With false, group headers scroll away with their rows.
     */
    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        // Applies the change at once instead of waiting for the next scroll.
        updateStickyHeader();
    }

    /**
     * Builds the header of the first group straight away, so the adapter has a header view even
     * before the list is laid out.
     */
    public void setAdapter(StickyListHeadersAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter's changes must no longer rebuild the new row table.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        stickyItem = -1;
        if (adapter == null) {
            sectionAdapter = null;
            list.setAdapter(null);
        } else {
            // The SectionAdapter constructor reads the adapter field, so the field must be
            // assigned first.
            sectionAdapter = new SectionAdapter();
            adapter.registerDataSetObserver(observer);
            list.setAdapter(sectionAdapter);
        }
        // Before layout the first visible position is 0, so the first group's header is bound; it
        // stays hidden until the list has children.
        updateStickyHeader();
    }

    public StickyListHeadersAdapter getAdapter() {
        return adapter;
    }

    /**
     * The listener gets the caller's position: header views first, then the adapter's rows.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
        // Long presses are only taken when a listener exists.
        list.setLongClickable(listener != null);
    }

    /**
     * Maps a ListView position to the position a plain ListView would give, or -1 for a group
     * header row.
     */
    private int toCallerPosition(int position) {
        // Example: one header view, ids [A,A,B] give rows [~0,0,1,~2,2]. List position 5 is row 4,
        // item 2, caller position 3. List position 2 is row 1, a header row, so -1.
        int headers = list.getHeaderViewsCount();
        if (position < headers || sectionAdapter == null) {
            return position;
        }
        int row = position - headers;
        if (row >= sectionAdapter.getCount()) {
            // A footer view: it follows the adapter's rows.
            return headers + adapter.getCount() + row - sectionAdapter.getCount();
        }
        return sectionAdapter.isHeader(row) ? -1 : headers + sectionAdapter.itemAt(row);
    }

    /**
     * Pins the header of the group at the top once its own header row has scrolled up, and
     * pushes it up as the next group's header row arrives.
     */
    private void updateStickyHeader() {
        // Nothing to pin; stickyHeader may still be null if no group was ever bound.
        if (sectionAdapter == null || sectionAdapter.getCount() == 0) {
            if (stickyHeader != null) {
                stickyHeader.setVisibility(GONE);
            }
            return;
        }
        int first = list.getFirstVisiblePosition();
        int headers = list.getHeaderViewsCount();
        // Clamped so groupStart gets a valid row even while header views or footers are at the
        // top. For example, first 0 with two header views gives -2, which becomes 0, so the first
        // group's header is bound early.
        int row = Math.max(0, Math.min(first - headers, sectionAdapter.getCount() - 1));
        int item = sectionAdapter.groupStart(row);
        // Rebinding only on a group change lets the same header view be reused while its group
        // stays at the top.
        if (item != stickyItem) {
            bindStickyHeader(item);
        }

        // Unclamped this time: a header view or footer at the top (row out of range) hides the
        // pinned header.
        row = first - headers;
        // Hidden while the top row is the group's own header row still fully in place (top >= 0),
        // since the real row shows there; shown once it starts to scroll off.
        boolean show = areHeadersSticky && row >= 0 && row < sectionAdapter.getCount() && list.getChildCount() > 0
                && !(sectionAdapter.isHeader(row) && list.getChildAt(0).getTop() >= 0);
        // stickyHeader is non-null here: item is never -1, so the first call with rows has bound
        // it.
        stickyHeader.setVisibility(show ? VISIBLE : GONE);
        float offset = 0;
        if (show) {
            int height = stickyHeader.getHeight();
            // Child i shows row + i. The first header row below the top sets the offset. Example:
            // a header height of 40 and the next header row's top at 25 give an offset of -15, so
            // the pinned header's bottom meets the incoming row.
            for (int i = 1; i < list.getChildCount(); i++) {
                int next = row + i;
                if (next < sectionAdapter.getCount() && sectionAdapter.isHeader(next)) {
                    offset = Math.min(0, list.getChildAt(i).getTop() - height);
                    break;
                }
            }
        }
        // Also runs when hidden, so a stale offset is reset to 0.
        stickyHeader.setTranslationY(offset);
    }

    private void bindStickyHeader(int item) {
        // Passing the current header as convertView lets the adapter rebind it; it is swapped out
        // only when a different view comes back.
        View header = adapter.getHeaderView(item, stickyHeader, this);
        if (header != stickyHeader) {
            if (stickyHeader != null) {
                removeView(stickyHeader);
            }
            stickyHeader = header;
            // A recycled header may carry list-row params; FrameLayout params are required, so
            // others are replaced with full width and wrapped height.
            ViewGroup.LayoutParams params = header.getLayoutParams();
            if (!(params instanceof LayoutParams)) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addView(header, params);
        }
        stickyItem = item;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != list || drawingListUnderStickyHeader || stickyHeader == null
                || stickyHeader.getVisibility() != VISIBLE) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int save = canvas.save();
        // The clip starts at the header's visible bottom. A bottom of 40 and a translation of -15
        // clip from 25, so more list shows as the header is pushed up.
        canvas.clipRect(0, stickyHeader.getBottom() + stickyHeader.getTranslationY(), getWidth(), getHeight());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return more;
    }

    /**
     * The caller's adapter with a header row before each group. A row holds the adapter position
     * of an item, or its complement (~position) for the header of the group starting there.
     */
    private class SectionAdapter extends BaseAdapter {

        /**
         * Example: ids [A,A,B] give [~0,0,1,~2,2]. ~i is negative for every i >= 0 (~0 is -1), so
         * the sign alone marks header rows.
         */
        private int[] rows = new int[0];

        SectionAdapter() {
            rebuild();
        }

        void rebuild() {
            int count = adapter.getCount();
            // A new group at every item needs 2 * count slots, the most possible; the array is
            // trimmed to size below. An empty adapter gives no rows.
            int[] built = new int[count * 2];
            int size = 0;
            for (int i = 0; i < count; i++) {
                // Only neighbours are compared, so equal ids that are not adjacent get separate
                // headers.
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    built[size++] = ~i;
                }
                built[size++] = i;
            }
            rows = new int[size];
            System.arraycopy(built, 0, rows, 0, size);
        }

        boolean isHeader(int row) {
            return rows[row] < 0;
        }

        int itemAt(int row) {
            // A header row maps to the first item of its group.
            return rows[row] < 0 ? ~rows[row] : rows[row];
        }

        /**
         * The first adapter position of the group that row belongs to.
         */
        int groupStart(int row) {
            // Walks back to the nearest header row. A non-empty table always starts with ~0, so
            // any row from 0 up finds one.
            for (int r = row; r >= 0; r--) {
                if (rows[r] < 0) {
                    return ~rows[r];
                }
            }
            return 0;
        }

        @Override
        public int getCount() {
            return rows.length;
        }

        @Override
        public Object getItem(int row) {
            return isHeader(row) ? null : adapter.getItem(rows[row]);
        }

        @Override
        public long getItemId(int row) {
            // Header rows take their id from getHeaderId, items from getItemId.
            return isHeader(row) ? adapter.getHeaderId(~rows[row]) : adapter.getItemId(rows[row]);
        }

        @Override
        public int getViewTypeCount() {
            // The caller's types are 0 to n-1, so header rows take type n. Example: 2 caller types
            // make headers type 2 of 3.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int row) {
            return isHeader(row) ? adapter.getViewTypeCount() : adapter.getItemViewType(rows[row]);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header rows are never enabled, so they can't be clicked or selected.
            return false;
        }

        @Override
        public boolean isEnabled(int row) {
            return !isHeader(row) && adapter.isEnabled(rows[row]);
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            if (isHeader(row)) {
                // Header rows have their own view type, so convertView here was a header row
                // before.
                return adapter.getHeaderView(~rows[row], convertView, parent);
            }
            return adapter.getView(rows[row], convertView, parent);
        }
    }
}
