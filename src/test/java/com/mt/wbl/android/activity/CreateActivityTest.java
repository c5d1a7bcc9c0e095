/*
 * Walks the activity-creation flow with Robolectric against a test server. It starts at the main
 * screen's create button and goes through ChooseDateActivity and ChooseTagActivitiy to the
 * CreateActivity form; it also edits an existing activity from its detail. Helpers drive each
 * screen: open() builds and sets up a screen from an intent, friend() makes a server user who is
 * also a local contact, and record() holds the mic. pickFriend() runs a picker screen and hands
 * its result back, and submit() answers the reminder dialog and reads the created activity from
 * the server. Every test starts signed in through signIn().
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.dao.RemindDao;
import com.mt.wbl.android.dao.TagDao;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.entity.Remind;
import com.mt.wbl.android.entity.Tags;
import com.mt.wbl.android.util.MD5Util;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.CalendarDay;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.MaterialCalendarView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating an activity (date, tags, the form) and editing one, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CreateActivityTest extends AppTestSupport {

    /**
     * The signed-in account: its uqid is the first group member, and its access token creates
     * activities in the edit tests.
     */
    private JSONObject account;

    @Before
    public void signIn() throws Exception {
        account = signedInAccount();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the lifecycle through resume, so the returned screen's views can be clicked
        // at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A user on the server who is a friend (a contact row) on this device; returns the uqid. */
    private String friend(String name) throws Exception {
        // The server account makes the uqid usable for group membership and payer checks. The
        // saved Item with that uqid and name makes the user a local contact, the kind of row
        // pickFriend() looks for.
        String uqid = registerOnServer(newMobile(), MD5Util.encode("secret1")).getString("uqid");
        Item item = new Item();
        item.setUqid(uqid);
        item.setContent(name);
        item.setAvatar("null");
        new ItemDao(RuntimeEnvironment.getApplication()).saveItem(item);
        return uqid;
    }

    private static View tag(Activity screen, int list, String title) {
        ViewGroup tags = (ViewGroup) screen.findViewById(list);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals(title)) {
                return tags.getChildAt(i);
            }
        }
        // Failing here names the missing tag instead of failing later on a null view.
        throw new AssertionError("no tag " + title);
    }

    private static Callable<Boolean> tagsAre(final Activity screen, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> titles = new ArrayList<>();
                collectTexts(screen.findViewById(R.id.setTag), titles);
                // Compares the joined text, e.g. "[羽毛球, 添加]", so both the titles and their order
                // (custom tags before the add tag) must match.
                return titles.toString().equals(expected);
            }
        };
    }

    private static void typeInDialog(String text) {
        // Types into the newest dialog's tag field and confirms. Adding and renaming both go
        // through this dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_create_tag)).setText(text);
        dialog.findViewById(R.id.btn_create_sure).performClick();
    }

    private static ChooseTagActivitiy openTags() {
        return open(ChooseTagActivitiy.class, new Intent().putExtra("date", new Date()).putExtra("type", 2));
    }

    private static CreateActivity openCreate(Date date) {
        // Starts the form directly with a title, a date and type 2, skipping the date and tag
        // screens.
        return open(CreateActivity.class, new Intent().putExtra("title", "聚餐").putExtra("date", date).putExtra("type", 2));
    }

    /** Holds the mic for the given seconds and lets go on it. */
    private static void record(CreateActivity create, int seconds) {
        View mic = create.findViewById(R.id.back_rightImg1);
        // Press and release both land at (5, 5), inside the mic, so the release finishes the note.
        // Between them the clock runs seconds × 1000 + 50 ms, e.g. 3050 ms for 3, so the shown
        // length reaches the full count. The final idle lets the form show the recorded row.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 50));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the form started for a result, lets it pick the friend and hands the result back. */
    private static void pickFriend(CreateActivity create, Class<? extends Activity> screen, int list, String uqid) {
        // Reuses the intent the form started, so the picker gets the same extras and its result
        // goes back against the same request.
        Intent intent = shadowOf(create).getNextStartedActivity();
        Activity picker = open(screen, intent);
        ListView friends = (ListView) picker.findViewById(list);
        for (int i = 0; i < friends.getCount(); i++) {
            Item item = (Item) friends.getItemAtPosition(i);
            // isTitle() is checked first, so title rows are never compared by uqid.
            if (!item.isTitle() && item.getUqid().equals(uqid)) {
                friends.performItemClick(null, i, i);
            }
        }
        // The picker may already have finished on the row click; the confirm button is pressed
        // only while it is still open.
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.btn_create_invite_confirm).performClick();
        }
        // Hands the picker's result code and intent to the form as its activity result.
        shadowOf(create).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Submits the form, answers the reminder dialog with the option and returns the new activity. */
    private static JSONObject submit(CreateActivity create, int option) throws Exception {
        create.findViewById(R.id.submit_button).performClick();
        // Publishing does not finish within the click, so the test waits until the reminder dialog
        // is showing with its options before clicking one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.option_1) != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
        // activityId is set on the form during submission; the activity is then read back from the
        // server.
        return api("GET", "/v1/activity/" + create.activityId, null).getJSONObject("activity");
    }

    @Test
    public void theCreateButtonLeadsThroughDateAndTagsToTheForm() throws Exception {
        // Seeds two hot tags. They are clicked 唱歌 then 电影 below, and the form's title joins them
        // in that click order as "唱歌/电影".
        new TagDao(RuntimeEnvironment.getApplication()).saveTag(new Tags(0, "电影"));
        new TagDao(RuntimeEnvironment.getApplication()).saveTag(new Tags(1, "唱歌"));
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_main_create).performClick();
        ChooseDateActivity date = open(ChooseDateActivity.class, shadowOf(main).getNextStartedActivity());
        // Steps the date forward once so the picked time is in the future. Hour wheel index 9 and
        // minute wheel index 6, set next, show in the form's label as 09:30.
        date.findViewById(R.id.ivCreateNext).performClick();
        ((WheelView) date.findViewById(R.id.wvHour)).setCurrentItem(9);
        ((WheelView) date.findViewById(R.id.wvMinute)).setCurrentItem(6);
        date.findViewById(R.id.btnCreateComplete).performClick();

        ChooseTagActivitiy tags = open(ChooseTagActivitiy.class, shadowOf(date).getNextStartedActivity());
        tag(tags, R.id.hot_tag, "唱歌").performClick();
        tag(tags, R.id.hot_tag, "电影").performClick();
        tags.findViewById(R.id.btn_create_complete).performClick();

        Intent form = shadowOf(tags).getNextStartedActivity();
        Date picked = (Date) form.getSerializableExtra("date");
        assertTrue(picked.after(new Date()));
        CreateActivity create = open(CreateActivity.class, form);
        assertEquals("唱歌/电影", ((TextView) create.findViewById(R.id.title_edittext)).getText().toString());
        String label = ((TextView) create.findViewById(R.id.date_edittext)).getText().toString();
        // The label starts with the picked day in yyyy年MM月dd日 form and also contains the time.
        assertTrue(label, label.startsWith(new SimpleDateFormat("yyyy年MM月dd日").format(picked)));
        assertTrue(label, label.contains("09:30"));
    }

    @Test
    public void customTagsAreAddedAndRenamedAndKept() throws Exception {
        ChooseTagActivitiy tags = openTags();
        // Tapping the add tag opens the name dialog; the new tag appears before the add tag.
        tag(tags, R.id.setTag, "添加").performClick();
        typeInDialog("羽毛球");
        waitFor(tagsAre(tags, "[羽毛球, 添加]"));
        // A long click on a custom tag opens the same dialog to rename it, replacing 羽毛球 in place.
        tag(tags, R.id.setTag, "羽毛球").performLongClick();
        typeInDialog("网球");
        waitFor(tagsAre(tags, "[网球, 添加]"));

        // Reopening the screen still shows the renamed tag, so it was saved and not just kept in
        // the open screen.
        tags = openTags();
        assertTrue(tagsAre(tags, "[网球, 添加]").call());
        assertEquals(View.VISIBLE, tags.findViewById(R.id.tv_setting_tag).getVisibility());
    }

    @Test
    public void composingAndSubmittingCreatesTheActivityItsGroupReminderAndMark() throws Exception {
        // guest is invited and payer is picked as payer; both end up as group members after the
        // creator.
        String guest = friend("小明");
        String payer = friend("小红");
        // Tomorrow at 10:00, so the date is in the future and the server's act_date and act_time
        // can be checked exactly.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        CreateActivity create = openCreate(day.getTime());
        ((TextView) create.findViewById(R.id.title_edittext)).setText("周末聚餐");

        // Every recording test here marks external storage as mounted before using the mic.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        record(create, 3);
        assertEquals("3", ((TextView) create.findViewById(R.id.voice_length_text)).getText().toString());
        // Gives the recorded file a 3000 ms length so the shadow player can play it. After 3100 ms
        // playback has ended and the play icon is deselected.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(create.voiceFilePath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        create.findViewById(R.id.voice_row).performClick();
        assertTrue(create.findViewById(R.id.voice_play_icon).isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(create.findViewById(R.id.voice_play_icon).isSelected());
        // Removing the note hides its row. The 2 second recording that follows is the one
        // submitted, so voice_length is 2.
        create.findViewById(R.id.remove_voice_row).performClick();
        assertEquals(View.GONE, create.findViewById(R.id.voice_row).getVisibility());
        record(create, 2);

        // Each bottom button carries its word: voice, invite and payment.
        assertNotNull(wordOf(create.findViewById(R.id.back_rightImg1), "语音"));
        assertNotNull(wordOf(create.findViewById(R.id.back_rightImg2), "邀请"));
        assertNotNull(wordOf(create.findViewById(R.id.back_rightImg3), "付款"));
        create.findViewById(R.id.back_rightImg2).performClick();
        pickFriend(create, CreateInviteActivity.class, R.id.lv_create_invite_friends, guest);
        create.findViewById(R.id.back_rightImg3).performClick();
        // Pay row 4 starts PaymentActivity to pick a payer; the submitted pay_method is 4, with
        // that payer.
        create.findViewById(R.id.pay_row_4).performClick();
        pickFriend(create, PaymentActivity.class, R.id.lv_payment_friends, payer);
        // The count is 2: the invited guest plus the payer.
        assertEquals("共邀请2人", ((TextView) create.findViewById(R.id.invite_member_count_text)).getText().toString());
        assertTrue(create.findViewById(R.id.payer_name_edittext).isShown());

        // Answers the reminder dialog with option 3; the locally saved reminder has remind_type 2,
        // and exactly one alarm is scheduled.
        JSONObject act = submit(create, R.id.option_3);
        assertEquals("周末聚餐", act.getString("title"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), act.getString("act_date"));
        assertEquals("10:00", act.getString("act_time"));
        assertEquals(2, act.getInt("voice_length"));
        // Fetching the voice key from the server with status 200 shows the note was uploaded.
        HttpURLConnection voice = (HttpURLConnection) new URL(server.url() + "/" + act.getString("voice")).openConnection();
        assertEquals(200, voice.getResponseCode());
        assertEquals(4, act.getInt("pay_method"));
        assertEquals(payer, act.getJSONObject("payer").getString("uqid"));
        JSONObject group = api("GET", "/chat/groups/" + act.getString("group_id"), null).getJSONObject("group");
        // Members in order: creator, invited guest, payer.
        assertEquals("[\"" + account.getString("uqid") + "\",\"" + guest + "\",\"" + payer + "\"]",
                group.getJSONArray("members").toString());

        Remind remind = new RemindDao(create).queryRemind(create.activityId);
        assertEquals(2, remind.getRemind_type());
        assertEquals(2, remind.getRepeat_type());
        AlarmManager alarms = (AlarmManager) create.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, next);
        final MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.calendarView);
        // The mark is on tomorrow, which may fall in the next month. In that case the calendar is
        // moved forward once before waiting for the underline.
        final CalendarDay mark = new CalendarDay(day);
        if (mark.getMonth() != new CalendarDay().getMonth()) {
            calendar.getNextButton().performClick();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calendar.isUnderlined(mark);
            }
        });
    }

    @Test
    public void editingFromTheDetailKeepsTheDateAndUpdatesServerAndDetail() throws Exception {
        String guest = friend("小明");
        // Created on the server with a guest and pay_method 2, so the edit form has an attendee
        // and a payment label to show.
        final String id = api("POST", "/v1/activity?access_token=" + account.getString("access_token"),
                new JSONObject().put("title", "看电影").put("act_date", "2031-05-20").put("act_time", "19:30")
                        .put("repeat_type", 2).put("pay_method", 2).put("attendees", guest).toString()).getString("id");
        final ActivityDetailActivity detail = open(ActivityDetailActivity.class, new Intent().putExtra("act_id", id));
        // The detail loads its details after it opens; the test waits for them, then passes them
        // to the form the way the edit menu item does.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.details != null;
            }
        });
        // What the detail's edit menu item starts.
        final CreateActivity create = open(CreateActivity.class,
                new Intent().putExtra("details", detail.details).putExtra("edit_type", "edit"));
        TextView title = (TextView) create.findViewById(R.id.title_edittext);
        assertEquals("看电影", title.getText().toString());
        String label = ((TextView) create.findViewById(R.id.date_edittext)).getText().toString();
        assertTrue(label, label.startsWith("2031年05月20日") && label.contains("19:30"));
        // pay_method 2 shows as "AA" in the form.
        assertEquals("AA", ((TextView) create.findViewById(R.id.payment_label)).getText().toString());
        assertEquals("共邀请1人", ((TextView) create.findViewById(R.id.invite_member_count_text)).getText().toString());

        title.setText("看电影和吃饭");
        // The title bar's right icon saves the edit. The test waits for the form to finish before
        // reading the server.
        create.findViewById(R.id.iv_wbltitle_right_icon).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        JSONObject act = api("GET", "/v1/activity/" + id, null).getJSONObject("activity");
        assertEquals("看电影和吃饭", act.getString("title"));
        // Only the title changed; the date, time, pay method and attendee must come back as they
        // were.
        assertEquals("2031-05-20 19:30", act.getString("act_date") + " " + act.getString("act_time"));
        assertEquals(2, act.getInt("pay_method"));
        assertEquals(guest, act.getJSONArray("attendees").getJSONObject(0).getString("uqid"));

        // After saving, the form starts the detail again with the same act_id, and the new detail
        // must show the edited title.
        Intent back = shadowOf(create).getNextStartedActivity();
        assertEquals(id, back.getStringExtra("act_id"));
        final ActivityDetailActivity updated = open(ActivityDetailActivity.class, back);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) updated.findViewById(R.id.tv_activity_detail_title)).getText().toString().equals("看电影和吃饭");
            }
        });
    }

    @Test
    public void aPastTimeIsRefused() {
        ChooseDateActivity date = open(ChooseDateActivity.class, new Intent());
        // Stepping back from the default date puts the chosen time in the past. Completing then
        // only shows the toast and starts no screen.
        date.findViewById(R.id.ivCreatePrevious).performClick();
        date.findViewById(R.id.btnCreateComplete).performClick();
        assertEquals("所选择的时间已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(date).getNextStartedActivity());
    }

    @Test
    public void atMostTwelveCustomTags() {
        for (int i = 1; i <= 12; i++) {
            // Saves twelve custom tags directly, reaching the limit.
            new TagDao(RuntimeEnvironment.getApplication()).saveStagTag(new Tags(i, "标签" + i));
        }
        ChooseTagActivitiy tags = openTags();
        tag(tags, R.id.setTag, "添加").performClick();
        assertEquals("最多创建12个标签", ShadowToast.getTextOfLatestToast());
        // At the limit, the add tap shows the toast and opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFixedPayMethodSendsNoPayerAndKeepsTheAttendees() throws Exception {
        String payer = friend("小红");
        // 86400000 ms is one day, so the date is tomorrow.
        CreateActivity create = openCreate(new Date(System.currentTimeMillis() + 86400000L));
        create.findViewById(R.id.back_rightImg3).performClick();
        create.findViewById(R.id.pay_row_4).performClick();
        pickFriend(create, PaymentActivity.class, R.id.lv_payment_friends, payer);
        // Picking a payer and then switching to pay row 2 must drop the payer. The picked person
        // stays the one attendee.
        create.findViewById(R.id.back_rightImg3).performClick();
        create.findViewById(R.id.pay_row_2).performClick();

        JSONObject act = submit(create, R.id.option_1);
        assertEquals(2, act.getInt("pay_method"));
        assertTrue(act.isNull("payer"));
        assertEquals(1, act.getJSONArray("attendees").length());
        assertEquals(payer, act.getJSONArray("attendees").getJSONObject(0).getString("uqid"));
        // No recording was made, so the voice field is empty.
        assertEquals("", act.getString("voice"));
    }

    @Test
    public void editingShowsAndKeepsAPayerWhoIsNotAContact() throws Exception {
        // The payer exists on the server with a nickname but is never saved as a local contact.
        // The form must still show 老张, and saving without changes must send the same payer back.
        JSONObject payer = registerOnServer(newMobile(), MD5Util.encode("secret1"));
        api("POST", "/v1/user/property?access_token=" + payer.getString("access_token"), "{\"nickname\":\"老张\"}");
        String id = api("POST", "/v1/activity?access_token=" + account.getString("access_token"),
                new JSONObject().put("title", "打球").put("act_date", "2031-05-20").put("act_time", "19:30")
                        .put("pay_method", 4).put("payer", payer.getString("uqid")).toString()).getString("id");
        ActivityDetailActivity detail = open(ActivityDetailActivity.class, new Intent().putExtra("act_id", id));
        waitFor(() -> detail.details != null && settled());
        CreateActivity create = open(CreateActivity.class,
                new Intent().putExtra("details", detail.details).putExtra("edit_type", "edit"));
        assertEquals("老张", ((TextView) create.findViewById(R.id.payer_name_edittext)).getText().toString());
        create.findViewById(R.id.iv_wbltitle_right_icon).performClick();
        waitFor(create::isFinishing);
        assertEquals(payer.getString("uqid"), api("GET", "/v1/activity/" + id, null).getJSONObject("activity")
                .getJSONObject("payer").getString("uqid"));
    }

    @Test
    public void aRemovedPlaceIsNotSent() throws Exception {
        CreateActivity create = openCreate(new Date(System.currentTimeMillis() + 86400000L));
        create.findViewById(R.id.create_address_row).performClick();
        // What the map hands back for a picked place.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("activity_location", "北京市朝阳区三里屯路19号").putExtra("latitude", 39.9394)
                .putExtra("longitude", 116.4614));
        // Removing the place clears it. The concatenation checks that address, latitude and
        // longitude are all empty strings.
        create.findViewById(R.id.remove_address_row).performClick();
        JSONObject act = submit(create, R.id.option_1);
        assertEquals("", act.getString("address") + act.getString("latitude") + act.getString("longitude"));
    }

    @Test
    public void steppingFromThe31stToAShorterMonthKeepsItsLastDay() {
        Calendar at = Calendar.getInstance();
        // 2031 is not a leap year, so stepping forward from 31 January must land on 28 February
        // rather than roll into March.
        at.set(2031, Calendar.JANUARY, 31, 10, 0);
        ChooseDateActivity date = open(ChooseDateActivity.class,
                new Intent().putExtra("date", at.getTime()).putExtra("type", 2));
        date.findViewById(R.id.ivCreateNext).performClick();
        String label = ((TextView) date.findViewById(R.id.tvBeginTime)).getText().toString();
        assertTrue(label, label.startsWith("2031年02月28日"));
    }

    @Test
    public void aRemovedOrCancelledVoiceNoteIsNotUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CreateActivity create = openCreate(new Date(System.currentTimeMillis() + 86400000L));
        record(create, 2);
        // The removed note's upload key, kept to check afterwards that nothing was stored under
        // it.
        String removed = create.voiceKey;
        create.findViewById(R.id.remove_voice_row).performClick();
        assertEquals("", submit(create, R.id.option_1).getString("voice"));
        // 404 shows the removed note was never uploaded.
        assertEquals(404, ((HttpURLConnection) new URL(server.url() + "/" + removed).openConnection()).getResponseCode());

        create = openCreate(new Date(System.currentTimeMillis() + 2 * 86400000L));
        // A second form on another day: the release below slides above the mic, which cancels the
        // note, so no voice is sent.
        View mic = create.findViewById(R.id.back_rightImg1);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, -50, 0)); // slid up: cancelled
        assertEquals("", submit(create, R.id.option_1).getString("voice"));
    }

    @Test
    public void aVoiceNoteThatCannotBeUploadedEndsInAFailureMessage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final CreateActivity create = openCreate(new Date(System.currentTimeMillis() + 86400000L));
        record(create, 2);
        // Deleting the recorded file makes the upload fail. The form must then show the failure
        // toast and close its progress dialog.
        new File(create.voiceFilePath).delete();
        create.findViewById(R.id.submit_button).performClick();
        waitFor(() -> "发布失败,请重试".equals(ShadowToast.getTextOfLatestToast()) && settled());
        assertFalse(create.progressDialog.isShowing());
    }
}
