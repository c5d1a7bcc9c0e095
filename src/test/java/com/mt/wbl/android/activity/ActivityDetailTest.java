/*
 * Posts activities to the test server through DetailTestSupport's helpers, opens
 * ActivityDetailActivity on them and works its icons, title-bar menu entries and dialog options.
 * Each test then checks the result where it lands: the server's attendee record, the local
 * RemindDao row, scheduled alarms, toasts, started intents or EventBus events. The guest is the
 * device user until signIn(host) switches accounts mid-test, after which the host-only paths are
 * checked. The qualifier fixes a 360 by 640 dp screen for every test.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.constant.Constant;
import com.mt.wbl.android.dao.RemindDao;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.entity.Remind;
import com.mt.wbl.android.entity.eventbus.DeleteActivityEvent;
import com.mt.wbl.android.util.event.EventBus;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.CalendarDay;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.MaterialCalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity detail's jobs: viewing, replying, the title-bar menu and its links, against the
 * server stand-in. The host and a guest are on the server; the guest is signed in on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActivityDetailTest extends DetailTestSupport {

    @Test
    public void showsAnActivityFromEachEntryAndPlaysItsVoiceNote() throws Exception {
        // Uploaded before the post that names it; the player is expected to open it at
        // Constant.VOICE_DIR plus its name, the path registered below.
        upload("clip1.amr");
        long at = inHours(3);
        // After the time, the 2 and the title come key and value pairs in turn: here a
        // three-second voice note, an address, pay method 4 and the guest as payer.
        String id = post(at, 2, "看电影", "voice", "clip1.amr", "voice_length", 3, "address", "北京市朝阳区", "pay_method",
                4, "payer", guest.getString("uqid"));
        // A local reminder for the same id is what makes the remind icon show.
        new RemindDao(app()).saveRemind(new Remind(Long.parseLong(id), at, 2, 1));
        final ActivityDetailActivity a = open(id);
        assertTrue(a.titleDateText.getText().toString().startsWith(new SimpleDateFormat("yyyy年MM月dd日/").format(at)));
        assertTrue(texts(a.findViewById(R.id.mainlayout)).containsAll(Arrays.asList("老王", "看电影", "北京市朝阳区",
                "共邀请1个人", "小李")));
        assertEquals(View.VISIBLE, a.remindIcon.getVisibility());
        // ShadowMediaPlayer needs media info for a source before it can prepare it; 60000 is the
        // clip's duration in milliseconds and 0 the preparation delay, so playback can begin at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.VOICE_DIR + "clip1.amr"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        a.voiceLayout.performClick();
        waitFor(() -> a.player.isPlaying());
        assertEquals("3", a.voiceText.getText().toString());

        // The same activity is reached by its group id, by the favourites path and, once deleted
        // on the server with the host's token, by is_delete=1; the last two hide the detail
        // layout.
        assertEquals("看电影", open(new Intent().putExtra("group_id", a.details.getGroup_id())).detailTitleText.getText()
                .toString());
        ActivityDetailActivity fav = open(new Intent().putExtra("act_id", id).putExtra("collection", "collection"));
        assertTrue(texts(fav.findViewById(R.id.mainlayout)).contains("看电影"));
        assertEquals(View.GONE, fav.detailLayout.getVisibility());
        api("DELETE", "/v1/activity/" + id + "?access_token=" + token(host), null);
        ActivityDetailActivity gone = open(new Intent().putExtra("act_id", id).putExtra("is_delete", 1));
        assertEquals("活动已被删除", ((TextView) gone.findViewById(R.id.tv_wbltitle_text)).getText().toString());
        assertEquals(View.GONE, gone.detailLayout.getVisibility());
    }

    @Test
    public void aGuestJoinsWithOrWithoutAReminderOrRefuses() throws Exception {
        long at = inHours(3);
        String plain = post(at, 2, "吃饭");
        String reminded = post(at, 2, "爬山");
        String refused = post(at, 2, "开会");
        // Joining opens an option dialog with no reminder or a reminder one hour before, while
        // refusing needs option one to confirm; settled() is awaited before the server is read.
        touch(open(plain).yesIcon);
        tap(R.id.tv_quick_to_no_remind);
        waitFor(() -> settled());
        assertEquals(1, statusOf(guest, plain).getInt("attendee_status"));

        touch(open(reminded).yesIcon);
        tap(R.id.tv_quick_to_remind);
        tap(R.id.tv_one_hour_later);
        waitFor(() -> settled());
        assertEquals(1, statusOf(guest, reminded).getInt("attendee_status"));
        // The one-hour choice is sent as type 3 and stored locally as 3, and it schedules an alarm
        // at the start minus HOUR, two hours from now for a start three hours ahead.
        assertEquals(Integer.valueOf(3), server.alarmFor(guest.getString("uqid"), reminded));
        assertEquals(3, new RemindDao(app()).queryRemind(Long.parseLong(reminded)).getRemind_type());
        assertEquals(at - HOUR, alarms().getScheduledAlarms().get(0).triggerAtTime);

        touch(open(refused).notIcon);
        tap(R.id.tv_option_one);
        waitFor(() -> settled());
        assertEquals(2, statusOf(guest, refused).getInt("attendee_status"));

        // An activity an hour in the past is refused with a toast at once, before any dialog.
        touch(open(post(inHours(-1), 2, "过期的")).yesIcon);
        assertEquals("该活动已过期", ShadowToast.getTextOfLatestToast());
        signIn(host);
        // As host, the same activity refuses both joining and declining, each with its own toast
        // right after the click.
        ActivityDetailActivity a = open(plain);
        a.yesIcon.performClick();
        assertEquals("你已经参加自己创建的活动", ShadowToast.getTextOfLatestToast());
        a.notIcon.performClick();
        assertEquals("你不能拒绝自己创建的活动", ShadowToast.getTextOfLatestToast());
    }

    /** Keeps the ids of the DeleteActivityEvents posted, as the calendar tab receives them. */
    public static class Deletes {
        final List<String> ids = new ArrayList<>();

        /**
         * Records each event's act_id in delivery order, so one delete must leave exactly one
         * entry.
         */
        public void onEventMainThread(DeleteActivityEvent event) {
            ids.add(event.getAct_id());
        }
    }

    @Test
    public void theMenuFavouritesSharesQuitsEditsAndDeletes() throws Exception {
        String id = post(inHours(3), 2, "唱歌");
        // Favouriting on one opening is reflected by the next: the label reads 取消收藏, and a second
        // click reverses it.
        menu(open(id), R.id.ll_activity_detail_hoverFavorite).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        ActivityDetailActivity a = open(id);
        View favourite = menu(a, R.id.ll_activity_detail_hoverFavorite);
        TextView label = (TextView) favourite.getRootView().findViewById(R.id.tv_activity_detail_hoverFavorite);
        assertEquals("取消收藏", label.getText().toString());
        favourite.performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", label.getText().toString());
        menu(a, R.id.ll_activity_detail_hoverShare).performClick();
        assertEquals("分享", ShadowToast.getTextOfLatestToast());
        // Quitting needs the confirming option one; the screen finishes, and the server then
        // reports the guest as not in the activity.
        menu(a, R.id.ll_activity_detail_hoverQuit).performClick();
        tap(R.id.tv_option_one);
        waitFor(a::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("你不在该活动中", statusOf(guest, id).getString("msg"));

        signIn(host);
        a = open(id);
        a.findViewById(R.id.titlelay_back_layout).performClick();
        assertTrue(a.isFinishing());
        a = open(id);
        menu(a, R.id.ll_activity_detail_hoverEdit).performClick();
        // Edit hands the whole Details object and edit_type "edit" to CreateActivity and closes
        // the detail screen.
        Intent edit = next(a, CreateActivity.class);
        assertEquals("edit", edit.getStringExtra("edit_type"));
        assertEquals(id, ((Details) edit.getSerializableExtra("details")).getAct_id());
        assertTrue(a.isFinishing());
        a = open(id);
        Deletes deletes = new Deletes();
        // Registered before the delete click and unregistered only after the screen finishes, so
        // the event posted by the delete is caught; afterwards the server answers status 0 for the
        // id.
        EventBus.getDefault().register(deletes);
        menu(a, R.id.ll_activity_detail_hoverDelete).performClick();
        tap(R.id.tv_option_one);
        waitFor(a::isFinishing);
        EventBus.getDefault().unregister(deletes);
        assertEquals(Arrays.asList(id), deletes.ids);
        assertEquals(0, api("GET", "/v1/activity/" + id, null).getInt("status"));
    }

    @Test
    public void itsLinksOpenInviteChatProfilesAndThePlace() throws Exception {
        String id = post(inHours(3), 2, "打球", "address", "北京市朝阳区", "longitude", "116.4",
                "latitude", "39.9", "pay_method", 4, "payer", host.getString("uqid"));
        final ActivityDetailActivity a = open(id);
        a.addIcon.performClick();
        Intent invite = next(a, CreateInviteActivity.class);
        // Three extras are joined into one string, so a single assertion checks the type, the
        // activity id and the host's uqid.
        assertEquals("invite" + id + host.getString("uqid"), invite.getStringExtra("type")
                + invite.getStringExtra("act_id") + invite.getStringExtra("host_uqid"));
        assertEquals(1, ((List<?>) invite.getSerializableExtra("userInfo_list")).size());
        // The chat opens only after an asynchronous step, so the test waits for a started intent
        // before taking it.
        touch(a.messageIcon);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = next(a, ChatRoomActivity.class);
        assertEquals(a.details.getGroup_id(), chat.getStringExtra("groupId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        a.detailIcon.performClick();
        assertEquals(host.getString("uqid"), next(a, FriendInfoActivity.class).getStringExtra("uqid"));
        a.paymentAvatar.performClick();
        assertEquals(host.getString("uqid"), next(a, FriendInfoActivity.class).getStringExtra("uqid"));
        a.placeLayout.performClick();
        Intent map = next(a, BaiduMapActivity.class);
        // The map gets the coordinates, theme and address as strings, plus an activity_detail
        // marker extra.
        assertEquals("116.4 39.9 打球 北京市朝阳区 activity_detail", map.getStringExtra("longitude") + " "
                + map.getStringExtra("latitude") + " " + map.getStringExtra("theme") + " "
                + map.getStringExtra("address") + " " + map.getStringExtra("activity_detail"));

        signIn(host);
        // A host alone in an activity, with an empty attendees list, is refused a chat with a
        // toast, and no screen starts.
        ActivityDetailActivity alone = open(post(inHours(3), 2, "一个人", "attendees", new JSONArray()));
        alone.messageIcon.performClick();
        waitFor(() -> "不能和自己聊天".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(alone).getNextStartedActivity());
    }

    @Test
    public void quittingTakesTheActivityOffTheCalendar() throws Exception {
        // Posted at the current time so it falls on today's calendar cell.
        String id = post(System.currentTimeMillis(), 2, "散步");
        MaterialCalendarView calendar = (MaterialCalendarView) Robolectric.buildActivity(MainActivity.class).setup()
                .get().findViewById(R.id.calendarView);
        CalendarDay today = new CalendarDay();
        // Both the underline and settled() are awaited, so the quit starts after the calendar's
        // loading has finished.
        waitFor(() -> calendar.isUnderlined(today) && settled());
        ActivityDetailActivity a = open(id);
        menu(a, R.id.ll_activity_detail_hoverQuit).performClick();
        tap(R.id.tv_option_one);
        waitFor(() -> !calendar.isUnderlined(today));
    }

    @Test
    public void eachButtonShowsItsWordAndTheMenusWordGoesWithTheMenu() throws Exception {
        String id = post(inHours(3), 2, "爬山");
        ActivityDetailActivity a = open(id);
        assertNotNull(wordOf(a.notIcon, "拒绝"));
        assertNotNull(wordOf(a.yesIcon, "参加"));
        assertNotNull(wordOf(a.messageIcon, "群聊"));
        assertNotNull(wordOf(a.findViewById(R.id.iv_wbltitle_right_icon), "菜单"));
        // The invite icon is scrolled into view before its word is looked up.
        a.scrollView.fullScroll(View.FOCUS_DOWN);
        assertNotNull(wordOf(a.addIcon, "邀请"));
        ActivityDetailActivity gone = open(new Intent().putExtra("act_id", id).putExtra("is_delete", 1));
        // A deleted activity's title bar offers no menu word.
        assertNull(wordOf(gone.findViewById(R.id.iv_wbltitle_right_icon), "菜单"));
    }

    @Test
    public void anEditedDetailShowsItsNewPlaceAndInviteesAndTheChatOpensAfterAFailedLookup() throws Exception {
        signIn(host);
        String id = post(inHours(3), 2, "聚会", "attendees", new JSONArray());
        open(id); // kept on the device with no place and no invitees
        // The host's PUT adds a place and an invitee on the server only; the reopened screen must
        // show both rather than the empty copy it kept.
        api("PUT", "/v1/activity/" + id + "?access_token=" + token(host), new JSONObject()
                .put("address", "北京市朝阳区").put("attendees", new JSONArray().put(guest.getString("uqid"))).toString());
        final ActivityDetailActivity a = open(id);
        assertEquals(View.VISIBLE, a.placeLayout.getVisibility());
        assertEquals(View.VISIBLE, a.inviteLayout.getVisibility());
        // Port 1 on the loopback address is expected to refuse the connection, so the first lookup
        // fails; chatLookupIdle marks its end, and the property is set back before the retry.
        System.setProperty("wbl.server", "http://127.0.0.1:1"); // the group lookup fails once
        touch(a.messageIcon);
        waitFor(() -> a.chatLookupIdle);
        System.setProperty("wbl.server", server.url());
        touch(a.messageIcon);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(a.details.getGroup_id(), next(a, ChatRoomActivity.class).getStringExtra("groupId"));
    }
}
