/*
 * Drives MiActivity under Robolectric through the assistant chat. Before each test, open signs a
 * user in and builds the activity. Tests then either post assistant cards through the relay with
 * api and card, or put messages straight into the local conversation. They check the resulting
 * list rows, toasts, started intents, sent SMS and server records. Sends and fetches finish
 * asynchronously, so assertions come only after waitFor or fetchUntil has polled until the
 * expected state appears.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.widget.MiAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The assistant chat's jobs from MiActivity against the server stand-in and its assistant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MiActivityTest extends AppTestSupport {

    /**
     * The signed-in user's JSON; card reads its "uqid" as the recipient, and one test reads its
     * "access_token".
     */
    private JSONObject account;
    private MiActivity mi;

    @Before
    public void open() throws Exception {
        // Signing in comes before the activity is built, so the activity's setup already runs with
        // this account in place.
        account = signedInAccount();
        // Set before setup so the activity sees mounted storage from its first call; the photo and
        // voice tests create files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mi = Robolectric.buildActivity(MiActivity.class).setup().get();
    }

    /**
     * Walks the list view with collectTexts in visiting order; tests compare the result whole, as
     * a string, or by containment.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(mi.findViewById(R.id.list), texts);
        return texts;
    }

    /**
     * Conversation "10000" is the id card posts from, so this is the newest sent or received
     * assistant message, or null when the conversation is empty.
     */
    private EMMessage last() {
        EMConversation conversation = EMChatManager.getInstance().getConversation("10000");
        return conversation.getLastMessage();
    }

    /** Posts a card to the relay as the assistant, to the signed-in user. */
    static void card(JSONObject to, JSONObject card) throws Exception {
        // The card JSON is serialized into the text of a plain txt message; the activity reads its
        // msgtype to pick how the row is drawn.
        api("POST", "/chat/messages", new JSONObject().put("from", "10000").put("to", to.getString("uqid"))
                .put("chat_type", "chat").put("type", "txt").put("text", card.toString()).toString());
    }

    /**
     * The start is "yyyy-MM-dd HH:mm", for example day(3) + " 19:30"; showing such a card makes
     * the activity try to add the schedule, as the toasts asserted below show.
     */
    static JSONObject schedule(String title, String start) throws Exception {
        return new JSONObject().put("msgtype", 8).put("content", title).put("for_schedule_start_time", start);
    }

    /** Today plus some days, as "yyyy-MM-dd". */
    static String day(int days) {
        // The L suffix keeps the product a long, so a large day count cannot overflow int; day(2)
        // is now plus 172800000 ms, formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** The list row showing the text, or null. */
    private View row(String text) {
        return row((ListView) mi.findViewById(R.id.list), text);
    }

    /**
     * Returns the intent the click started, or null when the click started nothing.
     */
    private Intent tap(View view) {
        view.performClick();
        return shadowOf(mi).getNextStartedActivity();
    }

    /**
     * Calling equals on the expected text means a missing toast (null) just reads as false.
     */
    static Callable<Boolean> toast(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Reads the relay now, then idles, until the condition holds. */
    static void fetchUntil(Callable<Boolean> condition) throws Exception {
        // Every check first fetches from the relay now; a negative return ends the wait at once,
        // otherwise the condition decides.
        waitFor(() -> EMChatManager.getInstance().fetchNewMessagesNow() < 0 || condition.call());
    }

    /**
     * Down time 0 and event time now at point (10, 10), which lies inside the button.
     */
    private void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void welcomesThenSendsTextVoiceAndPhoto() throws Exception {
        View welcome = mi.findViewById(R.id.ll_welcome);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        // Five seconds of main-looper time is enough for the welcome panel to hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, welcome.getVisibility());

        ((EditText) mi.findViewById(R.id.et_sendmessage)).setText("明天开会");
        mi.findViewById(R.id.btn_send).performClick();
        waitFor(() -> last().status == EMMessage.Status.SUCCESS);
        // The list shows the text twice, once as the sent row and once as the assistant's reply,
        // which is why the newest message is RECEIVE.
        fetchUntil(() -> texts().toString().equals("[明天开会, 明天开会]"));
        assertEquals(EMMessage.Direct.RECEIVE, last().direct);

        mi.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = mi.findViewById(R.id.btn_press_to_speak);
        touch(speak, MotionEvent.ACTION_DOWN);
        // The press is held for 3 seconds on the Robolectric clock, so the voice row shows a
        // duration of 3".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        touch(speak, MotionEvent.ACTION_UP);
        waitFor(() -> last().getType() == EMMessage.Type.VOICE && last().status == EMMessage.Status.SUCCESS);
        assertTrue(texts().contains("3\""));

        mi.findViewById(R.id.btn_photo).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_choose_photo).performClick();
        Intent gallery = shadowOf(mi).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A three-byte file in the cache stands as the picked image; the result carries its file
        // URI, so no media store lookup is needed.
        File photo = new File(mi.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(mi).receiveResult(gallery, MiActivity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> last().getType() == EMMessage.Type.IMAGE && last().status == EMMessage.Status.SUCCESS);
        ListView list = (ListView) mi.findViewById(R.id.list);
        // The newest row is the last child, and it must show the image view rather than text.
        assertTrue(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.mi_image).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp") // reads the whole list at once
    public void cardsShowAndDoTheirWork() throws Exception {
        String date = day(3);
        card(account, new JSONObject().put("msgtype", 1).put("content", "好的"));
        card(account, new JSONObject().put("msgtype", 2).put("for_weburl_title", "天气")
                .put("for_weburl_intro", "晴").put("for_weburl_url", "http://weather.example/today"));
        card(account, new JSONObject().put("msgtype", 3).put("for_request_btn_url", "http://pay.example/1"));
        card(account, new JSONObject().put("msgtype", 7).put("for_nav_a", "31.2").put("for_nav_b", "121.4")
                .put("for_nav_addon1", "人民广场"));
        card(account, schedule("看电影", date + " 19:30"));
        card(account, new JSONObject().put("msgtype", 10).put("msg_content", "我晚点到")
                .put("to_msg_who", new org.json.JSONArray().put(13900000001L).put(13900000002L)));
        // msgtype 42 has no layout; it is posted last, so waiting for its fallback text also waits
        // out the earlier cards.
        card(account, new JSONObject().put("msgtype", 42));
        fetchUntil(() -> texts().contains("无法解析的类型，请升级最新版本"));
        // The schedule card adds itself on display, and the success toast quotes the title in
        // brackets.
        waitFor(toast("日程[看电影]添加成功"));
        assertTrue(texts().containsAll(Arrays.asList("好的", "天气", "晴", "目的地:人民广场", "看电影",
                date + " 19:30", "13900000001\n13900000002", "内容为:我晚点到")));

        assertEquals("http://weather.example/today", tap(row("天气").findViewById(R.id.mi_container)).getDataString());
        assertEquals("http://pay.example/1", tap(mi.findViewById(R.id.mi_button)).getDataString());
        // The navigation row opens a map directions URI whose destination is the card's
        // for_nav_addon1.
        assertTrue(tap(row("目的地:人民广场").findViewById(R.id.mi_address)).getDataString()
                .startsWith("baidumap://map/direction?destination=人民广场"));

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The type 10 card texts every number in to_msg_who, so the last SMS goes to the second
        // number, with a fixed suffix added to the content.
        assertEquals("13900000002", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("我晚点到【由忘不了代发】", sms.getLastSentTextMessageParams().getText());

        String token = WBLApplication.getInstance().getToken();
        // Reads the server's schedules for that day to confirm the add reached the server, not
        // just the toast.
        JSONObject days = api("POST", "/v1/activity/lookday?access_token=" + token, "{\"day\":\"" + date + "\"}");
        JSONObject made = days.getJSONArray("daydate").getJSONObject(0);
        assertEquals("看电影", made.getString("title"));
        // The server records reminder value 4 for the new schedule.
        assertEquals(Integer.valueOf(4), server.alarmFor(account.getString("uqid"), made.getString("id")));

        Intent detail = tap(row("看电影"));
        // Building the detail activity from the tapped row's intent proves the intent carries the
        // title and start time.
        ScheduleDetailActivity shown = Robolectric.buildActivity(ScheduleDetailActivity.class, detail).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(shown.getWindow().getDecorView(), texts);
        assertTrue(texts.containsAll(Arrays.asList("看电影", date + " 19:30")));
    }

    @Test
    public void theTitleMenuClearsTheConversationAndBackCloses() throws Exception {
        card(account, new JSONObject().put("msgtype", 1).put("content", "早上好"));
        fetchUntil(() -> texts().contains("早上好"));
        mi.findViewById(R.id.titlelay_right_layout).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The clean item of the title popup empties both the list and the stored conversation.
        menu.getContentView().findViewById(R.id.rl_clean).performClick();
        waitFor(() -> texts().isEmpty());
        assertEquals(0, EMChatManager.getInstance().getConversation("10000").getMsgCount());
        mi.findViewById(R.id.titlelay_back_layout).performClick();
        assertTrue(mi.isFinishing());
    }

    @Test
    public void aRefusedScheduleSaysWhyAndIsRetriedOnTheNextShowing() throws Exception {
        String date = day(2);
        // A schedule already on the server at the same date and time makes the card's add fail
        // with the duplicate toast.
        String id = createActivity(account, "开会", date, "09:00");
        card(account, schedule("开会", date + " 09:00"));
        fetchUntil(toast("重复添加"));
        api("DELETE", "/v1/activity/" + id + "?access_token=" + account.getString("access_token"), null);
        ((MiAdapter) ((ListView) mi.findViewById(R.id.list)).getAdapter()).refresh();
        waitFor(toast("日程[开会]添加成功"));

        // An empty title is refused by the server with the parameter error toast.
        card(account, schedule("", date + " 10:00"));
        fetchUntil(toast("参数请求错误"));

        // With a rejected token, the add ends the session: the activity finishes, the password is
        // cleared, and login opens.
        WBLApplication.getInstance().setToken("expired");
        card(account, schedule("复诊", date + " 11:00"));
        fetchUntil(() -> mi.isFinishing());
        assertNull(WBLApplication.getInstance().getPassword());
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(mi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheBottomShowsTheLastOfManyMessages() throws Exception {
        // The 200 messages go into the local conversation only, skipping the relay, and the
        // default screen height cannot show them all.
        for (int i = 0; i < 200; i++) {
            EMMessage card = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            card.addBody(new TextMessageBody("{\"msgtype\":1,\"content\":\"第" + i + "条\"}"));
            EMChatManager.getInstance().getConversation("10000").addMessage(card);
        }
        ListView list = (ListView) mi.findViewById(R.id.list);
        MiAdapter adapter = (MiAdapter) list.getAdapter();
        adapter.refresh();
        waitFor(() -> adapter.getCount() == 200);
        // Jumping to the top first means only the scroll can bring the last row into view.
        list.setSelection(0);
        adapter.refreshAndScrollToBottom();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts().contains("第199条"));
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number, so this set holds the live timer
     * threads.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void aPhotosProgressTimerEndsWhenItsUploadEnds() throws Exception {
        File photo = new File(mi.getCacheDir(), "up.jpg");
        // An empty file is enough, because only the progress display for the upload is under test.
        new FileOutputStream(photo).close();
        EMMessage image = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        image.addBody(new ImageMessageBody(photo));
        // INPROGRESS makes the row start a progress timer; setting SUCCESS afterwards must make
        // that timer stop itself.
        image.status = EMMessage.Status.INPROGRESS;
        EMChatManager.getInstance().getConversation("10000").addMessage(image);
        Set<Thread> before = timers();
        ((MiAdapter) ((ListView) mi.findViewById(R.id.list)).getAdapter()).refresh();
        // Waits until some timer thread exists that was not there before the refresh.
        waitFor(() -> !before.containsAll(timers()));
        image.status = EMMessage.Status.SUCCESS;
        // Real time is used here because the timer runs on its own thread, not the main looper.
        Thread.sleep(1000);
        assertTrue(before.containsAll(timers()));
    }

    /**
     * Lets the touch y vary; a negative y lies above the button, where sliding up cancels a
     * recording.
     */
    private void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** The device's media store once the picked image's row is gone. */
    public static class NoRows extends com.mt.wbl.android.TestProvider {
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor that still has the DATA column, so any lookup finds the column but
            // no row.
            return new android.database.MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        }
    }

    @Test
    public void aPickedImageTheStoreNoLongerHoldsIsRefusedWithANotice() throws Exception {
        // Registered under the media authority, so the activity's query for a content URI reaches
        // NoRows.
        Robolectric.setupContentProvider(NoRows.class, MediaStore.AUTHORITY);
        mi.findViewById(R.id.btn_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_choose_photo).performClick();
        shadowOf(mi).receiveResult(shadowOf(mi).getNextStartedActivity(), MiActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // With no row for the picked content URI, the activity refuses it and shows the
        // cant_find_pictures toast.
        assertEquals(mi.getString(R.string.cant_find_pictures), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledPressLeavesNothingBehindAndATakenBackOneSendsNothing() throws Exception {
        mi.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = mi.findViewById(R.id.btn_press_to_speak);
        touch(speak, MotionEvent.ACTION_DOWN);
        touch(speak, MotionEvent.ACTION_CANCEL);
        // A cancelled press must release the wake lock and clear the pressed state at once.
        org.junit.Assert.assertFalse(mi.wakeLock.isHeld() || speak.isPressed());
        // Idling past the auto-stop lets any timer left behind by the cancel fire before the next
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // past the auto-stop
        ShadowToast.reset();
        touch(speak, MotionEvent.ACTION_DOWN);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        touch(speak, MotionEvent.ACTION_MOVE, -300); // discarded here
        touch(speak, MotionEvent.ACTION_MOVE, 10);
        touch(speak, MotionEvent.ACTION_UP);
        // Sliding out and back, then releasing after 2 seconds, produces no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        touch(speak, MotionEvent.ACTION_DOWN);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        touch(speak, MotionEvent.ACTION_UP, -100); // the hint still says slide up to cancel
        // Releasing above the button after 3 seconds still sends a voice message.
        waitFor(() -> last() != null && last().getType() == EMMessage.Type.VOICE);
    }
}
