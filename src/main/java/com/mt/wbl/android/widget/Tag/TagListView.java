/*
 * Keeps a copy of the Tag list and builds one TagView per Tag, styled with a rounded
 * GradientDrawable: filled when checked, outlined otherwise. onMeasure and onLayout run the same
 * left-to-right wrapping pass, starting a new line when a tag is not first on its line and would
 * overflow. The Tag holds the checked state. A click calls the listener and then copies
 * tag.isChecked() back to the view, so a listener changes the state by calling setChecked on the
 * Tag.
 */
package com.mt.wbl.android.widget.Tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that places one {@link TagView} per {@link Tag} from left to right, wrapping to a new
 * line when a row is full. Checked tags are drawn filled, with the check text colour.
 */
public class TagListView extends ViewGroup {

    /** Called when a tag is tapped. */
    public interface OnTagClickListener {
        void onTagClick(TagView view, Tag tag);
    }

    /** Called when a tag is long-pressed. */
    public interface OnTagLongClickListener {
        void onTagLongClick(TagView view, Tag tag);
    }

    /**
     * Text and outline colour of unchecked tags; fill colour of checked tags.
     */
    private static final int NORMAL_COLOR = Color.parseColor("#666666");
    private static final int CHECKED_BG = Color.parseColor("#ff6f2c");

    private final List<Tag> tags = new ArrayList<>();
    private int checkTextColor = Color.WHITE;
    private OnTagClickListener onTagClickListener;
    private OnTagLongClickListener onTagLongClickListener;
    /**
     * The gap between tags on a line and between lines, fixed at 8dp in pixels when the view is
     * built.
     */
    private final int spacing;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spacing = dp(8);
    }

    /** Sets the text colour of checked tags and redraws them. */
    public void setCheckTextColor(int color) {
        checkTextColor = color;
        // Colours are set only in style, so existing views must be restyled; non-TagView children
        // are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagView) {
                style((TagView) child, ((TagView) child).isChecked());
            }
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnTagLongClickListener(OnTagLongClickListener listener) {
        onTagLongClickListener = listener;
    }

    /** Replaces all shown tags with the given list (a copy is kept; the Tag objects are shared). */
    public void setTags(List<Tag> list) {
        // Null clears everything; every call removes all views and builds new ones.
        List<Tag> copy = list == null ? new ArrayList<Tag>() : new ArrayList<>(list);
        tags.clear();
        tags.addAll(copy);
        removeAllViews();
        for (Tag tag : tags) {
            addView(createTagView(tag));
        }
    }

    private TagView createTagView(final Tag tag) {
        final TagView view = new TagView(getContext());
        // A transparent button drawable hides the CheckBox box, leaving only the text and
        // background.
        view.setButtonDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setPadding(dp(12), dp(5), dp(12), dp(5));
        view.setText(nonNull(tag.getTitle()));
        view.setChecked(tag.isChecked());
        // The checked state follows the Tag; the click listener decides whether it changes.
        view.setClickable(true);
        style(view, tag.isChecked());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles itself before calling the click listener; this undoes that, so
                // the listener sees the view match the Tag.
                view.setChecked(tag.isChecked());
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(view, tag);
                }
                // After the listener, the view and style follow whatever the listener set on the
                // Tag.
                view.setChecked(tag.isChecked());
                style(view, tag.isChecked());
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagLongClickListener == null) {
                    // With no listener the long press is not consumed.
                    return false;
                }
                onTagLongClickListener.onTagLongClick(view, tag);
                return true;
            }
        });
        return view;
    }

    private void style(TagView view, boolean checked) {
        // A new drawable per call, so tags never share a background.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(14));
        if (checked) {
            bg.setColor(CHECKED_BG);
            view.setTextColor(checkTextColor);
        } else {
            bg.setColor(Color.TRANSPARENT);
            bg.setStroke(dp(1), NORMAL_COLOR);
            view.setTextColor(NORMAL_COLOR);
        }
        view.setBackgroundDrawable(bg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width, lines never wrap: innerWidth is huge, so every tag goes on
        // one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A tag wider than the line is limited to the line width.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(innerWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Example: inner width 300, spacing 16, three tags of 120. After the first, x is 136.
            // The second fits (256 <= 300), giving x 272. The third would reach 392, so it wraps.
            // The x > 0 check keeps an oversized tag from leaving an empty line before it.
            if (x > 0 && x + w > innerWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + spacing;
            // Subtracting spacing drops the gap after the last tag of a line.
            usedWidth = Math.max(usedWidth, x - spacing);
            lineHeight = Math.max(lineHeight, h);
        }
        // The last line adds no trailing spacing; with no visible children the height is padding
        // only.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // An exact width is used as given; otherwise the widest line plus padding, capped at the
        // available width.
        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(maxWidth, usedWidth + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The same wrap rule as onMeasure, so the lines match the measured height; here the
            // right edge comes from the laid-out width.
            if (x > getPaddingLeft() && x + w > innerRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dp(int value) {
        // The cast truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
