/*
 * Robolectric tests of the contact and friend screens. Each test signs in a fresh account, creates
 * other users on the server and acts as them through api calls carrying their tokens. It then
 * opens the phone contacts, new friends, contacts, profile and friend settings screens and checks
 * both what they show and what reached the server. Phonebook answers the app's contact queries
 * from a static people table, which a test fills before registering it as the contacts provider.
 * Helpers build friendships on both sides, as a server relation plus a local ItemDao contact, and
 * read row buttons and letter headers, while waitFor covers asynchronous requests.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import com.mt.wbl.android.widget.ContactAdapter;
import com.mt.wbl.android.widget.InviteContactAdapter;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.TestProvider;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.dao.RequestDao;
import com.mt.wbl.android.entity.FriendRequest;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.util.GetContactMember;
import com.mt.wbl.android.util.MD5Util;
import com.mt.wbl.android.widget.XListView.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts and friends from their screens, with a second user acting on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FriendsTest extends AppTestSupport {

    private JSONObject me;

    @Before
    public void signIn() throws Exception {
        me = signedInAccount();
    }

    /** The phone's contacts (name, number) as the contacts provider serves them. */
    public static class Phonebook extends TestProvider {
        /**
         * Rows of name and number; must be set before the provider is registered, and each
         * contact's id is its index plus one.
         */
        static String[][] people;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Queries under /contacts list the people; any other URI is treated as the number
            // lookup for one contact.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "photo_id"});
                for (int i = 0; i < people.length; i++) {
                    contacts.addRow(new Object[]{i + 1, people[i][0], 0});
                }
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
            // The contact id is read from the digits of the selection, e.g. a selection naming id
            // 3 returns people[2]'s number; any other digit in the selection would shift the
            // index.
            phones.addRow(new Object[]{people[Integer.parseInt(selection.replaceAll("\\D", "")) - 1][1]});
            return phones;
        }
    }

    /** Another user on the server with this nickname: uqid, access_token, mobile. */
    private static JSONObject user(String nickname) throws Exception {
        // Registers with a new mobile and a fixed password hashed by MD5Util, keeps the mobile in
        // the returned object for phonebook entries, then sets the nickname both on the server and
        // in the object.
        String mobile = newMobile();
        JSONObject user = registerOnServer(mobile, MD5Util.encode("secret1")).put("mobile", mobile);
        as(user, "/v1/user/property", new JSONObject().put("nickname", nickname));
        return user.put("nickname", nickname);
    }

    private static JSONObject as(JSONObject user, String path, JSONObject body) throws Exception {
        // A null body means a GET with no payload, any other body is POSTed as JSON; the token
        // always goes in the query string.
        return api(body == null ? "GET" : "POST", path + "?access_token=" + user.getString("access_token"),
                body == null ? null : body.toString());
    }

    private static JSONObject friendUqid(JSONObject user) throws Exception {
        return new JSONObject().put("friend_uqid", user.getString("uqid"));
    }

    /** Makes the user my friend on the server and among my contacts, as accepting their request does. */
    private void befriend(JSONObject user) throws Exception {
        as(user, "/v1/relation/add-friend", friendUqid(me));
        as(me, "/v1/relation/accept-friend", friendUqid(user));
        saveContact(user.getString("uqid"), user.getString("nickname"));
    }

    private static void saveContact(String uqid, String nickname) {
        Item item = new Item();
        item.setUqid(uqid);
        item.setContent(nickname);
        // Avatar and sign hold the string "null", the form the adapters treat as having none.
        item.setAvatar("null");
        item.setSign("null");
        new ItemDao(RuntimeEnvironment.getApplication()).saveItem(item);
    }

    private static String pendingFrom(JSONObject user) throws Exception {
        // Returned as JSON text so tests can search it for a uqid or compare it with [].
        return as(user, "/v1/relation/friend-requests", null).getJSONArray("friend_requests").toString();
    }

    private static String button(ListView list, String name) {
        // The row is found by the name it shows; a missing row ends in a NullPointerException
        // here.
        return ((TextView) row(list, name).findViewById(R.id.action_button)).getText().toString();
    }

    @Test
    public void phoneContactsOfferAddOrInvite() throws Exception {
        JSONObject friend = user("张三"), other = user("李四");
        befriend(friend);
        String stranger = newMobile();
        // The friend's number carries a country prefix and a space, so matching it to an existing
        // friend must ignore them.
        Phonebook.people = new String[][]{{"张三", "+86 " + friend.getString("mobile")},
                {"李四", other.getString("mobile")}, {"王五", stranger}};
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        LocalContactActivity screen = Robolectric.buildActivity(LocalContactActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_local_contact);
        // Six children: three people, each under its own letter title, as their names start with
        // different letters.
        waitFor(() -> list.getChildCount() == 6);
        // A friend, a registered non-friend and a number with no account each get a different
        // button label.
        assertEquals("已添加", button(list, "张三"));
        assertEquals("添加", button(list, "李四"));
        assertEquals("邀请", button(list, "王五"));

        row(list, "李四").findViewById(R.id.action_button).performClick();
        waitFor(() -> "发送好友申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // The add button sends a real request, so the other user's pending list must now hold my
        // uqid.
        assertTrue(pendingFrom(other).contains(me.getString("uqid")));

        // Inviting a number with no account sends an SMS to that number.
        row(list, "王五").findViewById(R.id.action_button).performClick();
        assertEquals(stranger, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void friendRequestsAreAcceptedOrDenied() throws Exception {
        JSONObject asker = user("小明"), pest = user("小红");
        // Both users ask first; the screen comes back once the last request shows.
        NewFriendActivity screen = requestsFrom(asker, pest);
        final XListView list = screen.listView;

        View askerRow = row(list, "小明");
        list.performItemClick(askerRow, list.getPositionForView(askerRow), 0);
        // Clicking the row opens a screen given the asker's uqid.
        assertEquals(asker.getString("uqid"), shadowOf(screen).getNextStartedActivity().getStringExtra("uqid"));

        askerRow.findViewById(R.id.bt_add).performClick();
        final ItemDao items = new ItemDao(screen);
        // Accepting saves the asker as a local contact under their nickname and swaps the button
        // for the status label.
        waitFor(() -> items.getItem(asker.getString("uqid")) != null);
        assertEquals("小明", items.getItem(asker.getString("uqid")).getContent());
        assertEquals(View.VISIBLE, row(list, "小明").findViewById(R.id.tv_status).getVisibility());

        // A long press offers a dialog; confirming denies the request, after which nothing is
        // pending on the server and RequestDao keeps only one request.
        row(list, "小红").performLongClick();
        touch(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive_btn));
        waitFor(() -> pendingFrom(me).equals("[]"));
        assertEquals(1, new RequestDao(screen).getAllRequests().size());
        screen.findViewById(R.id.titlelay_back_layout).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactsOpenTheProfileWithChatAndSettings() throws Exception {
        JSONObject friend = user("张三");
        befriend(friend);
        // The sign changes on the server after befriending, so the profile must fetch it rather
        // than show the saved "null".
        as(friend, "/v1/user/property", new JSONObject().put("about_me", "天天向上"));
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.lv_contact);
        View row = row(list, "张三");
        list.performItemClick(row, list.getPositionForView(row), 0);

        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), open.getComponent().getClassName());
        final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, open).setup().get();
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_friend_info_sign)).getText().toString().equals("天天向上"));
        info.findViewById(R.id.btn_friend_info_message).performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.getString("uqid"), chat.getStringExtra("userId"));
        info.findViewById(R.id.btn_friend_info_settings).performClick();
        Intent settings = shadowOf(info).getNextStartedActivity();
        assertEquals(FriendDetailsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(friend.getString("uqid"), settings.getStringExtra("uqid"));
    }

    @Test
    public void friendSettingsBlockAndDelete() throws Exception {
        final JSONObject friend = user("张三");
        befriend(friend);
        ActivityController<ContactActivity> contacts = Robolectric.buildActivity(ContactActivity.class).setup();
        final String friendId = friend.getString("uqid");
        final JSONObject hello = new JSONObject().put("from", friendId).put("to", me.getString("uqid"))
                .put("type", "txt").put("text", "你好");
        // A message from the friend is posted and fetched before the settings screen opens, so a
        // conversation exists for the later delete to remove.
        api("POST", "/chat/messages", hello.toString());
        EMChatManager.getInstance().fetchNewMessagesNow();
        Intent intent = new Intent().putExtra("uqid", friendId);
        FriendDetailsActivity settings = Robolectric.buildActivity(FriendDetailsActivity.class, intent).setup().get();
        // The two toggles stop the friend's invitations and messages; the back button leaves
        // without waiting for the server.
        settings.findViewById(R.id.iv_friend_details_invite).performClick();
        settings.findViewById(R.id.iv_friend_details_message).performClick();
        settings.findViewById(R.id.titlelay_back_layout).performClick();
        assertTrue(settings.isFinishing());
        // Once both settings are on the server, the friend's message and invite no longer reach me.
        final String inbox = "/chat/messages?user=" + me.getString("uqid");
        waitFor(() -> { // each try posts a new activity: the server refuses a repeated one
            int before = api("GET", inbox, null).getJSONArray("messages").length();
            api("POST", "/chat/messages", hello.toString());
            JSONObject act = new JSONObject().put("title", "约饭" + System.nanoTime()).put("act_date", "2030-01-01")
                    .put("act_time", "12:00").put("attendees", me.getString("uqid"));
            String id = as(friend, "/v1/activity", act).getString("id");
            return api("GET", inbox, null).getJSONArray("messages").length() == before
                    && !api("GET", "/v1/activity/" + id, null).toString().contains(me.getString("uqid"));
        });

        settings = Robolectric.buildActivity(FriendDetailsActivity.class, intent).setup().get();
        settings.findViewById(R.id.rl_friend_details_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_delete_friend_confirm).performClick();
        final FriendDetailsActivity screen = settings;
        waitFor(screen::isFinishing);
        // Pausing and resuming makes the contacts screen reload, and idling the main looper lets
        // the reload reach the list.
        contacts.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the friend from the list and drops the chat conversation with them.
        assertNull(row((ListView) contacts.get().findViewById(R.id.lv_contact), "张三"));
        assertNull(EMChatManager.getInstance().getAllConversations().get(friendId));
        // After deletion the friend can send a request again, and the status of that reply must be
        // 1.
        assertEquals(1, as(friend, "/v1/relation/add-friend", friendUqid(me)).getInt("status"));
    }

    /** The new-friends screen, pulled until the last asker's request shows. */
    private NewFriendActivity requestsFrom(JSONObject... askers) throws Exception {
        // Every asker sends a request before the screen opens, so the first refresh can find them
        // all.
        for (JSONObject asker : askers) {
            as(asker, "/v1/relation/add-friend", friendUqid(me));
        }
        NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        final XListView list = screen.listView;
        // The refresh is started in code; idling 500 ms of main looper time runs its posted steps,
        // and the wait covers the server's reply.
        list.startRefresh();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Only the last asker is awaited; the earlier ones are expected in the same reply.
        final String last = askers[askers.length - 1].getString("nickname");
        waitFor(() -> row(list, last) != null);
        return screen;
    }

    /** Letters, then nicknames, as the contact list shows them. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child gives one entry: its letter when the header is visible, otherwise its
            // nickname; children without an alpha_view are skipped.
            TextView alpha = (TextView) list.getChildAt(i).findViewById(R.id.alpha_view);
            if (alpha != null) {
                names.add(((TextView) list.getChildAt(i).findViewById(alpha.getVisibility() == View.VISIBLE
                        ? R.id.alpha_view : R.id.nick_view)).getText().toString());
            }
        }
        return names;
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp") // reads the whole list at once
    public void contactsSortByPinyinUnderLetterHeadersAndFilter() throws Exception {
        // Mixed scripts: Chinese names sort by pinyin, the Latin name by its first letter, and the
        // name starting with a digit goes under #.
        String[] nicknames = {"张三", "Bob", "李四", "9号", "阿明", "李白"};
        for (int i = 0; i < nicknames.length; i++) {
            saveContact("u" + i, nicknames[i]);
        }
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.lv_contact);
        // E.g. 阿明 (a) falls under A, 李白 (bai) precedes 李四 (si) under L, and 9号 comes last under #
        // after Z.
        assertEquals("[A, 阿明, B, Bob, L, 李白, 李四, Z, 张三, #, 9号]", names(list).toString());
        EditText search = (EditText) contacts.findViewById(R.id.et_contact_search);
        // A Latin query matches the pinyin of names, so li finds both L names, and headers are
        // left out while filtering.
        search.setText("li");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[李白, 李四]", names(list).toString());
        // A Chinese character matches the name text itself.
        search.setText("张");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[张三]", names(list).toString());
    }

    @Test
    public void aRefreshListsNewRequestsPendingAndKeepsAcceptedOnes() throws Exception {
        JSONObject accepted = user("老王"), asker = user("小明");
        as(accepted, "/v1/relation/add-friend", friendUqid(me));
        as(me, "/v1/relation/accept-friend", friendUqid(accepted));
        new RequestDao(RuntimeEnvironment.getApplication()).saveRequest(
                new FriendRequest(accepted.getString("uqid"), "老王", 1L, "null", 1));
        as(asker, "/v1/relation/add-friend", friendUqid(me));
        NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        final XListView list = screen.listView;
        list.startRefresh();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> row(list, "小明") != null);
        assertEquals(View.VISIBLE, row(list, "小明").findViewById(R.id.bt_add).getVisibility());
        assertEquals(View.GONE, row(list, "小明").findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.GONE, row(list, "老王").findViewById(R.id.bt_add).getVisibility());
        assertEquals(View.VISIBLE, row(list, "老王").findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    public void aSideBarLetterMovesTheListToItsFriends() throws Exception {
        // One contact per letter A to Z, each nickname starting with its letter, so every header
        // has exactly one name.
        for (char c = 'A'; c <= 'Z'; c++) {
            saveContact("s" + c, c + "x");
        }
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.lv_contact);
        View sidebar = contacts.findViewById(R.id.sidebar);
        // K has index 10 among 27 equal slots, so 10.5/27 hits the middle of its slot; with a side
        // bar 540 pixels high, k is 210.
        float k = sidebar.getHeight() * 10.5f / 27; // the K of A-Z and #
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, k, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The list scrolls so the K header is the first child, followed by its one name.
        assertEquals("[K, Kx]", names(list).subList(0, 2).toString());
        TextView letter = (TextView) contacts.findViewById(R.id.tv_floating_header);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("K", letter.getText().toString());
    }

    @Test
    public void phoneContactsKeepTheHashTitleFirstInALongList() {
        Phonebook.people = new String[30][];
        for (int i = 0; i < 30; i++) {
            // Index 0 is 1号 and index 29 is 2号; the 28 in between are A10 to A37, all under A, and
            // numbers are 1380000 plus the index.
            Phonebook.people[i] = new String[]{i == 0 ? "1号" : i == 29 ? "2号" : "A" + (i + 9), "1380000" + i};
        }
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        List<Item> items = GetContactMember.loadContacts(RuntimeEnvironment.getApplication());
        // Loaded order: A title at 0, the A names at 1 to 28, the # title at 29, then 1号 at 30 and
        // 2号 at 31, so the digit names stay after their title.
        assertTrue(items.get(29).isTitle());
        assertEquals("1号", items.get(30).getContent());
        assertEquals("2号", items.get(31).getContent());
    }

    @Test
    public void aSideBarBelowItsParentsTopPicksTheTouchedLetter() throws Exception {
        for (char c = 'A'; c <= 'Z'; c++) {
            saveContact("s" + c, c + "x");
        }
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        View sidebar = contacts.findViewById(R.id.sidebar);
        ((ViewGroup.MarginLayoutParams) sidebar.getLayoutParams()).topMargin = 100;
        sidebar.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, sidebar.getTop());
        float k = sidebar.getHeight() * 10.5f / 27; // the K of A-Z and #, in the side bar's own coordinates
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, k, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("K", ((TextView) contacts.findViewById(R.id.tv_floating_header)).getText().toString());
    }

    @Test
    public void anAcceptThatFailsLeavesTheAcceptButtonToTryAgain() throws Exception {
        NewFriendActivity screen = requestsFrom(user("小明"));
        final XListView list = screen.listView;
        // Port 1 on localhost answers no request, so the accept fails; the address is restored
        // before the list is redrawn.
        System.setProperty("wbl.server", "http://127.0.0.1:1"); // no server answers
        row(list, "小明").findViewById(R.id.bt_add).performClick();
        waitFor(AppTestSupport::settled);
        System.setProperty("wbl.server", server.url());
        // Redrawing after the failure must still show the accept button, so the user can try
        // again.
        screen.adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(list, "小明").findViewById(R.id.bt_add).getVisibility());
    }

    @Test
    public void aRecycledRowOfAContactWithoutAvatarKeepsTheDefaultAvatar() throws Exception {
        // An 8 by 8 PNG is uploaded so row 0 has a real avatar to load.
        File file = File.createTempFile("avatar", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String key = "avatar/" + file.getName();
        boolean[] done = {false};
        new UploadManager().put(file.getPath(), key, as(me, "/wbl/v1/admin/upload-token", null)
                .getString("upload_token"), (k, info, response) -> done[0] = info.isOK(), null);
        waitFor(() -> done[0]);
        List<Item> items = new ArrayList<>();
        // Row 0 gets the uploaded avatar key, row 1 the string "null", for which the adapters show
        // the default avatar.
        for (String avatar : new String[]{key, "null"}) {
            Item item = new Item();
            item.setContent("张三");
            item.setAvatar(avatar);
            item.setSign("null");
            items.add(item);
        }
        // Each adapter builds its own URL from the key, so each is checked against the URL it
        // loads.
        recycledRowKeepsTheDefault(new ContactAdapter(RuntimeEnvironment.getApplication(), items),
                "http://media-cdn.example/" + key);
        recycledRowKeepsTheDefault(new InviteContactAdapter(RuntimeEnvironment.getApplication(), items),
                "http://avatar.example/" + key);
    }

    /** Binds row 0's avatar load, rebinds the view to row 1 (no avatar), then lets the load finish. */
    private static void recycledRowKeepsTheDefault(BaseAdapter adapter, String url) throws Exception {
        // Row 0's avatar load starts into a fresh view, which is then rebound to row 1 before the
        // load can finish.
        View row = adapter.getView(0, null, null);
        ImageView beside = new ImageView(RuntimeEnvironment.getApplication()); // the same load, done with row 0's
        // Same URL and resize suffix as row 0's load, so once this view has its image, row 0's
        // load has finished too.
        Picasso.with(beside.getContext()).load(url + "?imageView2/1/w/80/h/80").into(beside);
        adapter.getView(1, row, null);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso hands results on in batches
            return beside.getDrawable() != null;
        });
        // One more batch interval, so any late result for the old row is delivered before the
        // check; the avatar must still be row 1's default drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
        assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRefusedRefreshEndsSoTheNextPullLoads() throws Exception {
        as(user("小明"), "/v1/relation/add-friend", friendUqid(me));
        NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        final XListView list = screen.listView;
        // An invalid token makes the refresh fail, which shows the sign-in-expired toast.
        WBLApplication.getInstance().setToken("expired");
        list.startRefresh();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        WBLApplication.getInstance().setToken(me.getString("access_token"));
        // With the token back, a second pull must load the request, which only happens if the
        // failed refresh was ended.
        list.startRefresh();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> row(list, "小明") != null);
    }
}
