/*
 * Checks that CalendarDay parses server day strings with a zero-based month and that equal days
 * collide in a HashSet whichever constructor made them.
 */
package com.mt.wbl.android.widget;

import com.mt.wbl.android.widget.CalendarView.materialcalendarview.CalendarDay;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The day parsing and equality that the month marks rest on: the server's "yyyy-MM-dd" days and
 * the calendar's own days must meet in one set.
 */
public class CalendarDayTest {

    @Test
    public void serverDaysParseToTheCalendarsDaysWithAZeroBasedMonth() {
        CalendarDay day = new CalendarDay("2015-06-01");
        assertEquals(2015, day.getYear());
        // June, written 06 in the string, becomes month 5.
        assertEquals(5, day.getMonth());
        assertEquals(1, day.getDay());
        // Anything after the day, such as a time, is ignored when parsing.
        assertEquals(new CalendarDay(2015, 5, 1), new CalendarDay("2015-06-01 18:30"));
    }

    @Test
    public void marksAreFoundByDayWhateverTheirOrigin() {
        Set<CalendarDay> marks = new HashSet<>();
        marks.add(new CalendarDay("2024-03-07"));
        marks.add(new CalendarDay("2024-03-07"));
        assertEquals(1, marks.size());
        assertTrue(marks.contains(new CalendarDay(2024, 2, 7)));
        // Month 2 is March, so the parsed 2024-03-07 is found there and April 7 (month 3) is not.
        assertFalse(marks.contains(new CalendarDay(2024, 3, 7)));
    }
}
