/*
 * Turns java.util.Calendar values into date-only calendars. copyDay reads the year, month and day,
 * calls clear() to drop the time of day, then sets them again. createCalendar and getInstance both
 * pass their calendar through copyDay, and normalizeToMonthStart does the same but pins the day to
 * 1. Each setter ends with getTimeInMillis() so the calendar recomputes its fields at once.
 */
package com.mt.wbl.android.widget.CalendarView.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * 日历处理
 * </p>
 */
public class CalendarUtils {
    public static Calendar createCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Using one calendar as both source and target works because copyDay reads year, month and
        // day into locals before clear() wipes them.
        copyDay(calendar, calendar);
        return calendar;
    }

    public static Calendar getInstance() {
        Calendar calendar = Calendar.getInstance();
        copyDay(calendar, calendar);
        return calendar;
    }

    public static void normalizeToMonthStart(Calendar calendar) {
        int year = getYear(calendar);
        int month = getMonth(calendar);
        // Example: 17 March 14:05 becomes 1 March 00:00:00.000 once clear() has dropped every
        // field and only year, month and day 1 are set.
        calendar.clear();
        calendar.set(year, month, 1);
        // The result is ignored; the call only makes the calendar recompute its fields right after
        // set().
        calendar.getTimeInMillis();
    }

    /**
     * <p>
     * 拷贝日期
     * </p>
     */
    public static void copyDay(Calendar from, Calendar to) {
        int year = getYear(from);
        int month = getMonth(from);
        int day = getDayOfMonth(from);
        to.clear();
        to.set(year, month, day);
        to.getTimeInMillis();
    }

    public static int getYear(Calendar cal) {
        return cal.get(Calendar.YEAR);
    }

    /**
     * <p>
     * Note: Months are 0 indexed
     * </p>
     */
    public static int getMonth(Calendar cal) {
        return cal.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * <p>
     * 返回从周日到周六的今天是一周的第几天
     * </p>
     *
     * @return 在 {@link Calendar#SUNDAY Calendar.SUNDAY} and
     *         {@link Calendar#SATURDAY Calendar.SATURDAY}
     */
    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
