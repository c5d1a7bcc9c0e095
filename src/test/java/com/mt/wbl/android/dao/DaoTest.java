/*
 * Checks under Robolectric the DAO behaviour the screens rely on: account and profile rows,
 * per-account storage, pinyin-grouped contacts, disabled groups, pending friend requests,
 * reminders and search history. Before each test account 100001 is signed in, so every DAO created
 * afterwards works on that account's data until a test calls useAccount again.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;

import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.entity.FriendRequest;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.entity.Remind;
import com.mt.wbl.android.entity.SearchHistory;
import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.entity.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The DAOs' rules that the screens rest on, each against the signed-in user's database file.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest extends AppTestSupport {

    /**
     * Application context, set before each test and passed to every DAO.
     */
    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        useAccount("100001", "md5", "token");
    }

    @Test
    public void accountAndProfileRoundTripAndTheLastRowWins() {
        UserDao userDao = new UserDao(context);
        // Before any save getUsers must give null, not an empty object.
        assertNull(userDao.getUsers());
        userDao.saveUsers(new Users("100001", "13800000001", "old", "t1"));
        // The second save must replace the first: the read below expects password new and token
        // t2.
        userDao.saveUsers(new Users("100001", "13800000001", "new", "t2"));
        Users users = userDao.getUsers();
        assertEquals("13800000001", users.getUsername());
        assertEquals("new", users.getPassword());
        assertEquals("t2", users.getToken());

        userDao.saveUser(new User("100001", "13800000001", "avatar/1.png", "男", "小明", "北京", "北京市",
                "签名", 3, "null"));
        User user = userDao.getUser();
        assertEquals("男", user.getGender());
        assertEquals("签名", user.getAboutMe());
        // The area must come from the seventh constructor argument (北京市), not the sixth (北京).
        assertEquals("北京市", user.getArea());
        assertEquals(3, user.getVersion());
    }

    @Test
    public void eachUserHasTheirOwnDatabaseFile() {
        new UserDao(context).saveUsers(new Users("100001", "13800000001", "p", "t"));
        // The 100001 row is hidden from 100002 and found again after switching back, so accounts
        // neither share nor wipe each other's data.
        useAccount("100002", "md5", "token");
        assertNull(new UserDao(context).getUsers());
        useAccount("100001", "md5", "token");
        assertEquals("13800000001", new UserDao(context).getUsers().getUsername());
    }

    @Test
    public void contactsSortByPinyinWithOneHeaderALetterAndHashLast() {
        ItemDao itemDao = new ItemDao(context);
        itemDao.saveItem(item("1", "王五"));
        itemDao.saveItem(item("2", "123"));
        itemDao.saveItem(item("3", "李四"));
        itemDao.saveItem(item("4", "吴六"));
        List<String> order = new ArrayList<>();
        for (Item item : itemDao.getSortedItems()) {
            order.add((item.isTitle() ? "#" + item.getContent() : item.getContent()));
        }
        // Traced: 李四 (li) opens the L group, 王五 (wang) and 吴六 (wu) share one W title, and 123,
        // having no letter, goes under # after all letters; the loop prints titles with a leading
        // #, so the # title shows as ##.
        assertEquals("[#L, 李四, #W, 王五, 吴六, ##, 123]", order.toString());
        itemDao.deleteItem("1");
        // Deleting by uqid removes only that contact.
        assertNull(itemDao.getItem("1"));
        assertEquals("李四", itemDao.getItem("3").getContent());
    }

    @Test
    public void theHashTitleLeadsItsGroupInALongList() {
        ItemDao itemDao = new ItemDao(context);
        itemDao.saveItem(item("h1", "1号"));
        for (int i = 10; i < 38; i++) {
            itemDao.saveItem(item("a" + i, "A" + i));
        }
        itemDao.saveItem(item("h2", "2号"));
        List<Item> sorted = itemDao.getSortedItems();
        // Traced: the A title at 0 and the 28 contacts A10 to A37 at 1 to 28 put the # title at
        // 29, then 1号 and 2号 after it, though they were saved first and last.
        assertTrue(sorted.get(29).isTitle());
        assertEquals("1号", sorted.get(30).getContent());
        assertEquals("2号", sorted.get(31).getContent());
    }

    @Test
    public void disabledGroupsSplitAtTheDollarSign() {
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.DIS_PREF_COLUMN_NAME_GROUPS, "g1$g2");
        // The row goes in straight through DbOpenHelper with no ids column set, so g1$g2 must
        // split at the $ and getDisabledIds must give null.
        DbOpenHelper.getInstance(context).getWritableDatabase().insert(DbOpenHelper.DIS_PREF_TABLE, null, values);
        assertEquals("[g1, g2]", new FriendDao(context).getDisabledGroups().toString());
        assertNull(new FriendDao(context).getDisabledIds());
    }

    @Test
    public void onlyUndecidedRequestsArePending() {
        RequestDao requestDao = new RequestDao(context);
        requestDao.saveRequest(new FriendRequest("1", "甲", 1L, "null", 0));
        requestDao.saveRequest(new FriendRequest("2", "乙", 2L, "null", 1));
        assertEquals(2, requestDao.getAllRequests().size());
        // Only the request whose last constructor argument is 0 is pending; getAllRequests still
        // returns both.
        assertEquals(1, requestDao.getPendingRequests().size());
        assertEquals("1", requestDao.getPendingRequests().get(0).getUqid());
        requestDao.deleteRequest("1");
        assertEquals(0, requestDao.getPendingRequests().size());
    }

    @Test
    public void aReminderIsKeptPerActivityAndReplaced() {
        RemindDao remindDao = new RemindDao(context);
        remindDao.saveRemind(new Remind(7, 1000, 2, 1));
        // The second reminder for activity 7 replaces the first, so the query reads time 2000,
        // repeat type 1 and remind type 3.
        remindDao.saveRemind(new Remind(7, 2000, 1, 3));
        Remind remind = remindDao.queryRemind(7);
        assertEquals(2000, remind.getAct_time());
        assertEquals(1, remind.getRepeat_type());
        assertEquals(3, remind.getRemind_type());
        remindDao.deleteRemind(7);
        assertNull(remindDao.queryRemind(7));
    }

    @Test
    public void searchHistoryIsNewestFirstAndClears() {
        SearchHistoryDao dao = new SearchHistoryDao(context);
        dao.saveSearchHistory(new SearchHistory(1000000000001L, "天安门"));
        dao.saveSearchHistory(new SearchHistory(1000000000003L, "西单"));
        dao.saveSearchHistory(new SearchHistory(1000000000002L, "王府井"));
        // Saved with times ending 1, 3, 2; newest first gives 西单, 王府井, 天安门.
        assertEquals("西单", dao.getAllSearchHistory().get(0).getName());
        assertEquals("天安门", dao.getAllSearchHistory().get(2).getName());
        dao.removeAll();
        assertEquals(0, dao.getAllSearchHistory().size());
    }

    /**
     * Only uqid and content are set, so the grouping checked above must come from the content
     * alone.
     */
    private static Item item(String uqid, String name) {
        Item item = new Item();
        item.setUqid(uqid);
        item.setContent(name);
        return item;
    }
}
