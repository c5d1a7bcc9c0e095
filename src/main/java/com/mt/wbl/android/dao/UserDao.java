/*
 * Persists two kinds of user record: login credentials in the users table and profile details in
 * the user table. saveUsers and getUsers work on the first, saveUser and getUser on the second;
 * both getters return null when the database is not open or the table has no rows.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.entity.Users;

public class UserDao {

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		this.dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存登录的用户
	 */
	public void saveUsers(Users users) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("uqid", users.getUqid());
		// The username is stored in the mobile column, and getUsers reads mobile back as the
		// second constructor argument.
		values.put("mobile", users.getUsername());
		values.put("password", users.getPassword());
		values.put("token", users.getToken());

		if (db.isOpen()) {
			db.replace("users", null, values);
		}
	}

	/**
	 * 获取登录的用户
	 */
	public Users getUsers() {
		Users users = null;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from users", null);

			// Every row is read and each overwrites the previous result, so with several rows the
			// last one returned by the query is the one kept.
			while (cursor.moveToNext()) {
				String uqid = cursor.getString(cursor.getColumnIndex("uqid"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				String token = cursor.getString(cursor.getColumnIndex("token"));
				users = new Users(uqid, mobile, password ,token);
			}
			cursor.close();
		}

		return users;
	}

	/**
	 * 保存用户信息
	 */
	public void saveUser(User user) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uqid", user.getUqid());
		// As in saveUsers, the username goes into the mobile column.
		values.put("mobile", user.getUsername());
		values.put("avatar", user.getAvatar());
		values.put("gender", user.getGender());
		values.put("nickname", user.getNickname());
		values.put("city", user.getCity());
		values.put("area", user.getArea());
		values.put("about_me", user.getAboutMe());
		// version is the only integer column that getUser reads; all other columns are read as
		// strings.
		values.put("version", user.getVersion());
		values.put("cover", user.getCover());
		if (db.isOpen()) {
			db.replace("user", null, values);
		}

	}

	/**
	 * 获取用户信息
	 */
	public User getUser() {
		User user = null;
		// Opens a readable handle, whereas getUsers uses a writable one; both only run a query.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from user",
					null);
			while (cursor.moveToNext()) {
				String uqid = cursor.getString(cursor
						.getColumnIndex("uqid"));
				String mobile = cursor.getString(cursor
						.getColumnIndex("mobile"));
				String avatar = cursor.getString(cursor
						.getColumnIndex("avatar"));
				String gender = cursor.getString(cursor
						.getColumnIndex("gender"));
				String nickname = cursor.getString(cursor
						.getColumnIndex("nickname"));
				String city = cursor.getString(cursor
						.getColumnIndex("city"));
				String area = cursor.getString(cursor
						.getColumnIndex("area"));
				String aboutMe = cursor.getString(cursor
						.getColumnIndex("about_me"));
				String cover = cursor.getString(cursor
						.getColumnIndex("cover"));
				int version = cursor.getInt(cursor
						.getColumnIndex("version"));
				// Arguments follow the constructor order, with version ninth and cover last,
				// unlike the order the columns are read above.
				user = new User(uqid, mobile, avatar, gender, nickname, city,
						area, aboutMe, version, cover);

			}
			cursor.close();
		}
		return user;
	}
}
