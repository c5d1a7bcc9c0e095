/*
 * Stores user names with a time and an is_group value in the top_user table and reads them back as
 * a map keyed by user name; saveTopUser writes one row and deleteTopUser removes rows by name.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.TopUser;

import java.util.HashMap;
import java.util.Map;

public class TopUserDao {

	private DbOpenHelper dbHelper;

	public TopUserDao(Context context) {
		this.dbHelper = DbOpenHelper.getInstance(context);
	}

	public Map<String, TopUser> getAllTopUsers() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Map<String, TopUser> map = new HashMap<String, TopUser>();
		if (db.isOpen()) {
			String sql = "select * from top_user order by time asc ";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String userName = cursor
						.getString(cursor
								.getColumnIndex("username"));
				long time = cursor.getLong(cursor
						.getColumnIndex("time"));
				int type = cursor.getInt(cursor.getColumnIndex("is_group"));
				TopUser topUser = new TopUser();
				topUser.setTime(time);
				topUser.setType(type);
				topUser.setUserName(userName);
				
				// The HashMap does not keep query order; the ascending time sort only matters when
				// a username repeats, where the row with the later time is put last and replaces
				// the earlier one.
				map.put(userName, topUser);
			}
			cursor.close();
		}

		return map;
	}

	public void deleteTopUser(String userName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(
					"top_user",
					"username = ?",
					new String[] { userName });
		}
	}
	
	
	public void saveTopUser(TopUser topUser){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("username", topUser.getUserName());
		values.put("time", topUser.getTime());
		// The entity's type is stored in is_group and read back from that column into setType.
		values.put("is_group", topUser.getType());

		if (db.isOpen()) {
			db.replace("top_user", null, values);
		}
	}
}
