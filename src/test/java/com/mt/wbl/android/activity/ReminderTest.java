/*
 * Drives the reminder flow on a fixed w360dp-h640dp screen. post creates an activity, and
 * remindFrom reaches RemindActivity through the detail's menu. Each choice is checked three ways:
 * by the visible check marks, by the alarm in AlarmManager, and by the lead held on the server or
 * in RemindDao. fire triggers the first scheduled alarm and returns the started intent. That
 * intent opens NotifyActivity when the keyguard is in restricted input mode, and otherwise opens
 * the detail. Other checks pin down the fallback when a lead would already be past, the time label
 * for each repeat type, and a ringtone that fails to open.
 */
package com.mt.wbl.android.activity;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.RemindDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders: the settings screen, the due reminder through the push stand-in's local
 * notification, and the rules of the remind time and the time label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReminderTest extends DetailTestSupport {

    /**
     * One minute in milliseconds, matching triggerAtTime's unit.
     */
    static final long MINUTE = 60000L;

    /** The reminder screen as the detail's menu opens it. */
    static RemindActivity remindFrom(ActivityDetailActivity a) {
        // Clicking the menu row makes the detail start RemindActivity, and next returns that
        // intent. The screen is then built with exactly the extras the detail passes.
        menu(a, R.id.ll_activity_detail_hoverRemind).performClick();
        return Robolectric.buildActivity(RemindActivity.class, next(a, RemindActivity.class)).setup().get();
    }

    /**
     * Builds the screen directly from act_id, act_time and repeat_type, without going through the
     * detail.
     */
    static RemindActivity remind(long id, long at, int repeat) {
        Intent intent = new Intent(app(), RemindActivity.class).putExtra("act_id", id).putExtra("act_time", at)
                .putExtra("repeat_type", repeat);
        return Robolectric.buildActivity(RemindActivity.class, intent).setup().get();
    }

    /**
     * One character per mark, in the order 5 minutes, 30 minutes, 1 hour, 2 hours, none; x means
     * visible. For example "----x" means no reminder and "-x---" means 30 minutes.
     */
    static String checked(RemindActivity r) {
        View[] marks = {r.iv5Min, r.iv30Min, r.iv1Hour, r.iv2Hour, r.ivRemindNo};
        StringBuilder s = new StringBuilder();
        for (View mark : marks) {
            s.append(mark.getVisibility() == View.VISIBLE ? 'x' : '-');
        }
        return s.toString();
    }

    @Test
    public void theSettingsSetChangeAndRemoveTheReminder() throws Exception {
        // Three hours ahead, so every lead up to 2 hours still lies in the future.
        long at = inHours(3);
        String id = post(at, 2, "跑步");
        RemindActivity r = remindFrom(open(id));
        assertEquals("----x", checked(r));
        r.rlRemind30Min.performClick();
        waitFor(() -> settled());
        assertEquals("-x---", checked(r));
        // The 30-minute choice schedules the alarm at at minus 30 minutes, and the server stores
        // lead 2 for this user and activity.
        assertEquals(at - 30 * MINUTE, alarms().getScheduledAlarms().get(0).triggerAtTime);
        assertEquals(Integer.valueOf(2), server.alarmFor(guest.getString("uqid"), id));
        r.findViewById(R.id.titlelay_back_layout).performClick();
        // Going back finishes the screen, so the second remindFrom shows the stored choice afresh.
        assertTrue(r.isFinishing());

        r = remindFrom(open(id));
        assertEquals("-x---", checked(r));
        r.rlRemind1Hour.performClick();
        waitFor(() -> settled());
        // The 1-hour choice is stored on the server as lead 3.
        assertEquals(Integer.valueOf(3), server.alarmFor(guest.getString("uqid"), id));
        // Choosing no reminder must clear all four places: the mark, the alarm, the RemindDao row
        // and the server entry.
        r.rlRemindNo.performClick();
        waitFor(() -> settled());
        assertEquals("----x", checked(r));
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertNull(new RemindDao(app()).queryRemind(Long.parseLong(id)));
        assertNull(server.alarmFor(guest.getString("uqid"), id));
    }

    @Test
    public void aDueReminderRingsOverTheLockScreenOrOpensTheDetailAndADailyOneComesBack() throws Exception {
        Uri ring = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app().getContentResolver(), Settings.System.RINGTONE, ring.toString());
        // Gives the ringtone a 60-second duration so MediaPlayer can prepare it and report
        // isPlaying.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), ring), new ShadowMediaPlayer.MediaInfo(60000, 0));
        long at = inHours(3);
        // Repeat type 1 is the daily one; the label test below shows its label as every day.
        String id = post(at, 1, "晨练");
        remindFrom(open(id)).rlRemind5Min.performClick();
        waitFor(() -> settled());

        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode stands for a locked screen, so the fired alarm must open
        // NotifyActivity.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        Intent notify = fire();
        assertEquals(NotifyActivity.class.getName(), notify.getComponent().getClassName());
        Notification posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("活动提醒", posted.extras.getString(Notification.EXTRA_TITLE));
        // After firing, a daily reminder is scheduled again for the next day: at plus 24 hours
        // minus 5 minutes.
        assertEquals(at + 24 * HOUR - 5 * MINUTE, alarms().getScheduledAlarms().get(0).triggerAtTime);

        NotifyActivity n = Robolectric.buildActivity(NotifyActivity.class, notify).setup().get();
        assertEquals("5分钟 晨练", n.remindView.getText() + " " + n.titleView.getText());
        MediaPlayer ringing = ringtoneOf(n);
        assertTrue(ringing.isPlaying());
        // Opening the detail starts it with the activity's id, finishes the screen and stops the
        // ringtone. Closing a second instance must also stop its own player.
        n.detailLayout.performClick();
        assertEquals(id, next(n, ActivityDetailActivity.class).getStringExtra("act_id"));
        assertTrue(n.isFinishing() && !ringing.isPlaying());
        n = Robolectric.buildActivity(NotifyActivity.class, notify).setup().get();
        ringing = ringtoneOf(n);
        n.closeView.performClick();
        assertTrue(n.isFinishing() && !ringing.isPlaying());

        // With the screen unlocked, the same alarm opens the detail with remind_type 1. The detail
        // then shows a dialog whose lead reads 5 minutes.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        Intent detail = fire();
        assertEquals(1, detail.getSerializableExtra("remind_type"));
        open(detail);
        TextView lead = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_time_after);
        assertEquals("5分钟", lead.getText().toString());
    }

    /** Fires the next scheduled local notification; returns the screen it opens. */
    static Intent fire() throws Exception {
        // Fires only the first scheduled alarm, waits until an activity start is recorded, then
        // takes that start off the queue so a later fire sees only its own.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    static MediaPlayer ringtoneOf(NotifyActivity n) throws Exception {
        // Reads the private player field by reflection, so renaming that field breaks this helper.
        Field player = NotifyActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(n);
    }

    @Test
    public void theReminderIsItsLeadBeforeTheStartNeverInThePastAndItsTimeLabelFollowsTheRepeatType()
            throws Exception {
        // Ninety minutes ahead: the 5, 30 and 60 minute leads are still in the future, but 2 hours
        // before would be 30 minutes ago.
        long at = inHours(1.5);
        RemindActivity r = remind(Long.parseLong(post(at, 2, "游泳")), at, 2);
        View[] rows = {r.rlRemind5Min, r.rlRemind30Min, r.rlRemind1Hour};
        int[] leads = {5, 30, 60};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            assertEquals(at - leads[i] * MINUTE, alarms().getScheduledAlarms().get(0).triggerAtTime);
        }
        // The past 2-hour lead falls back to 1 hour: the 1-hour mark is checked and the alarm
        // stays at at minus 60 minutes.
        r.rlRemind2Hour.performClick();
        assertEquals("--x--", checked(r));
        assertEquals(at - 60 * MINUTE, alarms().getScheduledAlarms().get(0).triggerAtTime);

        Calendar day = Calendar.getInstance();
        // Seconds and milliseconds keep their current values, which the minute-precision label
        // ignores.
        day.set(2030, Calendar.JUNE, 5, 19, 30);
        String[] labels = {"每天晚上 19:30", "2030年06月05日/周三 晚上 19:30", "工作日晚上 19:30", "周末晚上 19:30"};
        // Repeat types 1 to 4 give, in order, a daily label, a full date with weekday, a workdays
        // label and a weekend label, all ending in the time.
        for (int repeat = 1; repeat <= 4; repeat++) {
            assertEquals(labels[repeat - 1], remind(1, day.getTimeInMillis(), repeat).tvActTime.getText().toString());
        }
    }

    @Test
    public void aRingtoneThatCannotBeOpenedStillShowsTheReminder() throws Exception {
        Uri ring = Uri.parse("content://media/internal/audio/media/2");
        Settings.System.putString(app().getContentResolver(), Settings.System.RINGTONE, ring.toString());
        // Opening this ringtone throws IOException. The reminder must still show its 30-minute
        // label for remind_type 2 and must still close.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), ring), new IOException("unreadable"));
        Intent notify = new Intent(app(), NotifyActivity.class).putExtra("remind_type", 2).putExtra("act_id", "1");
        NotifyActivity n = Robolectric.buildActivity(NotifyActivity.class, notify).setup().get();
        assertEquals("30分钟", n.remindView.getText().toString());
        n.closeView.performClick();
        assertTrue(n.isFinishing());
        // A detail opened with remind_type 2 shows the reminder dialog, and its cancel button must
        // dismiss it.
        open(new Intent().putExtra("act_id", post(inHours(3), 2, "晨练")).putExtra("remind_type", 2));
        tap(R.id.tv_cancel_to_remind);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
