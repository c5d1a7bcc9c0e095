/*
 * A checkable text cell that shows one day's number. Its background is a state list built from the
 * selection colour: a filled oval when checked, a ripple on API 21+ or the same oval when pressed,
 * and a transparent oval otherwise. setSelectionColor keeps the colour and replaces the
 * background, and createSelectionDrawable builds a fresh drawable from the same colour.
 * updateState sets enabled and visibility from whether the day falls in the shown month.
 */
package com.mt.wbl.android.widget.CalendarView.materialcalendarview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * <p>
 * 一天的view
 * </p>
 */
public class DayView extends CheckedTextView {

    /**
     * Holds a blank CalendarDay until setDay replaces it; getDate returns whichever is current.
     */
    private CalendarDay day;
    private int selectionColor = Color.GRAY;
    private final int animDuration;

    public DayView(Context context) {
        this(context, null);
    }
    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        day = new CalendarDay();
        // Must be set before setSelectionColor below, because createStateDrawable uses it as the
        // fade-out time when the state changes.
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        setSelectionColor(selectionColor);

        setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= 17) {
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        if (isInEditMode()) {
            // In the layout editor, a two-digit placeholder previews the width of a real day
            // number.
            setText("99");
        }

    }

    public void setDay(CalendarDay day) {
        this.day = day;
        // Only the day of the month is shown, for example "17".
        setText(String.valueOf(day.getDay()));
    }

    public void setSelectionColor(int color) {
        this.selectionColor = color;
        // Each call builds a new state list drawable, so the colour change shows at once.
        setBackgroundDrawable(createStateDrawable(color, animDuration));
    }

    public Drawable createSelectionDrawable() {
        return createStateDrawable(selectionColor, animDuration);
    }

    public CalendarDay getDate() {
        return day;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * <p>
     * 对于日期的状态进行更改
     * </p>
     */
    protected void updateState(boolean showOtherMonths, boolean inMonth, boolean enabled) {
        // Days outside the month are always disabled. They stay visible only when showOtherMonths
        // is set. Example: enabled=true, inMonth=false, showOtherMonths=false gives disabled and
        // INVISIBLE, which still holds the cell's slot in the grid.
        boolean shouldBeEnabled = enabled && inMonth;
        setEnabled(shouldBeEnabled);
        int visibility = (shouldBeEnabled || showOtherMonths) ?  View.VISIBLE : View.INVISIBLE;
        setVisibility(visibility);
    }


    public static Drawable createStateDrawable(int color, int animTime) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.setExitFadeDuration(animTime);
        // StateListDrawable uses the first state that matches, in the order added, so a cell that
        // is both checked and pressed shows the checked oval. The empty state set matches every
        // state, so it has to be added last.
        stateListDrawable.addState(new int[] { android.R.attr.state_checked }, createOvalDrawable(color));
        if (Build.VERSION.SDK_INT >= 21) {
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, createRippleDrawable(color));
        } else {
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, createOvalDrawable(color));
        }
        stateListDrawable.addState(new int[] { }, createOvalDrawable(Color.TRANSPARENT));
        return stateListDrawable;
    }

    /**
     * @param selectionColor 圆圈的填充颜色
     * @return 填充颜色的圆圈
     */
    private static Drawable createOvalDrawable(final int selectionColor) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            final int color = selectionColor;

            @Override
            public Shader resize(int width, int height) {
                // Both ends of the gradient use the same colour, so the shader fills the oval with
                // that solid colour whatever size it is given.
                return new LinearGradient(0, 0, 0, 0, color, color, Shader.TileMode.REPEAT);
            }
        });
        return shapeDrawable;
    }

    /**
     * 以圆圈为遮罩的水波纹
     *
     * @param color 颜色
     * @return 水波纹背景
     */
    @TargetApi(21)
    public static Drawable createRippleDrawable(int color) {
        ColorStateList stateList = ColorStateList.valueOf(color);
        // The white oval serves only as a mask that keeps the ripple inside a circle.
        Drawable mask = createOvalDrawable(Color.WHITE);
        // With null content nothing is drawn under the ripple; the state list supplies the resting
        // look.
        return new RippleDrawable(stateList, null, mask);
    }
}
