/*
 * Draws adapter text rows centred on currentItem, shifted by scrollOffset during a drag, plus two
 * lines and gradient shadows. A move past touchSlop starts a drag. scrollBy adds the pixels to
 * scrollOffset and steps currentItem through moveBy each time the offset passes half an item, so
 * listeners fire during the drag. On release the offset snaps to 0; a tap without a drag jumps by
 * the number of rows between the touch and the centre. setCurrentItem is the one place that clamps
 * or wraps the index and calls listeners.
 */
package com.mt.wbl.android.widget.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.mt.wbl.android.widget.WheelView.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 滚轮选择器: a vertical wheel of text items drawn in code. The current item sits in the middle
 * between two lines, in bold and full colour; the others fade towards the edges, under a
 * shadow. Dragging scrolls it item by item; a tap above or below the middle moves to the
 * tapped item.
 * </p>
 */
public class WheelView extends View {

    /**
     * Sets the measured height; onDraw draws one more row on each side, so rows sliding in during
     * a drag are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Item height as a multiple of the text size.
     */
    private static final float ITEM_HEIGHT_FACTOR = 2.2f;

    private BaseWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /**
     * Copied before each notification, so a listener may add listeners while being called.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    /**
     * ARGB colours, by default white fading from mostly opaque at the edges to transparent next to
     * the current item.
     */
    private int shadowStartColor = 0xCCFFFFFF;
    private int shadowMiddleColor = 0x66FFFFFF;
    private int shadowEndColor = 0x00FFFFFF;
    /**
     * Cached; set to null on a size or colour change and rebuilt in onDraw, because their end
     * points depend on the height.
     */
    private Shader topShadow;
    private Shader bottomShadow;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();

    private final int touchSlop;
    /**
     * How far the items are drawn below their resting place while dragging, in pixels; it stays
     * within half an item, because the current item changes when it passes that.
     */
    private float scrollOffset;
    /**
     * downY is where the gesture began, for the slop test; lastY is the last position handled, for
     * the scrollBy delta.
     */
    private float downY;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the items. The current item is kept if the new adapter has it, otherwise it becomes the
     * last item, without calling the listeners.
     */
    public void setViewAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Example: current 7 and a new count of 5 give 4; an empty adapter gives 0.
        currentItem = count == 0 ? 0 : Math.min(currentItem, count - 1);
        scrollOffset = 0;
        // A new layout pass is needed, since the width depends on the item texts and the height on
        // the text size.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and calls the changing listeners if it changed. A cyclic wheel
     * wraps an index out of range, any other wheel clamps it.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo also wraps negatives: count 12 turns -1 into 11 and 13 into 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Always reset here; moveBy puts the drag offset back.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        // Redraws even when the index is unchanged, because the offset may have been reset.
        invalidate();
    }

    /**
     * Adds a listener for changes of the current item; a listener already added is not added
     * twice.
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        // contains uses equals, so a listener equal to one already added is skipped too.
        if (listener != null && !changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    /**
     * A cyclic wheel goes round: the first item follows the last.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Cyclic mode changes which rows are drawn at the ends.
        invalidate();
    }

    /**
     * @param resId a drawable or colour resource drawn behind the items
     */
    public void setWheelBackground(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * Colours of the shadow over the top and bottom items: start at the edge, middle halfway, end
     * next to the current item. All three 0 draws no shadow.
     */
    public void setShadowColor(int start, int middle, int end) {
        shadowStartColor = start;
        shadowMiddleColor = middle;
        shadowEndColor = end;
        // The shaders are rebuilt with the new colours on the next draw.
        topShadow = null;
        bottomShadow = null;
        invalidate();
    }

    /**
     * Same as {@link #setShadowColor(int, int, int)}.
     */
    public void setShadowColors(int start, int middle, int end) {
        setShadowColor(start, middle, end);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getTextSizePx() {
        // The size is in sp.
        int sp = adapter == null ? BaseWheelAdapter.DEFAULT_TEXT_SIZE : adapter.getTextSize();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private int getItemHeight() {
        // At least 1 px, so the divisions by item height in onDraw and onTouchEvent never divide
        // by zero.
        return Math.max(1, (int) (getTextSizePx() * ITEM_HEIGHT_FACTOR));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureText uses the paint's size, so it is set before measuring.
        textPaint.setTextSize(getTextSizePx());
        float width = 0;
        // Measures every item's text, so the width fits the widest one.
        for (int i = 0; i < getItemsCount(); i++) {
            String text = adapter.getItemText(i);
            if (text != null) {
                width = Math.max(width, textPaint.measureText(text));
            }
        }
        float density = getResources().getDisplayMetrics().density;
        // Adds 8dp on each side, then takes at least the adapter's item width in dp.
        width += 2 * 8 * density;
        if (adapter != null) {
            width = Math.max(width, adapter.getItemWidth() * density);
        }
        // Exactly VISIBLE_ITEMS rows plus padding; resolveSize honours an exact or at-most height
        // from the parent.
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both shaders span to the padded edges, so a new height needs new ones.
        topShadow = null;
        bottomShadow = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int width = getWidth();
        int itemHeight = getItemHeight();
        // The middle of the padded area; the current row is centred on it.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int color = adapter.getTextColor();
        // The top byte of the adapter colour; setColor is called before setAlpha because setAlpha
        // replaces that byte.
        int alpha = color >>> 24;

        canvas.save();
        // Rows past the padded area, including the extra rows, are cut at its edges.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), getHeight() - getPaddingBottom());
        textPaint.setTextSize(getTextSizePx());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        // With 5 visible items this is 3, so rows -3 to 3 are drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            // Example: item height 70, i = -1 and offset 20 place the row centre at centerY - 50.
            float y = centerY + i * itemHeight + scrollOffset;
            // 0 in the middle, 1 at the edge.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
            textPaint.setColor(color);
            textPaint.setAlpha((int) (alpha * (1f - 0.7f * distance)));
            // Bold follows the current item, even while a drag moves it off centre.
            textPaint.setFakeBoldText(i == 0);
            // Ascent is negative and descent positive, so subtracting their average puts the
            // glyphs' centre on y.
            canvas.drawText(text, textX, y - (metrics.ascent + metrics.descent) / 2, textPaint);
        }

        linePaint.setColor(color);
        // The lines use a quarter of the text alpha and mark the current item's band.
        linePaint.setAlpha(alpha / 4);
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, lineTop, width, lineTop, linePaint);
        canvas.drawLine(0, lineBottom, width, lineBottom, linePaint);

        // The top bytes of the three colours are combined with OR, so shadows are skipped only
        // when all three are fully transparent.
        if (((shadowStartColor | shadowMiddleColor | shadowEndColor) >>> 24) != 0) {
            if (topShadow == null) {
                int[] colors = {shadowStartColor, shadowMiddleColor, shadowEndColor};
                // The colours are spread evenly from the padded edge to the line and clamped
                // outside.
                topShadow = new LinearGradient(0, getPaddingTop(), 0, lineTop, colors, null, Shader.TileMode.CLAMP);
                // Runs upward, so the start colour sits at the bottom edge, as the top one does at
                // the top.
                bottomShadow = new LinearGradient(0, getHeight() - getPaddingBottom(), 0, lineBottom, colors, null, Shader.TileMode.CLAMP);
            }
            shadowPaint.setShader(topShadow);
            canvas.drawRect(0, getPaddingTop(), width, lineTop, shadowPaint);
            shadowPaint.setShader(bottomShadow);
            canvas.drawRect(0, lineBottom, width, getHeight() - getPaddingBottom(), shadowPaint);
        }
        // Removes the clip set before the rows were drawn.
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // A disabled or empty wheel does not take the gesture.
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking the vertical moves.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The first drag step also includes the slop distance, since lastY is still
                    // downY.
                    scrollBy(y - lastY);
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Example: a tap 130 px below the centre with item height 70 rounds 1.86 to 2,
                    // moving two items on; later items are drawn below.
                    int rows = Math.round((y - centerY) / getItemHeight());
                    if (rows != 0) {
                        setCurrentItem(currentItem + rows);
                    }
                    // Counted as a click only when no drag happened.
                    performClick();
                }
                dragging = false;
                // The offset snaps back to 0 with no animation.
                scrollOffset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                scrollOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves the items by dy pixels (down is positive). Each time the offset passes half an item,
     * the neighbouring item becomes current. A wheel that is not cyclic stops half an item past
     * its ends.
     */
    private void scrollBy(float dy) {
        int itemHeight = getItemHeight();
        float limit = itemHeight / 2f;
        scrollOffset += dy;
        // Example: item height 70 gives a limit of 35; a 50 px drag down makes the offset -20 and
        // the previous item current, since dragging down brings earlier items to the centre.
        while (scrollOffset > limit) {
            // A wheel that is not cyclic holds at +limit on its first item instead of stepping.
            if (!cyclic && currentItem == 0) {
                scrollOffset = limit;
                break;
            }
            scrollOffset -= itemHeight;
            moveBy(-1);
        }
        while (scrollOffset < -limit) {
            // The same hold at -limit on the last item.
            if (!cyclic && currentItem == getItemsCount() - 1) {
                scrollOffset = -limit;
                break;
            }
            scrollOffset += itemHeight;
            moveBy(1);
        }
        invalidate();
    }

    /**
     * Like setCurrentItem(currentItem + delta), but keeps the drag offset.
     */
    private void moveBy(int delta) {
        // setCurrentItem zeroes the offset, so it is saved and put back to keep the drag position.
        float offset = scrollOffset;
        setCurrentItem(currentItem + delta);
        scrollOffset = offset;
    }
}
