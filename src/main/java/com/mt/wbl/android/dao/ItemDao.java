/*
 * Keeps the contact list in the item table and rebuilds it as an alphabetical index for display.
 * saveItems replaces the whole table, while saveItem and deleteItem change one row keyed by uqid.
 * getSortedItems reads every stored row, adds one title entry per initial letter and sorts titles
 * and contacts together by pinyin, with '#' entries last. Only the two save methods are
 * synchronized on the DAO instance; the readers are not.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.util.PinYinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemDao {

    private DbOpenHelper dbHelper;

    public ItemDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存联系人列表到数据库
     */
    public synchronized void saveItems(List<Item> items) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clearing the table first makes it hold exactly the given list. An empty list leaves
            // it empty, and when the list repeats a uqid the last entry wins.
            db.delete(DbOpenHelper.ML_ITEM_TABLE, null, null);
            for (Item item : items) {
                ContentValues values = new ContentValues();
                values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_UQID, item.getUqid());
                // Null fields are left out. Because replace inserts a whole new row, those columns
                // are stored as NULL.
                if (item.getContent() != null) {
                    values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_NICKNAME, item.getContent());
                }

                if (item.getAvatar() != null) {
                    values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_AVATAR, item.getAvatar());
                }

                if (item.getSign() != null) {
                    values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_SIGN, item.getSign());
                }

                if (item.getPinyin() != null) {
                    values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_PINYIN, item.getPinyin());
                }
                // The flag is stored as the string "true" or "false", and the readers compare it
                // with "true".
                values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_ISTITLE, item.isTitle() + "");
                // version is an int placed in a TEXT column; the readers convert it back with
                // getInt.
                values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_VERSION, item.getVersion());
                db.replace(DbOpenHelper.ML_ITEM_TABLE, null, values);
            }
        }
    }

    /**
     * 获取联系人排序
     */
    public List<Item> getSortedItems() {

        List<Item> listItems = new ArrayList<>();

        // 获取所有
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + DbOpenHelper.ML_ITEM_TABLE, null);
            while (cursor.moveToNext()) {
                String uqid = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_UQID));
                String content = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_NICKNAME));
                String avatar = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_AVATAR));
                String sign = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_SIGN));
                String pinyin = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_PINYIN));
                String titleStr = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_ISTITLE));
                int version = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_VERSION));
                Item item = new Item();
                // Only the exact string "true" marks a title; any other value leaves the entry as
                // a non-title.
                if (titleStr.equals("true")) {
                    item.setTitle(true);
                }
                item.setUqid(uqid);
                item.setContent(content);
                item.setAvatar(avatar);
                item.setSign(sign);
                item.setPinyin(pinyin);
                item.setVersion(version);
                listItems.add(item);
            }
            cursor.close();
        }

        // 排序
        List<String> initials = new ArrayList<>();
        List<Item> sortedItems = new ArrayList<>();
        char firstChar;

        for (Item item : listItems) {

            // Sorting uses pinyin freshly derived from content, the nickname; the pinyin read from
            // the row is overwritten below.
            String pinyin = PinYinUtils.getPinyin(item.getContent());
            // An empty pinyin, or one whose first character is outside A to Z, maps to '#'. For
            // example, "wang" gives 'W', and a pinyin starting with "9" gives '#'.
            firstChar = pinyin.equals("") ? '#' : pinyin.toUpperCase().charAt(0);
            if (firstChar < 'A' || firstChar > 'Z') {
                firstChar = '#';
            }

            // 每个首字母只添加一个标题项
            if (!initials.contains(String.valueOf(firstChar))) {
                Item titleItem = new Item();
                titleItem.setContent(String.valueOf(firstChar));
                titleItem.setTitle(true);
                // A title's pinyin is the bare lower-case letter, such as "w". That sorts before
                // every contact pinyin starting with w, such as "wang", so the header lands first
                // in its group.
                if (firstChar == '#') {
                    titleItem.setPinyin("#");
                } else {
                    titleItem.setPinyin(String.valueOf(firstChar).toLowerCase());
                }
                // 标题项放到 sortedItems 中，首字母记到 initials 中
                sortedItems.add(titleItem);
                initials.add(String.valueOf(firstChar));
            }

            // Every row read from the table becomes a non-title entry here; only the entries
            // generated above are titles.
            item.setTitle(false);
            // Contacts under '#' get the pinyin "#", so the comparator groups them with the '#'
            // title.
            if (firstChar == '#') {
                item.setPinyin("#");
            } else {
                item.setPinyin(pinyin.toLowerCase());
            }

            // 保存，放到 sortedItems 中
            sortedItems.add(item);
        }

        // 排序
        if (sortedItems.size() != 0) {
            Collections.sort(sortedItems, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return comparePinyin((Item) lhs, (Item) rhs);
                }

                public int comparePinyin(Item item1, Item item2) {
                    // "#" entries sort after all letters and equal one another, so the stable sort
                    // keeps the "#" title ahead of its group.
                    if (item1.getPinyin().equals("#")) {
                        return item2.getPinyin().equals("#") ? 0 : 1;
                    } else if (item2.getPinyin().equals("#")) {
                        return -1;
                    } else {
                        // String.compareTo orders by character code. Pinyin here is lower-cased,
                        // so letters compare alphabetically.
                        return item1.getPinyin().compareTo(item2.getPinyin());
                    }
                }
            });
        }
        return sortedItems;
    }

    /**
     * 保存信息到数据库
     */
    public synchronized void saveItem(Item item) {
        // Writes or overwrites the single row for this uqid, following the same field rules as
        // saveItems. Null fields end up NULL in the replaced row.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_UQID, item.getUqid());
        if (item.getContent() != null) {
            values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_NICKNAME, item.getContent());
        }

        if (item.getAvatar() != null) {
            values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_AVATAR, item.getAvatar());
        }

        if (item.getSign() != null) {
            values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_SIGN, item.getSign());
        }

        if (item.getPinyin() != null) {
            values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_PINYIN, item.getPinyin());
        }
        values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_ISTITLE, item.isTitle() + "");
        values.put(DbOpenHelper.ML_ITEM_COLUMN_NAME_VERSION, item.getVersion());
        if (db.isOpen()) {
            db.replace(DbOpenHelper.ML_ITEM_TABLE, null, values);
        }
    }

    /**
     * 删除好友联系人
     */
    public void deleteItem(String uqid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Removes the row for this uqid; an unknown uqid deletes nothing.
            db.delete(DbOpenHelper.ML_ITEM_TABLE, DbOpenHelper.ML_ITEM_COLUMN_NAME_UQID + " = ?", new String[]{uqid});
        }
    }

    /**
     * 查询用户完整的详细信息
     */
    public Item getItem(String uqid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Item item = null;
        if (db.isOpen()) {
            // Returns the row rebuilt exactly as stored, including its saved pinyin and title
            // flag, or null when nothing matches. A null uqid becomes the text "null" and normally
            // matches nothing.
            Cursor cursor = db.rawQuery("select * from " + DbOpenHelper.ML_ITEM_TABLE + " where " + DbOpenHelper.ML_ITEM_COLUMN_NAME_UQID + " = ?", new String[]{String.valueOf(uqid)});
            if (cursor.moveToNext()) {
                String itemUqid = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_UQID));
                String content = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_NICKNAME));
                String avatar = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_AVATAR));
                String sign = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_SIGN));
                String pinyin = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_PINYIN));
                String titleStr = cursor.getString(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_ISTITLE));
                int version = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.ML_ITEM_COLUMN_NAME_VERSION));
                item = new Item();
                if (titleStr.equals("true")) {
                    item.setTitle(true);
                }
                item.setUqid(itemUqid);
                item.setContent(content);
                item.setAvatar(avatar);
                item.setSign(sign);
                item.setPinyin(pinyin);
                item.setVersion(version);
            }
            cursor.close();
        }
        return item;
    }
}
