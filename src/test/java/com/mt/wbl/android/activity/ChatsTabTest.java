/*
 * Drives the main screen's chats tab with Robolectric against a test server. Before each test,
 * talk() registers a host and a friend and has the host invite the signed-in user to an activity,
 * whose chat group id it reads back. It then sends one single chat, two group messages and one
 * message from "10000", and pulls them into the chat manager. Each test builds MainActivity
 * through openTab(), which must come after talk() so the conversations exist, then reads rows
 * through row() and the bottom unread badge through badge(). Child 0 of the list is the header
 * holding the new-friends and group entries; conversation rows start at child 1.
 */
package com.mt.wbl.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.RequestDao;
import com.mt.wbl.android.dao.TopUserDao;
import com.mt.wbl.android.entity.FriendRequest;
import com.mt.wbl.android.entity.TopUser;
import com.mt.wbl.android.util.MD5Util;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chats tab of the main screen: a group chat, a single chat and the assistant's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChatsTabTest extends AppTestSupport {

    /**
     * The signed-in user's uqid; single chats sent to it land in this device's conversations.
     */
    private String me;
    private String host;
    private String friend;
    /**
     * Chat group created with the activity; group messages go to this id with chat type
     * "groupchat".
     */
    private String groupId;
    /**
     * Set by openTab(); row(), longPress() and badge() read these two fields, so they need
     * openTab() first.
     */
    private MainActivity main;
    private ListView list;

    static void say(String from, String to, String chatType, String text) throws Exception {
        // Posts one text message through the server's chat API; this file passes "chat" for
        // one-to-one and "groupchat" for the group.
        api("POST", "/chat/messages", new JSONObject().put("from", from).put("to", to).put("chat_type", chatType)
                .put("type", "txt").put("text", text).toString());
        Thread.sleep(5); // distinct times: the tab orders by the last message's time
    }

    @Before
    public void talk() throws Exception {
        me = signedInAccount().getString("uqid");
        JSONObject hostAccount = registerOnServer(newMobile(), MD5Util.encode("secret1"));
        host = hostAccount.getString("uqid");
        friend = registerOnServer(newMobile(), MD5Util.encode("secret1")).getString("uqid");
        String actId = createActivity(hostAccount, "周末爬山", "2030-06-01", "09:30");
        String token = "?access_token=" + hostAccount.getString("access_token");
        // Inviting the signed-in user makes them a member of the activity's group, whose id is
        // then read from the activity itself.
        api("POST", "/v1/activity/" + actId + "/invite" + token, "{\"attendees\":[\"" + me + "\"]}");
        groupId = api("GET", "/v1/activity/" + actId + token, null).getJSONObject("activity").getString("group_id");
        // Order matters: the friend's "你好" goes first, so the group's "到了" is newer and the group
        // row sorts above the friend's. The group ends with 2 unread and the friend with 1.
        say(friend, me, "chat", "你好");
        say(host, groupId, "groupchat", "出发");
        say(host, groupId, "groupchat", "到了");
        // The row counts in the tests show the tab lists no row for this sender.
        say("10000", me, "chat", "{\"msgtype\":1,\"content\":\"早\"}");
        // Pulls the posted messages into the local conversations before any test opens the tab.
        EMChatManager.getInstance().fetchNewMessagesNow();
    }

    private void openTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_tab_chat).performClick();
        // The fragment builds its view only after the tab click is handled, so the list is looked
        // up once getView() is non-null.
        waitFor(() -> MainActivity.tabRecentlyFragment.getView() != null);
        list = (ListView) MainActivity.tabRecentlyFragment.getView().findViewById(R.id.list);
    }

    /** The rows' texts: name, last message, time and the unread count when there is one. */
    private List<String> row(int position) {
        List<String> texts = new ArrayList<String>();
        collectTexts(list.getChildAt(position), texts);
        // Index 2 is the row's time, dropped because it depends on the clock. A row with no unread
        // count therefore returns just its name and last message.
        texts.remove(2);
        return texts;
    }

    private void longPress(int position, int item) {
        // Calls the fragment's long-click handler directly with the row's view and position, then
        // clicks the chosen menu item in the dialog it shows. Idling the main looper lets the list
        // refresh before the caller reads rows.
        MainActivity.tabRecentlyFragment.onItemLongClick(list, list.getChildAt(position), position, 0);
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String badge() {
        View badge = main.findViewById(R.id.tv_main_unread);
        // An empty string means the badge is hidden, so asserting "" and asserting a count check
        // different outcomes.
        return badge.isShown() ? ((TextView) badge).getText().toString() : "";
    }

    @Test
    public void listsPinsOpensAndDeletesConversations() throws Exception {
        // The stored request shows as "1" on the header row. The badge of 3 matches only the
        // group's 2 plus the friend's 1.
        new RequestDao(RuntimeEnvironment.getApplication()).saveRequest(new FriendRequest("123", "小红", 1L, "", 0));
        openTab();
        assertEquals(3, list.getChildCount());
        assertEquals(Arrays.asList("周末爬山", "到了", "2"), row(1));
        assertEquals(Arrays.asList(friend, "你好", "1"), row(2));
        assertEquals("3", badge());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.unread_msg_number)).getText().toString());

        list.getChildAt(0).findViewById(R.id.contactitem_newfriends_layout).performClick();
        assertEquals(NewFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.contactitem_group_layout).performClick();
        assertEquals(ContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping the group row opens ChatRoomActivity with the group id and chatType 2. The
        // default of 1 given to getIntExtra makes a missing extra fail the check.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("groupId"));
        assertEquals(2, chat.getIntExtra("chatType", 1));

        // Pinning the friend (row 2) lifts it above the newer group. Choosing the pin item again
        // on the same conversation, now at row 1, unpins it, so the group returns to row 1.
        // Deleting the group leaves the header plus the friend, and the badge falls to the
        // friend's 1.
        longPress(2, R.id.topMessage);
        assertEquals(friend, row(1).get(0));
        longPress(1, R.id.topMessage);
        assertEquals("周末爬山", row(1).get(0));
        longPress(1, R.id.item_delete);
        assertEquals(2, list.getChildCount());
        assertEquals(friend, row(1).get(0));
        assertEquals("1", badge());
    }

    @Test
    public void pinnedOnesSortNewestFirstAndNoListTakesTheAssistantOrAnEmptyChat() throws Exception {
        EMChatManager.getInstance().getConversation("20000"); // no messages
        // Pins all four names, including "10000" and the message-less "20000". Still only the
        // header and two rows appear, with the pinned group (newer last message) above the pinned
        // friend.
        for (String name : Arrays.asList(friend, groupId, "10000", "20000")) {
            TopUser pinned = new TopUser();
            pinned.setUserName(name);
            new TopUserDao(RuntimeEnvironment.getApplication()).saveTopUser(pinned);
        }
        openTab();
        assertEquals(3, list.getChildCount());
        assertEquals("周末爬山", row(1).get(0));
        assertEquals(friend, row(2).get(0));
    }

    @Test
    public void messagesShownInTheOpenChatAreNotUnread() throws Exception {
        // The group chat is open when the new messages arrive, so the group shows no unread count
        // afterwards. The friend's "在吗" joins the earlier "你好" for 2 unread, and the badge is just
        // that 2.
        ActivityController<ChatRoomActivity> chat = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent().putExtra("groupId", groupId).putExtra("chatType", 2)).setup();
        say(host, groupId, "groupchat", "等等我");
        say(friend, me, "chat", "在吗");
        EMChatManager.getInstance().fetchNewMessagesNow();
        shadowOf(Looper.getMainLooper()).idle(); // the open chat draws the new message
        chat.pause().stop().destroy();
        openTab();
        assertEquals(Arrays.asList(friend, "在吗", "2"), row(1));
        assertEquals(Arrays.asList("周末爬山", "等等我"), row(2));
        assertEquals("2", badge());
    }

    @Test
    public void aPushedFriendRequestShowsOnTheNewFriendsBadge() throws Exception {
        openTab();
        // The header's request counter starts GONE because this test stores no friend request.
        TextView requests = (TextView) list.getChildAt(0).findViewById(R.id.unread_msg_number);
        assertEquals(View.GONE, requests.getVisibility());
        // Sends the JPush notification broadcast with a friend_request payload to this package.
        // Idling lets it be delivered before the counter is checked.
        main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(main.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"friend_request\":{\"uqid\":\"100777\",\"nickname\":\"王五\","
                        + "\"time\":1500000000,\"avatar\":\"null\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, requests.getVisibility());
        assertEquals("1", requests.getText().toString());
    }

    @Test
    public void aNewMessageRefreshesTheRowsAndTheBadge() throws Exception {
        openTab();
        // A second friend message after the tab is open moves the friend above the group with 2
        // unread. The badge becomes 4 (2 group + 2 friend), so the tab refreshes without being
        // reopened.
        say(friend, me, "chat", "在吗");
        EMChatManager.getInstance().fetchNewMessagesNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(friend, "在吗", "2"), row(1));
        assertEquals("4", badge());
    }

    @Test
    public void aPinRefreshesTheBadgeWithTheRows() throws Exception {
        openTab();
        // Opening and closing the friend's chat reads its message. Pinning the group then
        // refreshes the rows, and the badge must follow to the group's 2 rather than keep the old
        // 3.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup()
                .pause().stop().destroy();
        longPress(1, R.id.topMessage);
        assertEquals("2", badge());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void aRowsTimeReadsWholeOnOneLine() throws Exception {
        openTab();
        ArrayList<View> times = new ArrayList<View>();
        // Finds the row's time by its ":". With native graphics getLineCount() reflects real text
        // measurement, so 1 means the time is not wrapped.
        list.getChildAt(1).findViewsWithText(times, ":", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, times.size());
        assertEquals(1, ((TextView) times.get(0)).getLineCount());
    }

    @Test
    public void aRecreatedTabViewKeepsOneHeaderAndEachRowOnce() throws Exception {
        openTab();
        android.support.v4.app.FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching and reattaching the fragment rebuilds its view. The list must still hold one
        // header and 3 items (header plus the two conversations), not a doubled header or repeated
        // rows.
        fragments.beginTransaction().detach(MainActivity.tabRecentlyFragment).commitNow();
        fragments.beginTransaction().attach(MainActivity.tabRecentlyFragment).commitNow();
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(3, list.getCount());
    }
}
