/*
 * Reads contacts and two preference lists from the shared per-user database. getFriendMap returns
 * every contact row keyed by username. Each contact gets an index header: the upper-case first
 * pinyin letter of its nickname, or of its username when the nickname is empty, with '#' for
 * anything else. The disabled group and id lists are stored as single '$'-joined strings and are
 * split back into lists on read.
 */
package com.mt.wbl.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.mt.wbl.android.entity.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于联系人好友的DAO
 */
public class FriendDao {

    private DbOpenHelper dbHelper;

    public FriendDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }


    /**
     * 获取全部联系人
     */
    public Map<String, Friend> getFriendMap() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Map<String, Friend> map = new HashMap<>();

        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + DbOpenHelper.DIS_FRIEND_TABLE, null);
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DIS_FRIEND_COLUMN_NAME_USERNAME));
                String nick = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DIS_FRIEND_COLUMN_NAME_NICK));
                String avatar = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DIS_FRIEND_COLUMN_NAME_AVATAR));

                Friend friend = new Friend();
                friend.setUsername(username);
                friend.setNick(nick);
                friend.setAvatar(avatar);

                // headerName falls back to the username when the nickname is null or empty.
                String headerName;
                if (!TextUtils.isEmpty(friend.getNick())) {
                    headerName = friend.getNick();
                } else {
                    headerName = friend.getUsername();
                }

                // These two fixed entries get an empty header, so they carry no index letter.
                if (username.equals("item_new_friends") || username.equals("item_groups")) {
                    friend.setHeader("");
                } else if (Character.isDigit(headerName.charAt(0))) {
                    friend.setHeader("#");
                } else {
                    // The first character is converted to pinyin and the first letter of that
                    // pinyin is upper-cased, so a character whose pinyin is "zhang" gives "Z". The
                    // check below sends anything outside a to z, such as punctuation, to '#'.
                    friend.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
                    char header = friend.getHeader().toLowerCase().charAt(0);
                    if (header < 'a' || header > 'z') {
                        friend.setHeader("#");
                    }
                }
                // usernames are unique as the table key, so no entry overwrites another.
                map.put(username, friend);
            }
            cursor.close();
        }
        return map;
    }

    /**
     * 获取禁用群组列表
     */
    public List<String> getDisabledGroups() {
        return queryPrefList(DbOpenHelper.DIS_PREF_COLUMN_NAME_GROUPS);
    }

    /**
     * 获取禁用id列表
     */
    public List<String> getDisabledIds() {
        return queryPrefList(DbOpenHelper.DIS_PREF_COLUMN_NAME_IDS);
    }

    /**
     * Reads one column from only the first row of the pref table. No row, a NULL value or an empty
     * value all give null rather than an empty list. Otherwise the value is split on '$', so "a$b"
     * gives [a, b].
     */
    private List<String> queryPrefList(String column) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> list = null;
        Cursor cursor = db.rawQuery("select " + column + " from " + DbOpenHelper.DIS_PREF_TABLE, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String value = cursor.getString(0);
        cursor.close();
        if (!(value == null || value.equals(""))) {
            // split takes a regular expression, so the dollar sign must be escaped. Trailing empty
            // pieces are dropped, so "a$b$" also gives [a, b], while "$a" gives ["", a].
            String[] entries = value.split("\\$");
            if (entries != null && entries.length > 0) {
                list = new ArrayList<>();
                for (String entry : entries) {
                    list.add(entry);
                }
            }
        }
        return list;
    }
}
