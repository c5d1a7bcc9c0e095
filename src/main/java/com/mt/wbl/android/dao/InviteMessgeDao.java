/*
 * Deletes invitation rows from the table in the shared DbOpenHelper database, matching either the
 * sender column or the group id column.
 */
package com.mt.wbl.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the friend/group invitation messages table ({@link DbOpenHelper#DIS_INVITE_MSG_TABLE}).
 */
public class InviteMessgeDao {

    private final DbOpenHelper dbHelper;

    public InviteMessgeDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Deletes the invitation messages of a user, or of a group when the name is a group id.
     */
    public void deleteMessage(String username) {
        if (username == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete is skipped when the returned database is not open.
        if (db.isOpen()) {
            // The same name is bound to both placeholders, so a row goes when either column equals
            // it.
            db.delete(DbOpenHelper.DIS_INVITE_MSG_TABLE,
                    DbOpenHelper.DIS_INVITE_MSG_COLUMN_NAME_FROM + " = ? OR "
                            + DbOpenHelper.DIS_INVITE_MSG_COLUMN_NAME_GROUP_ID + " = ?",
                    new String[] { username, username });
        }
    }
}
