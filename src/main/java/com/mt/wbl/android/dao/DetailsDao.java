/*
 * Maps the Details entity to and from the 22 columns of the details table in the shared per-user
 * database. Saving uses replace keyed on act_id. The two lookups differ only in the column they
 * filter on: each builds one Details from the first matching row and returns null when nothing
 * matches or the database is not open. Reads use the readable database and writes the writable
 * one; both come from the same DbOpenHelper singleton, and nothing here closes it.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.Details;

public class DetailsDao {


    private DbOpenHelper dbHelper;

    public DetailsDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存信息到数据库
     */
    public void saveDetails(Details entity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // act_id is the INTEGER primary key, so replace overwrites the stored row for the same
        // activity instead of adding a second one.
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_ID, entity.getAct_id());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_UQID, entity.getHost_uqid());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_AVATAR, entity.getHost_avatar());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_NICKNAME, entity.getHost_nickname());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_TIME, entity.getAct_time());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_DATE, entity.getAct_date());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_REPEAT_TIME, entity.getRepeat_time());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_TITLE, entity.getTitle());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_VOICE, entity.getVoice());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_VOICE_LENGTH, entity.getVoice_length());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_PAY_METHOD, entity.getPay_method());

        // The payer, attendee, location, address and group fields are put only when they are
        // non-null. replace deletes the old row and inserts a new one, so a column left out here
        // ends up NULL rather than keeping its earlier value.
        if (entity.getPayer_uqid() != null) {
            values.put(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_UQID, entity.getPayer_uqid());
        }

        if (entity.getPayer_avatar() != null) {
            values.put(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_AVATAR, entity.getPayer_avatar());
        }

        if (entity.getPayer_nickname() != null) {
            values.put(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_NICKNAME, entity.getPayer_nickname());
        }

        if (entity.getAttendees() != null) {
            values.put(DbOpenHelper.DETAILS_COLUMN_NAME_ATTENDEES, entity.getAttendees());
        }

        if (entity.getLongitude() != null) {
            values.put(DbOpenHelper.DETAILS_COLUMN_NAME_LONGITUDE, entity.getLongitude());
        }

        if (entity.getLatitude() != null) {
            values.put(DbOpenHelper.DETAILS_COLUMN_NAME_LATITUDE, entity.getLatitude());
        }

        if (entity.getAddress() != null) {
            values.put(DbOpenHelper.DETAILS_COLUMN_NAME_ADDRESS, entity.getAddress());
        }

        if (entity.getGroup_id() != null) {
            values.put(DbOpenHelper.DETAILS_COLUMN_NAME_GROUP_ID, entity.getGroup_id());
        }
        // created_at, is_delete and is_top are written on every save, whatever their values.
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_CREATED_AT, entity.getCreated_at());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_IS_DELETE, entity.getIs_delete());
        values.put(DbOpenHelper.DETAILS_COLUMN_NAME_IS_TOP, entity.getIs_top());
        // When the database is not open the values are built but nothing is written.
        if (db.isOpen()) {
            db.replace(DbOpenHelper.DETAILS_TABLE, null, values);
        }
    }

    /**
     * 获取信息, 根据 act_id
     */
    public Details getDetailsByActId(String actId) {
        // String.valueOf turns a null actId into the text "null", which matches no integer key, so
        // the method returns null instead of throwing. An id such as "42" is compared as a number
        // against the INTEGER key and matches 42.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Details entity = null;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + DbOpenHelper.DETAILS_TABLE + " where " + DbOpenHelper.DETAILS_COLUMN_NAME_ACT_ID + " = ?", new String[]{String.valueOf(actId)});
            // On a fresh cursor, moveToNext moves to the first row; only that row is read.
            if (cursor.moveToNext()) {
                String act_id = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_ID));
                String host_uqid = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_UQID));
                String host_avatar = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_AVATAR));
                String host_nickname = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_NICKNAME));
                String act_time = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_TIME));
                String act_date = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_DATE));
                // repeat_time, voice_length and pay_method are TEXT columns, so getInt converts
                // the stored text to an int here.
                int repeat_time = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_REPEAT_TIME));
                String title = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_TITLE));
                String voice = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_VOICE));
                int voice_length = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_VOICE_LENGTH));
                int pay_method = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_PAY_METHOD));
                String payer_uqid = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_UQID));
                String payer_avatar = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_AVATAR));
                String payer_nickname = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_NICKNAME));
                String attendees = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ATTENDEES));
                String longitude = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_LONGITUDE));
                String latitude = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_LATITUDE));
                String address = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ADDRESS));
                String group_id = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_GROUP_ID));
                // created_at is an INTEGER column read back as a string; for example, 1500000000
                // comes back as "1500000000".
                String created_at = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_CREATED_AT));
                int is_delete = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_IS_DELETE));
                int is_top = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_IS_TOP));
                // The constructor takes the first 21 columns in table order, from act_id through
                // is_delete. is_top is not among its arguments, so it is set on the next line.
                entity = new Details(act_id, host_uqid, host_avatar, host_nickname, act_time, act_date,
                        repeat_time, title, voice, voice_length, pay_method, payer_uqid,
                        payer_avatar, payer_nickname, attendees, longitude, latitude, address, group_id,
                        created_at, is_delete);
                entity.setIs_top(is_top);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        return entity;
    }

    /**
     * 获取信息, 根据 group_id
     */
    public Details getDetailsByGroupId(String groupId) {
        // group_id is neither unique nor indexed. When several activities share a group, the first
        // row SQLite returns wins, and with no ORDER BY the query sets no particular order.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Details entity = null;
        if (db.isOpen()) {
            // A null groupId becomes the text "null" and matches only a row whose group_id is that
            // literal text, never a NULL column.
            Cursor cursor = db.rawQuery("select * from " + DbOpenHelper.DETAILS_TABLE + " where " + DbOpenHelper.DETAILS_COLUMN_NAME_GROUP_ID + " = ?", new String[]{String.valueOf(groupId)});
            if (cursor.moveToNext()) {
                String act_id = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_ID));
                String host_uqid = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_UQID));
                String host_avatar = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_AVATAR));
                String host_nickname = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_HOST_NICKNAME));
                String act_time = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_TIME));
                String act_date = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ACT_DATE));
                int repeat_time = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_REPEAT_TIME));
                String title = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_TITLE));
                String voice = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_VOICE));
                int voice_length = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_VOICE_LENGTH));
                int pay_method = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_PAY_METHOD));
                String payer_uqid = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_UQID));
                String payer_avatar = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_AVATAR));
                String payer_nickname = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_PAYER_NICKNAME));
                String attendees = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ATTENDEES));
                String longitude = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_LONGITUDE));
                String latitude = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_LATITUDE));
                String address = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_ADDRESS));
                String group_id = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_GROUP_ID));
                String created_at = cursor.getString(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_CREATED_AT));
                int is_delete = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_IS_DELETE));
                int is_top = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.DETAILS_COLUMN_NAME_IS_TOP));
                entity = new Details(act_id, host_uqid, host_avatar, host_nickname, act_time, act_date,
                        repeat_time, title, voice, voice_length, pay_method, payer_uqid,
                        payer_avatar, payer_nickname, attendees, longitude, latitude, address, group_id,
                        created_at, is_delete);
                // is_top is applied separately, exactly as in the act_id lookup, since the
                // constructor has no parameter for it.
                entity.setIs_top(is_top);
            }
            cursor.close();
        }
        return entity;
    }

    /**
     * 删除
     */
    public void deleteDetails(String actId) {
        // Removes the row for this actId; an id with no row deletes nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(DbOpenHelper.DETAILS_TABLE, DbOpenHelper.DETAILS_COLUMN_NAME_ACT_ID + " = ?", new String[]{actId});
        }
    }
}
