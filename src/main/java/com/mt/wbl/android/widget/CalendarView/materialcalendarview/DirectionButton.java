/*
 * An image button at the ends of the calendar for going forward or back. It gets a selectable
 * background from the current theme and tints its icon with a colour filter. When disabled it
 * fades to 10% opacity.
 */
package com.mt.wbl.android.widget.CalendarView.materialcalendarview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * <p>
 * 在日历的两端控制前进和后退的按钮
 * </p>
 */
public class DirectionButton extends ImageView {

    public DirectionButton(Context context) {
        this(context, null);
    }

    public DirectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(getBackgroundResId(context));
    }

    /**
     * <p>
     * 设置图标颜色的actual color.
     * </p>
     */
    public void setColor(int color) {
        // SRC_ATOP paints the colour only over the icon's own pixels and keeps its transparency.
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.1f);
    }

    private static int getBackgroundResId(Context context) {
        // First looks for an attribute with this name defined in the app's own package.
        // getIdentifier returns 0 when there is none, and the platform attribute is used instead.
        int attr = context.getResources().getIdentifier("selectableItemBackgroundBorderless", "attr", context.getPackageName());
        if (attr == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                attr = android.R.attr.selectableItemBackgroundBorderless;
            } else {
                // Before API 21 there is no borderless platform attribute, so the plain one is
                // used.
                attr = android.R.attr.selectableItemBackground;
            }
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // resourceId stays 0 if the theme doesn't resolve the attribute to a resource, and
        // setBackgroundResource(0) leaves the button with no background.
        return value.resourceId;
    }
}
