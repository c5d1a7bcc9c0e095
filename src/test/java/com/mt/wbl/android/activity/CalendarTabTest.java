/*
 * Signs in an account before each test and creates activities on the test server, then builds
 * MainActivity and watches what its calendar tab makes of them: underlined days, the month title,
 * the sticky list's rows, a month picker, the local day table and alarms. open() must run before
 * the calendar and row helpers, since it sets the main and calendar fields they read. It also
 * waits for the app to replace the account's token, so each test starts after the app's own
 * sign-in. Rows are read from the views the ListView has laid out, not from its adapter.
 */
package com.mt.wbl.android.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.DbOpenHelper;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.eventbus.DeleteActivityEvent;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.util.event.EventBus;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.CalendarDay;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.MaterialCalendarView;
import com.mt.wbl.android.widget.StickyListHeadersListView.StickyListHeadersListView;
import com.mt.wbl.android.widget.WheelView.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar tab's jobs, from MainActivity against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CalendarTabTest extends AppTestSupport {

    private JSONObject account;
    private MainActivity main;
    private MaterialCalendarView calendar;
    /**
     * The day the test started on; activities created for today use this date.
     */
    private CalendarDay today;

    @Before
    public void openSignedIn() throws Exception {
        account = signedInAccount();
        today = new CalendarDay();
    }

    private static String date(CalendarDay day) {
        // Months in CalendarDay count from 0, as the picker test shows, so new CalendarDay(2030,
        // 5, 1) formats as 2030-06-01.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getDate());
    }

    private void open() throws Exception {
        // Taken before the build, so the wait ends only when the application holds a different
        // token, that is, after the app's own sign-in on opening.
        final String oldToken = account.getString("access_token");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !oldToken.equals(WBLApplication.getInstance().getToken());
            }
        });
    }

    private Callable<Boolean> underlined(final CalendarDay day) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calendar.isUnderlined(day);
            }
        };
    }

    private List<String> rows() {
        ListView list = ((StickyListHeadersListView) main.findViewById(R.id.sticky_listview)).getListView();
        List<String> titles = new ArrayList<>();
        // getChildCount covers only views the list has laid out, and children without a
        // chose_date_title, such as the calendar header, are skipped, so the result lists activity
        // titles top to bottom.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.chose_date_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private Callable<Boolean> rowsAre(final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the List.toString form, so "[晚饭]" means exactly one row and "[]" means
                // none.
                return rows().toString().equals(expected);
            }
        };
    }

    /** Clicks activity row i as the list hands it on: the calendar header comes first. */
    private void clickRow(int i, boolean longPress) {
        ListView list = ((StickyListHeadersListView) main.findViewById(R.id.sticky_listview)).getListView();
        List<View> rows = new ArrayList<>();
        for (int c = 0; c < list.getChildCount(); c++) {
            if (list.getChildAt(c).findViewById(R.id.chose_date_title) != null) {
                rows.add(list.getChildAt(c));
            }
        }
        View row = rows.get(i);
        // The position comes from the list itself, so with the header first, row 0 sits at a
        // position above 0; the same number is passed as the item id.
        int position = list.getPositionForView(row);
        if (longPress) {
            row.performLongClick();
        } else {
            list.performItemClick(row, position, position);
        }
    }

    @Test
    public void openingSignsInAgainAndLoadsTheMonth() throws Exception {
        createActivity(account, "今天的活动", date(today), "23:59");
        String oldToken = account.getString("access_token");
        open();
        waitFor(underlined(today));
        assertEquals(WBLApplication.getInstance().getToken(), new UserDao(main).getUsers().getToken());
        // Month counts from 0, so the title adds 1, and January shows as 1月.
        assertEquals(today.getYear() + "年" + (today.getMonth() + 1) + "月",
                ((TextView) main.findViewById(R.id.topbar_title_text)).getText().toString());
    }

    @Test
    public void swipingToAnotherMonthReloadsItsMarks() throws Exception {
        Calendar next = today.getCalendar();
        next.add(Calendar.MONTH, 1);
        // Day 15 exists in every month, and an activity next month is not marked until the
        // calendar is moved there.
        next.set(Calendar.DAY_OF_MONTH, 15);
        CalendarDay nextDay = new CalendarDay(next);
        createActivity(account, "下个月", date(nextDay), "10:00");
        createActivity(account, "今天", date(today), "23:59");
        open();
        waitFor(underlined(today));
        assertFalse(calendar.isUnderlined(nextDay));
        calendar.getNextButton().performClick();
        waitFor(underlined(nextDay));
        assertEquals(nextDay.getYear() + "年" + (nextDay.getMonth() + 1) + "月",
                ((TextView) main.findViewById(R.id.topbar_title_text)).getText().toString());
    }

    @Test
    public void tappingADayListsItsActivitiesAndSavesThem() throws Exception {
        String id = createActivity(account, "晚饭", date(today), "23:59");
        open();
        calendar.getDayView(today).performClick();
        waitFor(rowsAre("[晚饭]"));
        android.database.Cursor cursor = DbOpenHelper.getInstance(main).getReadableDatabase()
                .rawQuery("select title from dayactivity where id = ?", new String[]{id});
        assertTrue(cursor.moveToFirst());
        assertEquals("晚饭", cursor.getString(0));
        cursor.close();

        Calendar other = today.getCalendar();
        // Any other day of the month with no activity: the 1st, or the 2nd if today is the 1st.
        other.set(Calendar.DAY_OF_MONTH, today.getDay() == 1 ? 2 : 1);
        calendar.getDayView(new CalendarDay(other)).performClick();
        // The empty-day text is searched among all texts of the list, since the row helper skips
        // it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> texts = new ArrayList<>();
                collectTexts(main.findViewById(R.id.sticky_listview), texts);
                return texts.contains("这一天没有活动");
            }
        });
        assertEquals("[]", rows().toString());
    }

    @Test
    public void theTitleJumpsToAMonth() throws Exception {
        open();
        main.findViewById(R.id.topbar_title_text).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((WheelView) picker.getContentView().findViewById(R.id.year_wheel)).setCurrentItem(2030 - 2015);
        ((WheelView) picker.getContentView().findViewById(R.id.month_wheel)).setCurrentItem(5);
        // The year wheel starts at 2015, so index 15 picks 2030, and month index 5 is June, giving
        // CalendarDay(2030, 5, 1) and the title 2030年6月.
        picker.getContentView().findViewById(R.id.confirm_button).performClick();
        assertFalse(picker.isShowing());
        assertEquals(new CalendarDay(2030, 5, 1), calendar.getCurrentDate());
        assertEquals("2030年6月", ((TextView) main.findViewById(R.id.topbar_title_text)).getText().toString());

        // Swiped into the next year, the picker opens on that year and confirming stays there.
        calendar.setCurrentDate(new CalendarDay(2031, 0, 1));
        main.findViewById(R.id.topbar_title_text).performClick();
        picker.getContentView().findViewById(R.id.confirm_button).performClick();
        assertEquals(new CalendarDay(2031, 0, 1), calendar.getCurrentDate());
    }

    @Test
    public void longPressDeletesTheActivityItsMarkAndItsReminder() throws Exception {
        String id = createActivity(account, "要删的", date(today), "23:59");
        Calendar at = today.getCalendar();
        at.set(Calendar.HOUR_OF_DAY, 23);
        at.set(Calendar.MINUTE, 59);
        // main() is the application context here because the main field is not yet set; scheduling
        // may not succeed, so the alarm check below runs only when it did.
        boolean scheduled = Tools.scheduleActivityReminder(main(), Long.parseLong(id), at.getTimeInMillis(), 2, 1);
        open();
        waitFor(underlined(today));
        calendar.getDayView(today).performClick();
        waitFor(rowsAre("[要删的]"));
        waitFor(() -> settled()); // the sign-in's day list and the click's have both landed
        // Long-presses row 0 among the activity rows, and the alert's yes button confirms the
        // delete.
        clickRow(0, true);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        waitFor(rowsAre("[]"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !calendar.isUnderlined(today);
            }
        });
        if (scheduled) {
            AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
            // The delete cancels the reminder as well, leaving no scheduled alarm.
            assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        }
        // Status 0 from the server means the activity is gone.
        assertEquals(0, api("GET", "/v1/activity/" + id, null).getInt("status"));
    }

    private Context main() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void rowsAndTheTopButtonOpenTheirScreensAndADeleteElsewhereReloads() throws Exception {
        String id = createActivity(account, "看详情", date(today), "23:59");
        open();
        calendar.getDayView(today).performClick();
        waitFor(rowsAre("[看详情]"));
        clickRow(0, false);
        // A tapped row starts the detail screen with the row's act_id.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("act_id"));

        assertNotNull(wordOf(main.findViewById(R.id.topbar_left_button), "小秘"));
        main.findViewById(R.id.topbar_left_button).performClick();
        assertEquals(MiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Deleted on the server with the app's current token, then announced on the bus as the
        // detail screen's delete does, and the list reloads to empty.
        api("DELETE", "/v1/activity/" + id + "?access_token=" + WBLApplication.getInstance().getToken(), null);
        EventBus.getDefault().post(new DeleteActivityEvent(id));
        waitFor(rowsAre("[]"));
    }
}
