/*
 * Drives ChatRoomActivity under Robolectric as a member of an activity's group and checks every
 * result against the chat relay, the list view, toasts and notifications. makeGroup runs before
 * each test. It registers the Media provider, marks external storage as mounted, signs the device
 * account in, registers a host account and builds a group through newGroup. Each test then calls
 * open, which replaces chat, so every view helper reads from the screen opened last. The static
 * Media.picked is the only state shared with the provider, and it must be set before a gallery
 * result is delivered.
 */
package com.mt.wbl.android.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.TestProvider;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.MyReceiver;
import com.mt.wbl.android.dao.DetailsDao;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.util.MD5Util;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group chat of an activity, opened with the extras the activity's detail passes; the device
 * user is a member, the other user hosts the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupChatTest extends AppTestSupport {

    /**
     * me and host hold the account JSON that signedInAccount and registerOnServer return. The
     * tests read uqid, access_token and password from them.
     */
    private JSONObject me;
    private JSONObject host;
    private String groupId;
    /**
     * Reassigned by every newGroup call, so after a second newGroup the DELETE and PUT calls act
     * on the later activity.
     */
    private String actId;
    private ChatRoomActivity chat;

    /** The device's media store: its scanner hands a file back as it is; a picked image's row names its file. */
    public static class Media extends TestProvider.MediaScan {
        /**
         * Static because Robolectric builds the provider instance itself, so the test can only
         * reach it through a class field. It stays null until a test assigns a path.
         */
        static String picked;

        /**
         * Ignores the uri, projection, selection and order. Every query gets a one-row cursor
         * whose DATA column holds picked, so any media id the app resolves yields the file the
         * test just wrote.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            row.addRow(new Object[] {picked});
            return row;
        }
    }

    @Before
    public void makeGroup() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card
        me = signedInAccount();
        host = registerOnServer(newMobile(), MD5Util.encode("secret1"));
        // The same title is passed as groupName by open, whichever group is opened.
        groupId = newGroup("周末爬山");
    }

    /** An activity of the host with the device user invited; returns its group id. */
    private String newGroup(String title) throws Exception {
        // The host's token is appended as a query string, so the invite and the read below act as
        // the host.
        String token = "?access_token=" + host.getString("access_token");
        actId = createActivity(host, title, "2030-06-01", "09:30");
        // Invites the device user by uqid, which makes the device account an attendee and so a
        // group member.
        api("POST", "/v1/activity/" + actId + "/invite" + token, "{\"attendees\":[\"" + me.getString("uqid") + "\"]}");
        String group = api("GET", "/v1/activity/" + actId + token, null).getJSONObject("activity").getString("group_id");
        // As ActivityDetailActivity does before it opens the chat.
        EMGroupManager.getInstance().createOrUpdateLocalGroup(EMGroupManager.getInstance().getGroupFromServer(group));
        return group;
    }

    private void open(String group) {
        // chatType 2 with groupId opens a group chat. groupName is always "周末爬山", even for the
        // second group made in closesWhenRemovedDissolvedOrUnfriended.
        chat = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("groupId", group).putExtra("chatType", 2).putExtra("groupName", "周末爬山")).setup().get();
    }

    private JSONArray relayOfHost() throws Exception {
        // Lists the relay messages addressed to the host's account. Tests compare its length to
        // count what the device sent.
        return api("GET", "/chat/messages?user=" + host.getString("uqid"), null).getJSONArray("messages");
    }

    /** The host posts a message to the relay; the device reads the relay. */
    private void hostSays(String to, String chatType, String text) throws Exception {
        // to is a group id with chat_type "groupchat" or a user uqid with "chat". Only text
        // messages are posted here.
        api("POST", "/chat/messages", new JSONObject().put("from", host.getString("uqid")).put("to", to)
                .put("chat_type", chatType).put("type", "txt").put("text", text).toString());
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<String>();
        // collectTexts flattens the texts found under the view with this id into a list. Tests
        // then compare the whole list or test it for membership.
        collectTexts(chat.findViewById(id), texts);
        return texts;
    }

    /** A row's resend icon, shown for a failed message; null when no row shows one. */
    private View failedRow() {
        ArrayList<View> icons = new ArrayList<View>();
        // Finds icons by content description, not by text.
        chat.findViewById(R.id.lvChatRoom).findViewsWithText(icons, "重新发送", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View icon : icons) {
            // Rows can hold the icon without showing it, so only a shown icon counts as a failed
            // row.
            if (icon.isShown()) {
                return icon;
            }
        }
        return null;
    }

    private void touch(View v, int action, float y) {
        // x is fixed at 10, and the event time is the current uptime, so time advanced between
        // DOWN and UP shows up as recording length.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /**
     * Presses at y 10, advances the clock, then moves and lifts at releaseY. A negative y is above
     * the button. For example, talk(300, 10) gets the too-short toast, talk(2500, -300) shows the
     * release-to-cancel hint, and talk(2500, 10) sends a voice whose relay length is 2.
     */
    private void talk(long millis, float releaseY) {
        View speak = chat.findViewById(R.id.llChatRoomPressSpeak);
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis)); // idling would run the countdown to its end
        touch(speak, MotionEvent.ACTION_MOVE, releaseY);
        touch(speak, MotionEvent.ACTION_UP, releaseY);
    }

    private GridView facePage(int page) {
        // Each child of the pager is one page of faces. getChildAt(page) needs the pager to have
        // laid out both pages, which showFaces gives it time to do.
        return (GridView) ((ViewGroup) chat.findViewById(R.id.vPager)).getChildAt(page).findViewById(R.id.gridview);
    }

    private void showFaces() {
        chat.findViewById(R.id.ivChatRoomFace).performClick();
        // Clicking only starts showing the panel. Idling 300 ms lets it finish, so the pages exist
        // before facePage is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Opens the photo popup, clicks the camera or gallery button in it, and returns the intent the
     * screen started, so the caller can answer it with receiveResult.
     */
    private Intent attach(int button) {
        chat.findViewById(R.id.btnChatRoomPhotos).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    private static String picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 40 by 30 PNG. The width of 40 is what countPhotos accepts as a decoded photo.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void sendsTextEmojiPhotosAndVoiceToTheOtherMember() throws Exception {
        open(groupId);
        assertEquals(Arrays.asList("周末爬山"), texts(R.id.llTheme));
        // The date line shows the activity's date and time from createActivity, written in the
        // screen's own format.
        waitFor(() -> texts(R.id.tvChatRoomDate).equals(Arrays.asList("2030年06月01日/周六 上午 09:30")));
        ((TextView) chat.findViewById(R.id.etChatRoomContent)).setText("大家好");
        chat.findViewById(R.id.btnChatRoomSend).performClick();

        assertNotNull(wordOf(chat.findViewById(R.id.ivChatRoomFace), "表情"));
        showFaces();
        // Page 0 holds 21 items and page 1 holds 5. The last item of each page deletes, as
        // emojiKeysAreTappedInAndDeletedWhole shows for item 20.
        assertEquals(21, facePage(0).getCount());
        assertEquals(5, facePage(1).getCount());
        facePage(0).performItemClick(null, 0, 0);
        // Item 3 of page 1 adds a key and item 4, the delete, removes that key whole, so the
        // second message sent is just "[e1]".
        facePage(1).performItemClick(null, 3, 0);
        facePage(1).performItemClick(null, 4, 0);
        chat.findViewById(R.id.btnChatRoomSend).performClick();

        Intent camera = attach(R.id.takePhotoButton);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo must exist at the camera's EXTRA_OUTPUT path before the result arrives, or the
        // screen has nothing to send.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chat).receiveResult(camera, ChatRoomActivity.RESULT_OK, null);
        Intent gallery = attach(R.id.pickPhotoButton);
        // Set before the result at the next step, because that result makes the app query Media
        // for the picked row.
        Media.picked = picture(new File(chat.getCacheDir(), "picked.png"));
        shadowOf(chat).receiveResult(gallery, ChatRoomActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        chat.findViewById(R.id.btnChatRoomVoice).performClick();
        // Gives the too-short toast, then a cancelled press with its hint, then the one voice that
        // is sent.
        talk(300, 10);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        talk(2500, -300);
        assertEquals(Arrays.asList("松开手指，取消发送"), texts(R.id.recording_hint));
        talk(2500, 10);

        // Five sends: the text, the emoji text, two photos and the voice.
        waitFor(() -> relayOfHost().length() == 5);
        List<String> got = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            JSONObject m = relayOfHost().getJSONObject(i);
            // Text messages give their text. Others give type plus length, so images read "image0"
            // and the 2-second voice reads "voice2".
            got.add(m.optString("text", m.getString("type") + m.optInt("length")));
        }
        assertTrue(got.toString(), got.containsAll(Arrays.asList("大家好", "[e1]", "image0", "voice2")));
        // The local conversation must also mark every sent message SUCCESS, not merely deliver it
        // to the relay.
        waitFor(() -> EMChatManager.getInstance().getConversation(groupId).getAllMessages().stream()
                .allMatch(m -> m.status == EMMessage.Status.SUCCESS));
        // The voice row shows its length as 2 followed by a double-quote mark.
        waitFor(() -> texts(R.id.lvChatRoom).containsAll(Arrays.asList("大家好", "[e1]", "2\"")));
        assertNull(failedRow());
    }

    @Test
    public void showsMessagesOfThisChatAndNotifiesOthers() throws Exception {
        open(groupId);
        hostSays(groupId, "groupchat", "来了");
        // A message to this group appears in the open chat's list.
        waitFor(() -> texts(R.id.lvChatRoom).contains("来了"));
        // A direct message to the device user is for another chat. It raises one notification
        // whose ticker is the sender's uqid, a colon and the text, and it never enters this list.
        hostSays(me.getString("uqid"), "chat", "在吗");
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals(host.getString("uqid") + ": 在吗", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        assertFalse(texts(R.id.lvChatRoom).contains("在吗"));
    }

    @Test
    public void loadsOlderHistoryAtTheTopTwentyAtATime() throws Exception {
        for (int i = 1; i <= 45; i++) {
            // Forty-five numbered messages, so the history spans three pages of twenty.
            hostSays(groupId, "groupchat", "第" + i + "条");
        }
        EMChatManager.getInstance().fetchNewMessagesNow();
        EMChatManager.getInstance().logout(null); // signing in again reads the stored history
        EMChatManager.getInstance().login(me.getString("uqid"), me.getString("password"), null);
        open(groupId);
        ListView list = (ListView) chat.findViewById(R.id.lvChatRoom);
        // Each pass checks the count and the oldest loaded message, which is message 46 - count:
        // 20 gives 第26条, 40 gives 第6条 and 45 gives 第1条. The last 45 shows that scrolling to the
        // top past the oldest message loads nothing more.
        for (int count : new int[] {20, 40, 45, 45}) {
            assertEquals(count, list.getAdapter().getCount());
            assertEquals("第" + (46 - count) + "条", ((TextMessageBody) chat.messageAdapter.getMessage(0).getBody()).getMessage());
            // The list must sit at position 0 after a layout pass before the idle-state callback,
            // which loads the next twenty.
            list.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            new ChatRoomScrollListener(chat).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Test
    public void groupMenuOpensTheDetailAndBlocksForMembersOnly() throws Exception {
        // The detail screen keeps the activity it showed.
        new DetailsDao(RuntimeEnvironment.getApplication()).saveDetails(new Details(actId,
                host.getString("uqid"), "", "", "09:30", "2030-06-01", 2, "周末爬山", "", 0, 0, "", "", "", "[]", "", "", "",
                groupId, "", 0));
        open(groupId);
        // wordOf checks the menu button carries the word "菜单".
        assertNotNull(wordOf(chat.findViewById(R.id.llWblMenu), "菜单"));
        chat.findViewById(R.id.llWblMenu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView block = (TextView) menu.findViewById(R.id.tvGroupBlockButton);
        // The block button is shown once the screen has worked out that the device user is a
        // member.
        waitFor(() -> block.isShown());
        menu.findViewById(R.id.tvGroupDetailButton).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the group id under the key group_id.
        assertEquals(groupId, detail.getStringExtra("group_id"));
        // The block button toggles. The first click blocks, shows "屏蔽成功" and relabels the button
        // "解除屏蔽". The second click unblocks and shows "取消屏蔽". isMsgBlocked follows each click.
        block.performClick();
        assertEquals("屏蔽成功", ShadowToast.getTextOfLatestToast());
        assertEquals("解除屏蔽", block.getText().toString());
        assertTrue(EMGroupManager.getInstance().getGroup(groupId).isMsgBlocked());
        block.performClick();
        assertEquals("取消屏蔽", ShadowToast.getTextOfLatestToast());
        assertFalse(EMGroupManager.getInstance().getGroup(groupId).isMsgBlocked());

        // Switches to the host's account and chat login, and refreshes the local group so the
        // screen sees the host as owner.
        useAccount(host.getString("uqid"), "x", host.getString("access_token"));
        EMChatManager.getInstance().login(host.getString("uqid"), "x", null);
        EMGroupManager.getInstance().createOrUpdateLocalGroup(EMGroupManager.getInstance().getGroupFromServer(groupId));
        open(groupId);
        chat.findViewById(R.id.llWblMenu).performClick();
        View ownerBlock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvGroupBlockButton);
        // For the owner the block button ends up GONE.
        waitFor(() -> ownerBlock.getVisibility() == View.GONE);
    }

    @Test
    public void closesWhenRemovedDissolvedOrUnfriended() throws Exception {
        String token = "?access_token=" + host.getString("access_token");
        open(groupId);
        // An empty attendee list removes the device user from the activity and so from the group.
        api("PUT", "/v1/activity/" + actId + token, "{\"attendees\":[]}");
        EMChatManager.getInstance().fetchNewMessagesNow();
        waitFor(() -> "你已被群主移出此群".equals(ShadowToast.getTextOfLatestToast())); // the relay's poller may get it first
        assertTrue(chat.isFinishing());

        // A fresh group is opened because the first chat has already closed.
        open(newGroup("读书会"));
        api("DELETE", "/v1/activity/" + actId + token, null);
        EMChatManager.getInstance().fetchNewMessagesNow();
        waitFor(() -> "当前群聊已被群主解散".equals(ShadowToast.getTextOfLatestToast())); // the relay's poller may get it first
        assertTrue(chat.isFinishing());

        // A single chat with the host, opened by userId.
        chat = Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("userId", host.getString("uqid")))
                .setup().get();
        // Delivers a push broadcast to MyReceiver with content type "6" and the host's uqid as the
        // message. The open chat with that user must then toast and close.
        chat.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setClass(chat, MyReceiver.class)
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "6").putExtra(JPushInterface.EXTRA_MESSAGE, host.getString("uqid")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你被对方删除好友", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void emojiKeysAreTappedInAndDeletedWhole() throws Exception {
        open(groupId);
        showFaces();
        EditText edit = (EditText) chat.findViewById(R.id.etChatRoomContent);
        // Each pair is the text before the tap and the text after it, with the cursor at the end
        // and item 20 of page 0, the delete, tapped. A whole key such as [e1] goes at once.
        // "[e25]" is not a key on these pages, so only "]" goes. A lone "]" without "[" is one
        // character.
        String[][] deletes = {{"好[e1]", "好"}, {"[e1]好", "[e1]"}, {"[e25]", "[e25"}, {"e1]", "e1"}};
        for (String[] delete : deletes) {
            edit.setText(delete[0]);
            edit.setSelection(delete[0].length());
            facePage(0).performItemClick(null, 20, 0);
            assertEquals(delete[1], edit.getText().toString());
        }
        // The edit still holds "e1" from the last pair. Item 4 of page 0 adds [e5] and item 0 of
        // page 1 adds [e21] at the cursor.
        facePage(0).performItemClick(null, 4, 0);
        facePage(1).performItemClick(null, 0, 0);
        assertEquals("e1[e5][e21]", edit.getText().toString());
    }

    @Test
    public void aFailedMessageIsResentOnceConfirmed() throws Exception {
        open(groupId);
        // The send happens while the server address is unreachable, so the message fails and its
        // row shows the resend icon.
        System.setProperty("wbl.server", "http://127.0.0.1:1"); // nothing answers there
        ((TextView) chat.findViewById(R.id.etChatRoomContent)).setText("在路上");
        chat.findViewById(R.id.btnChatRoomSend).performClick();
        waitFor(() -> failedRow() != null);
        startServer();
        // Clicking the icon opens WBLAlertDialog as a separate activity. The test builds it from
        // the started intent and feeds its result back to the chat.
        failedRow().performClick();
        Intent ask = shadowOf(chat).getNextStartedActivity();
        WBLAlertDialog dialog = Robolectric.buildActivity(WBLAlertDialog.class, ask).setup().get();
        dialog.findViewById(R.id.item_agree).performClick();
        shadowOf(chat).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The resend reaches the relay once, and no row shows the icon afterwards.
        waitFor(() -> relayOfHost().length() == 1 && failedRow() == null);
    }

    /** How many image views under v show a decoded photo (40 wide, or 1000 wide decoded at half), not a placeholder. */
    private static int countPhotos(View v) {
        // Non-bitmap drawables count as 0 through width 0. Groups are searched recursively, so
        // every row of the list is visited.
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            int width = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
            return width == 40 || width == 500 ? 1 : 0;
        }
        int n = 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += countPhotos(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosReachTheOtherMemberInTheOrderSentAndShowDecodedOnBothSides() throws Exception {
        open(groupId);
        Intent camera = attach(R.id.takePhotoButton);
        File big = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        big.getParentFile().mkdirs();
        // Seeded noise keeps the PNG large and the same on every run, so its send takes longer
        // than the small gallery picture sent after it.
        int[] noise = new java.util.Random(1).ints(1000 * 1000).toArray(); // a photo that takes a while to send
        FileOutputStream out = new FileOutputStream(big);
        Bitmap.createBitmap(noise, 1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(chat).receiveResult(camera, ChatRoomActivity.RESULT_OK, null);
        // Idling only 100 ms lets the first photo's row start sending before the second photo is
        // attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // its row is drawn and sends it
        Intent gallery = attach(R.id.pickPhotoButton);
        Media.picked = picture(new File(chat.getCacheDir(), "picked.png"));
        shadowOf(chat).receiveResult(gallery, ChatRoomActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitFor(() -> relayOfHost().length() == 2);
        // The first relay entry is the large camera photo, so order is kept even though it takes
        // longer to send.
        assertEquals(big.getName(), relayOfHost().getJSONObject(0).getString("file_name"));
        waitFor(() -> countPhotos(chat.findViewById(R.id.lvChatRoom)) == 2);

        // The host's image is the same small picture, sent base64-encoded without line breaks as
        // the relay's data field.
        String data = android.util.Base64.encodeToString(
                java.nio.file.Files.readAllBytes(new File(Media.picked).toPath()), android.util.Base64.NO_WRAP);
        api("POST", "/chat/messages", new JSONObject().put("from", host.getString("uqid")).put("to", groupId)
                .put("chat_type", "groupchat").put("type", "image").put("file_name", "host.png").put("data", data).toString());
        waitFor(() -> countPhotos(chat.findViewById(R.id.lvChatRoom)) == 3);
    }

    @Test
    public void aForwardedMessageIsSentWhenTheChatOpens() throws Exception {
        hostSays(groupId, "groupchat", "集合啦");
        EMChatManager.getInstance().fetchNewMessagesNow();
        // The id of the host's message as stored in the local conversation after the fetch.
        String id = EMChatManager.getInstance().getConversation(groupId).getLastMessage().getMsgId();
        // Opening with forward_msg_id makes the chat send that message itself, so it appears on
        // the host's relay with the same text.
        chat = Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("groupId", groupId)
                .putExtra("chatType", 2).putExtra("forward_msg_id", id)).setup().get();
        waitFor(() -> relayOfHost().length() == 1);
        assertEquals("集合啦", relayOfHost().getJSONObject(0).getString("text"));
    }

    @Test
    public void aVoiceGoesByWhereTheFingerLiftsAndACancelledPressLeavesNothingBehind() throws Exception {
        open(groupId);
        chat.findViewById(R.id.btnChatRoomVoice).performClick();
        View speak = chat.findViewById(R.id.llChatRoomPressSpeak);
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        touch(speak, MotionEvent.ACTION_CANCEL, 10);
        // A cancelled press must release the wake lock and clear the pressed state.
        assertFalse(chat.wakeLock.isHeld() || speak.isPressed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // past the auto-stop
        // Clears earlier toasts so the null check below only sees this press.
        ShadowToast.reset();
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        touch(speak, MotionEvent.ACTION_MOVE, -300); // discarded here
        touch(speak, MotionEvent.ACTION_MOVE, 10);
        touch(speak, MotionEvent.ACTION_UP, 10);
        // Lifting at y 10 after moving back from -300 gives no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        talk(2500, -100);
        assertEquals(Arrays.asList("手指上滑，取消发送"), texts(R.id.recording_hint));
        waitFor(() -> relayOfHost().length() == 1);
        // Only one voice reaches the relay, with a length of 2.
        assertEquals(2, relayOfHost().getJSONObject(0).getInt("length"));
    }
}
