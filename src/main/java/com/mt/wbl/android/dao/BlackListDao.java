/*
 * Reads and writes blacklist rows, each a uqid with a status, in the per-user database that every
 * DAO reaches through the shared DbOpenHelper singleton. Each method fetches the database itself
 * and skips its work when the database is not open. None of them closes the database, because the
 * connection is shared.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.BlackList;

import java.util.List;

public class BlackListDao {


    private DbOpenHelper dbHelper;

    public BlackListDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存信息到数据库
     */
    public void replaceBlackList(BlackList entity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.BLACK_LIST_COLUMN_NAME_UQID, entity.getUqid());
        values.put(DbOpenHelper.BLACK_LIST_COLUMN_NAME_STATUS, entity.getStatus());
        if (db.isOpen()) {
            // replace deletes any row with the same uqid primary key and then inserts this one, so
            // saving one uqid twice leaves a single row with the newer status.
            db.replace(DbOpenHelper.BLACK_LIST_TABLE, null, values);
        }
    }

    /**
     * 保存信息到数据库
     */
    public void saveBlackList(List<BlackList> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // 删除旧的
            db.delete(DbOpenHelper.BLACK_LIST_TABLE, null, null);
            // Clearing the table before the loop makes it hold exactly the given list. An empty
            // list leaves it empty, and when the list repeats a uqid the last entry wins.
            for (BlackList entity : list) {
                ContentValues values = new ContentValues();
                values.put(DbOpenHelper.BLACK_LIST_COLUMN_NAME_UQID, entity.getUqid());
                values.put(DbOpenHelper.BLACK_LIST_COLUMN_NAME_STATUS, entity.getStatus());
                db.replace(DbOpenHelper.BLACK_LIST_TABLE, null, values);
            }
        }
    }

    /**
     * 删除
     */
    public void deleteBlackList(String uqid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Removes the row for this uqid; an unknown uqid deletes nothing.
            db.delete(DbOpenHelper.BLACK_LIST_TABLE, DbOpenHelper.BLACK_LIST_COLUMN_NAME_UQID + " = ?", new String[]{uqid});
        }
    }

    /**
     * 获取信息
     */
    public BlackList getBlackList(String uqid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        BlackList entity = null;
        if (db.isOpen()) {
            // status lives in a TEXT column and getInt converts it back to a number. The method
            // returns null when no row matches or the database is not open.
            Cursor cursor = db.rawQuery("select * from " + DbOpenHelper.BLACK_LIST_TABLE + " where " + DbOpenHelper.BLACK_LIST_COLUMN_NAME_UQID + " = ?", new String[]{String.valueOf(uqid)});
            if (cursor.moveToNext()) {
                String blackListUqid = cursor.getString(cursor.getColumnIndex(DbOpenHelper.BLACK_LIST_COLUMN_NAME_UQID));
                int status = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.BLACK_LIST_COLUMN_NAME_STATUS));
                entity = new BlackList(blackListUqid, status);
            }
            cursor.close();
        }
        return entity;
    }
}
