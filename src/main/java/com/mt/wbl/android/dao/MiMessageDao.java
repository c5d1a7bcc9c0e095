/*
 * Stores message status records in the mi_message table and reads one back by id, through a
 * database handle from DbOpenHelper.getInstance.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.Message;

public class MiMessageDao {

	private DbOpenHelper dbHelper;

	public MiMessageDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存信息
	 */
	public void saveMessage(Message message) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("id", message.getId());
				values.put("status", message.getStatus());
				// The message type is stored in the act_id column, and queryMessage reads act_id
				// back as the type, so both methods must change together.
				values.put("act_id", message.getType());
				db.replace("mi_message", null, values);
			}
	}

	/**
	 * 查询信息
	 */
	public Message queryMessage(long id) {
		Message message = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String sql = "select * from mi_message where id = " + id;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int type = cursor.getInt(cursor.getColumnIndex("act_id"));
				message = new Message(id, status, type);
			}
			cursor.close();
		}

		// Returns null when the database is not open or no row has the given id.
		return message;
	}
}
