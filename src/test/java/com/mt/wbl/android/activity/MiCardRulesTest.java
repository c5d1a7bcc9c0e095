/*
 * Checks the assistant conversation's cards under Robolectric, asserting on the status
 * MiMessageDao stores for each message. Cards arrive as JSON text bodies and are turned into
 * adapter view types. Schedule and SMS cards are replayed across two MiActivity launches, and
 * their side effects must happen only once. The alarm lead is worked out from a start time, and a
 * request that gets no answer, or an answer that is held back, must end in the expected status.
 * signIn runs before each test and fixes the conversation that card and fetchUntil fill, so they
 * must run before an activity is built.
 */
package com.mt.wbl.android.activity;

import android.telephony.SmsManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.MiMessageDao;
import com.mt.wbl.android.util.LoadType;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.widget.MiAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.mt.wbl.android.activity.MiActivityTest.card;
import static com.mt.wbl.android.activity.MiActivityTest.day;
import static com.mt.wbl.android.activity.MiActivityTest.fetchUntil;
import static com.mt.wbl.android.activity.MiActivityTest.schedule;
import static com.mt.wbl.android.activity.MiActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The assistant cards' rules: dispatch by msgtype, side effects run once (mi_message), the alarm's
 * time advance, and a request with no answer mapped to status 0.
 */
@RunWith(RobolectricTestRunner.class)
public class MiCardRulesTest extends AppTestSupport {

    private JSONObject account;
    private EMConversation conversation;

    @Before
    public void signIn() throws Exception {
        account = signedInAccount();
        // Every test counts and asserts on this one conversation, so fetchUntil's conditions only
        // hold once the cards have landed here.
        conversation = EMChatManager.getInstance().getConversation("10000");
    }

    /**
     * The message id is parsed as the long key MiMessageDao looks rows up by, so it must be
     * numeric.
     */
    private int statusOf(EMMessage message) {
        return new MiMessageDao(RuntimeEnvironment.getApplication())
                .queryMessage(Long.parseLong(message.getMsgId())).getStatus();
    }

    @Test
    public void cardsAreDispatchedByMsgtypeAndSentMessagesByType() throws Exception {
        // Eight received cards and three sent messages make the 11 rows the adapter must reach.
        // Msgtype 42 is outside the handled set.
        for (int msgtype : new int[]{1, 2, 3, 7, 8, 9, 10, 42}) {
            EMMessage card = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            card.addBody(new TextMessageBody("{\"msgtype\":" + msgtype + "}"));
            conversation.addMessage(card);
        }
        for (EMMessage.Type type : new EMMessage.Type[]{EMMessage.Type.TXT, EMMessage.Type.IMAGE, EMMessage.Type.VOICE}) {
            conversation.addMessage(EMMessage.createSendMessage(type));
        }
        MiAdapter adapter = new MiAdapter(Robolectric.buildActivity(MiActivity.class).create().get());
        adapter.refresh();
        // The count is polled so the type list is read only once all 11 rows are present.
        waitFor(() -> adapter.getCount() == 11);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // Read in insertion order, msgtypes 1, 2, 3, 7, 8, 9, 10 and 42 give view types 1, 2, 3,
        // 4, 5, 9, 6 and -1. The sent TXT, IMAGE and VOICE messages give 0, 7 and 8.
        assertEquals("[1, 2, 3, 4, 5, 9, 6, -1, 0, 7, 8]", types.toString());
    }

    @Test
    public void scheduleAndSmsCardsRunOnceAcrossShowings() throws Exception {
        // A schedule card for tomorrow and a msgtype 10 card carrying a text and one recipient
        // number. Both are in the conversation before the first launch.
        card(account, schedule("复盘", day(1) + " 20:00"));
        card(account, new JSONObject().put("msgtype", 10).put("msg_content", "到了")
                .put("to_msg_who", new org.json.JSONArray().put(13900000003L)));
        fetchUntil(() -> conversation.getMsgCount() == 2);
        // The first showing must add the schedule, which shows a success toast, and send the SMS
        // to the card's number.
        Robolectric.buildActivity(MiActivity.class).setup();
        waitFor(toast("日程[复盘]添加成功"));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("13900000003", sms.getLastSentTextMessageParams().getDestinationAddress());
        // Clearing the last SMS lets the null check below catch any second send.
        sms.clearLastSentTextMessageParams();

        // The second showing of the same two cards must repeat neither effect, and both stored
        // statuses stay 0.
        Robolectric.buildActivity(MiActivity.class).setup();
        Thread.sleep(300); // time for a repeated request to come back
        waitFor(() -> true);
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals(0, statusOf(conversation.getMessage(0)));
        assertEquals(0, statusOf(conversation.getMessage(1)));
        String token = WBLApplication.getInstance().getToken();
        // Exactly one entry for that day on the server; a repeated schedule post would make it
        // two.
        assertEquals(1, api("POST", "/v1/activity/lookday?access_token=" + token,
                "{\"day\":\"" + day(1) + "\"}").getJSONArray("daydate").length());
    }

    /**
     * The start is formatted to the minute, so it falls up to a minute before now plus minutes.
     * The "t" and null arguments are passed through unchanged.
     */
    private static int advance(int minutes) {
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
        return MyHttpUtil.getTimeAdvance(start, "t", null, LoadType.AFTER_CREATE_ALARM);
    }

    @Test
    public void theAlarmIsTheLongestLeadStillAhead() {
        // Traced against the 5, 30, 60 and 120 minute leads the reminder screen offers: 180
        // minutes ahead allows the 2-hour lead (4), 90 allows 1 hour (3), 45 allows 30 minutes (2)
        // and 10 allows 5 minutes (1). Two minutes ahead, or a start in the past, allows none (0).
        assertEquals(4, advance(180));
        assertEquals(3, advance(90));
        assertEquals(2, advance(45));
        assertEquals(1, advance(10));
        assertEquals(0, advance(2));
        assertEquals(0, advance(-60));
    }

    @Test
    public void aScheduleWithNoAnswerIsATimeoutMarkedForRetry() throws Exception {
        card(account, schedule("体检", day(4) + " 08:00"));
        fetchUntil(() -> conversation.getMsgCount() == 1);
        // Points the server setting at an address the test expects no answer from, so the schedule
        // request times out and the message is marked 2.
        System.setProperty("wbl.server", "http://127.0.0.1:1");
        Robolectric.buildActivity(MiActivity.class).setup();
        waitFor(toast("HTTP请求超时..."));
        assertEquals(2, statusOf(conversation.getMessage(0)));
    }

    @Test
    public void aScheduleShownTwiceBeforeItsAnswerIsPostedOnce() throws Exception {
        card(account, schedule("跑步", day(2) + " 07:00"));
        fetchUntil(() -> conversation.getMsgCount() == 1);
        // The stand-in answers under its own lock: holding it keeps the answer back.
        synchronized (server) {
            Robolectric.buildActivity(MiActivity.class).setup();
            Robolectric.buildActivity(MiActivity.class).setup();
        }
        waitFor(() -> settled());
        assertFalse(ShadowToast.showedToast("重复添加"));
        assertEquals(0, statusOf(conversation.getMessage(0)));
    }
}
