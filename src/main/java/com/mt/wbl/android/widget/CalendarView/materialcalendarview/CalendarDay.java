package com.mt.wbl.android.widget.CalendarView.materialcalendarview;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 一天: year, month (0-based, like {@link Calendar#MONTH}) and day of month. Immutable, so it can
 * be kept in a HashSet.
 * </p>
 */
public final class CalendarDay {

    /**
     * Year, month and day at the start of a string, with any separator: "2015-06-01",
     * "2015-6-1" and "2015-06-01 18:30" all match.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("^\\s*(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})");

    private final int year;
    private final int month;
    private final int day;

    /**
     * Today.
     */
    public CalendarDay() {
        this(CalendarUtils.getInstance());
    }

    public CalendarDay(Calendar calendar) {
        this(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar), CalendarUtils.getDayOfMonth(calendar));
    }

    /**
     * @param month 0-based, January is 0
     */
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Parses a "yyyy-MM-dd" date as the server sends it; text after the day (a time) is ignored.
     * The month in the text is 1-based, so "2015-06-01" is year 2015, month 5, day 1.
     *
     * @throws IllegalArgumentException if the text does not start with a date
     */
    public CalendarDay(String date) {
        Matcher matcher = date == null ? null : DATE_PATTERN.matcher(date);
        if (matcher == null || !matcher.find()) {
            throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + date);
        }
        this.year = Integer.parseInt(matcher.group(1));
        this.month = Integer.parseInt(matcher.group(2)) - 1;
        this.day = Integer.parseInt(matcher.group(3));
    }

    public int getYear() {
        return year;
    }

    /**
     * <p>
     * Note: Months are 0 indexed
     * </p>
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * A new Calendar at midnight of this day; changing it does not change this object.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        calendar.getTimeInMillis();
        return calendar;
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 32 + day;
    }

    /**
     * The day as "yyyy-MM-dd", with a 1-based month.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }
}
