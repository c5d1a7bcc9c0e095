/*
 * Saves one day-activity row, made of a title, a date and an id, in the shared per-user database,
 * keyed by id.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.DayActivity;

public class DayActivityDao {

    private DbOpenHelper dbHelper;

    public DayActivityDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存信息到数据库
     */
    public void saveDayActivity(DayActivity entity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.DAY_ACTIVITY_COLUMN_NAME_TITLE, entity.getTitle());
        values.put(DbOpenHelper.DAY_ACTIVITY_COLUMN_NAME_DATE, entity.getDate());
        values.put(DbOpenHelper.DAY_ACTIVITY_COLUMN_NAME_ID, entity.getId());

        if (entity.getTitle() != null) {
            values.put(DbOpenHelper.DAY_ACTIVITY_COLUMN_NAME_TITLE, entity.getTitle());
        }

        if (entity.getDate() != null) {
            values.put(DbOpenHelper.DAY_ACTIVITY_COLUMN_NAME_DATE, entity.getDate());
        }

        if (entity.getId() != null) {
            values.put(DbOpenHelper.DAY_ACTIVITY_COLUMN_NAME_ID, entity.getId());
        }

        if (db.isOpen()) {
            // replace removes any existing row whose id primary key matches before it inserts, so
            // saving the same id again updates its title and date instead of adding a row.
            db.replace(DbOpenHelper.DAY_ACTIVITY_TABLE, null, values);
        }
    }
}
