package com.mt.wbl.android.widget.CalendarView.materialcalendarview;

/**
 * <p>
 * 日期被点击选中时的回调
 * </p>
 */
public interface OnDateChangedListener {

    /**
     * Called when the user taps a day.
     *
     * @param widget the calendar that was tapped
     * @param date   the day now selected
     */
    void onDateChanged(MaterialCalendarView widget, CalendarDay date);
}
