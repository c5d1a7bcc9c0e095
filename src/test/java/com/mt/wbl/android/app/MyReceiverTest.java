/*
 * Delivers to MyReceiver the broadcasts a JPush service sends: custom messages by content type,
 * received notifications, and opened notifications with JSON extras. Each test checks the effects
 * on the DAOs, AlarmManager, the chat conversations, toasts and the started activity. send targets
 * only this app and idles the main looper, so work done on the main thread can be asserted
 * straight away, while work that waits on the server is polled with waitFor. Content types 1 to 7
 * each have a job; other numbers are ignored. Opened extras are routed by the first key found, in
 * the order friend_request, activity, remind, friend_accept.
 */
package com.mt.wbl.android.app;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.http.ServerRedirect;
import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.R;
import com.mt.wbl.android.activity.ActivityDetailActivity;
import com.mt.wbl.android.activity.ChatRoomActivity;
import com.mt.wbl.android.activity.ChooseTagActivitiy;
import com.mt.wbl.android.activity.NewFriendActivity;
import com.mt.wbl.android.activity.WebViewActivity;
import com.mt.wbl.android.dao.DetailsDao;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.dao.RemindDao;
import com.mt.wbl.android.dao.RequestDao;
import com.mt.wbl.android.dao.TagDao;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.entity.Remind;
import com.mt.wbl.android.entity.Tags;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push jobs: the intents the push service would send, delivered to MyReceiver against the
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest extends AppTestSupport {

    private Application app;
    private JSONObject me;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        me = signedInAccount();
    }

    private void send(Intent intent) {
        // setPackage limits delivery to this app's receivers. Idling runs what the receiver posted
        // to the main looper before the caller asserts.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A custom message; the push service hands the content type over as text. */
    private void message(int type, String message) {
        // The content type is sent as a string, so the receiver must parse it as a number before
        // choosing a job.
        send(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, String.valueOf(type))
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }

    /** Opens a notification with these extras; returns the screen it starts. */
    private Intent opened(String extras) {
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Removes and returns the next start; it is null when nothing was started, which
        // notificationsWithoutExtrasDoNothing relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Counts every broadcast recorded with this action so far in the test, not only the most
     * recent ones.
     */
    private int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Parsed to the minute in the default time zone, for comparison with the stored act_time and
     * the alarm trigger times.
     */
    private static long time(String dateTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime).getTime();
    }

    @Test
    public void newFriendMessageSavesTheContact() throws Exception {
        JSONObject friend = registerOnServer(newMobile(), "x");
        final String uqid = friend.getString("uqid");
        api("POST", "/v1/user/property?access_token=" + friend.getString("access_token"), "{\"nickname\":\"张三\"}");

        // Type 2 carries the new friend's uqid. The receiver must save the contact with the
        // nickname set above and its pinyin, then send one contact broadcast.
        message(2, uqid);
        waitFor(() -> new ItemDao(app).getItem(uqid) != null);
        assertEquals("张三", new ItemDao(app).getItem(uqid).getContent());
        assertEquals("zhangsan", new ItemDao(app).getItem(uqid).getPinyin());
        assertEquals(1, broadcasts("com.mt.wbl.receiver.contact"));
    }

    @Test
    public void changedActivityIsCachedAndItsReminderMoves() throws Exception {
        final String id = createActivity(me, "爬山", "2099-01-02", "09:30");
        // A reminder already stored for the activity, before the activity is cached. The asserts
        // below show its alarm landing 5 minutes before the start.
        new RemindDao(app).saveRemind(new Remind(Long.parseLong(id), 0, 2, 1));
        final DetailsDao details = new DetailsDao(app);

        // Type 3 caches the details and sets the reminder's act_time to 09:30, so the alarm goes
        // off at 09:25.
        message(3, id);
        waitFor(() -> details.getDetailsByActId(id) != null);
        assertEquals("爬山", details.getDetailsByActId(id).getTitle());
        assertEquals(time("2099-01-02 09:30"), new RemindDao(app).queryRemind(Long.parseLong(id)).getAct_time());
        assertEquals(time("2099-01-02 09:25"), alarms().get(0).getTriggerAtMs());

        api("PUT", "/v1/activity/" + id + "?access_token=" + me.getString("access_token"),
                "{\"title\":\"看海\",\"act_time\":\"10:00\"}");
        // After the server moves the start to 10:00, type 5 must recache the details and replace
        // the alarm: still one alarm, now at 09:55.
        message(5, id);
        waitFor(() -> "看海".equals(details.getDetailsByActId(id).getTitle()));
        assertEquals(time("2099-01-02 10:00"), new RemindDao(app).queryRemind(Long.parseLong(id)).getAct_time());
        assertEquals(1, alarms().size());
        assertEquals(time("2099-01-02 09:55"), alarms().get(0).getTriggerAtMs());
    }

    @Test
    public void goneActivityDropsCacheAndReminder() throws Exception {
        // Types 1 and 4 both remove the activity. Each round first caches it with type 3 and waits
        // for its alarm, so the removal has something to drop.
        for (int type : new int[] {1, 4}) {
            final String id = createActivity(me, "聚餐" + type, "2099-01-02", "18:00");
            new RemindDao(app).saveRemind(new Remind(Long.parseLong(id), 0, 2, 1));
            message(3, id);
            waitFor(() -> new DetailsDao(app).getDetailsByActId(id) != null && !alarms().isEmpty());

            // Removal is asserted without waiting, so the cache row, the reminder and the alarm
            // must all be gone once the looper is idle.
            message(type, id);
            assertNull(new DetailsDao(app).getDetailsByActId(id));
            assertNull(new RemindDao(app).queryRemind(Long.parseLong(id)));
            assertTrue(alarms().isEmpty());
        }
    }

    @Test
    public void removedByAFriendDropsContactAndClosesTheChat() throws Exception {
        String friend = registerOnServer(newMobile(), "x").getString("uqid");
        Item item = new Item();
        item.setUqid(friend);
        item.setContent("李四");
        item.setPinyin("lisi");
        item.setAvatar("null");
        new ItemDao(app).saveItem(item);
        // One chat message from the friend, fetched into the conversation, with the chat screen
        // open before the removal arrives.
        api("POST", "/chat/messages", new JSONObject().put("from", friend).put("to", me.getString("uqid"))
                .put("type", "txt").put("text", "在吗").toString());
        EMChatManager.getInstance().fetchNewMessagesNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EMChatManager.getInstance().getConversation(friend).getMsgCount());
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra("userId", friend).putExtra("chatType", 1)).setup().get();

        // Type 6 must drop the contact, empty the conversation, finish the open chat and show the
        // removal toast.
        message(6, friend);
        assertNull(new ItemDao(app).getItem(friend));
        assertEquals(0, EMChatManager.getInstance().getConversation(friend).getMsgCount());
        assertTrue(chat.isFinishing());
        assertEquals("你被对方删除好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagsMessageReplacesTheHotTags() throws Exception {
        // An old tag that type 7 must replace rather than keep alongside the new ones.
        new TagDao(app).saveTag(new Tags(9, "旧标签"));

        message(7, "");
        // The server's hot tags replace the local list: eight tags, starting with the expected
        // first label. The tag picker then shows a new tag and not the old one.
        waitFor(() -> new TagDao(app).getAllTags().size() == 8);
        assertEquals("聚餐", new TagDao(app).getAllTags().get(0).getLabel());
        List<String> texts = new ArrayList<String>();
        collectTexts(Robolectric.buildActivity(ChooseTagActivitiy.class).setup().get().findViewById(R.id.mainlayout), texts);
        assertTrue(texts.contains("旅行"));
        assertFalse(texts.contains("旧标签"));
    }

    @Test
    public void friendRequestNotificationIsSaved() throws Exception {
        int before = new RequestDao(app).getPendingRequests().size();
        // A received notification whose extras hold friend_request saves one pending request and
        // sends one contact broadcast.
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"friend_request\":{\"uqid\":\"100777\",\"nickname\":\"王五\",\"time\":1500000000,\"avatar\":\"null\"}}"));
        assertEquals(before + 1, new RequestDao(app).getPendingRequests().size());
        assertEquals(1, broadcasts("com.mt.wbl.receiver.contact"));
    }

    @Test
    public void openedFriendRequestShowsNewFriends() {
        Intent next = opened("{\"friend_request\":{\"uqid\":\"100777\"}}");
        assertEquals(NewFriendActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP is required so an existing new-friends screen is brought forward with those
        // above it cleared, instead of a second copy being stacked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void openedActivityShowsItsDetailAsItStands() {
        // Without deleted or kicked there is no is_delete extra. With deleted the extra is 1, and
        // with kicked it is 2.
        Intent next = opened("{\"activity\":{\"act_id\":\"7\"}}");
        assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("act_id"));
        assertFalse(next.hasExtra("is_delete"));
        assertEquals(1, opened("{\"activity\":{\"act_id\":\"7\",\"deleted\":1}}").getIntExtra("is_delete", 0));
        assertEquals(2, opened("{\"activity\":{\"act_id\":\"7\",\"kicked\":1}}").getIntExtra("is_delete", 0));
    }

    @Test
    public void openedOfficialActivityShowsItsPage() throws Exception {
        String id = createActivity(me, "官方音乐节", "2099-05-01", "19:00");
        // official sends the activity to WebViewActivity instead of the detail. The loaded page is
        // fetched through ServerRedirect.rewrite to confirm it carries the activity's title.
        Intent next = opened("{\"activity\":{\"act_id\":\"" + id + "\",\"official\":1}}");
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wv_web_view)).getLastLoadedUrl();
        assertEquals("http://www.app.example/activity/" + id, url);
        String html = new Scanner(new URL(ServerRedirect.rewrite(url)).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<h1>官方音乐节</h1>"));
    }

    @Test
    public void openedReminderShowsTheDetail() {
        Intent next = opened("{\"remind\":1,\"act_id\":\"8\"}");
        assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8", next.getStringExtra("act_id"));
    }

    @Test
    public void openedAcceptanceOpensTheChat() {
        Intent next = opened("{\"friend_accept\":{\"uqid\":\"100888\"}}");
        assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100888", next.getStringExtra("userId"));
        assertEquals(1, next.getIntExtra("chatType", 0));
    }

    @Test
    public void contentTypesOutsideOneToSevenAreIgnored() throws Exception {
        // Types 8 and 0 must leave the single saved tag alone, whereas type 7 would have replaced
        // it.
        new TagDao(app).saveTag(new Tags(0, "旧标签"));
        message(8, "");
        message(0, "");
        assertEquals(1, new TagDao(app).getAllTags().size());
    }

    @Test
    public void openedExtrasKeysAreCheckedInOrder() {
        // Precedence traced: friend_request beats activity, activity beats remind, and remind
        // beats friend_accept. Inside activity, official beats deleted, and deleted (1) beats
        // kicked (2).
        assertEquals(NewFriendActivity.class.getName(), opened("{\"friend_request\":{},\"activity\":{\"act_id\":\"7\"}}")
                .getComponent().getClassName());
        assertEquals("7", opened("{\"activity\":{\"act_id\":\"7\"},\"remind\":1,\"act_id\":\"8\"}").getStringExtra("act_id"));
        assertEquals(ActivityDetailActivity.class.getName(), opened("{\"remind\":1,\"act_id\":\"8\",\"friend_accept\":{\"uqid\":\"1\"}}")
                .getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), opened("{\"activity\":{\"act_id\":\"7\",\"official\":1,\"deleted\":1}}")
                .getComponent().getClassName());
        assertEquals(1, opened("{\"activity\":{\"act_id\":\"7\",\"deleted\":1,\"kicked\":1}}").getIntExtra("is_delete", 0));
    }

    @Test
    public void notificationsWithoutExtrasDoNothing() {
        // A notification with only an id sends no contact broadcast, and opening one with null
        // extras starts no screen.
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5));
        assertEquals(0, broadcasts("com.mt.wbl.receiver.contact"));
        assertNull(opened(null));
    }
}
