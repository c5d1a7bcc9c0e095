/*
 * Keeps tag id and label pairs in two tables with the same columns, tag and stag. Each table has a
 * save method that writes one row with replace and a method that reads all rows into Tags objects;
 * removeAll clears only the tag table, not stag.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.Tags;

import java.util.ArrayList;
import java.util.List;

public class TagDao {

	private DbOpenHelper dbHelper;

	public TagDao(Context context) {
		this.dbHelper = DbOpenHelper.getInstance(context);
	}

	public void removeAll() {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("tag", null, null);
		}
	}

	public void saveTag(Tags tag) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", tag.getId());
		// The label is stored under tag_name, which both read methods map back to the label.
		values.put("tag_name", tag.getLabel());
		if (db.isOpen()) {
			db.replace("tag", null, values);
		}
	}

	public List<Tags> getAllTags() {
		List<Tags> list = new ArrayList<Tags>();
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from tag",
					null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex("id"));
				String label = cursor.getString(cursor
						.getColumnIndex("tag_name"));
				// Rows are added in whatever order SQLite returns them, since the query has no
				// order by clause.
				list.add(new Tags(id, label));
			}

			cursor.close();
		}
		return list;
	}

	/**
	 * 保存标签到 stag 表
	 */
	public void saveStagTag(Tags tag) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", tag.getId());
		values.put("tag_name", tag.getLabel());
		if (db.isOpen()) {
			// Same row layout as saveTag but written to stag, so the two tables are filled
			// independently of each other.
			db.replace("stag", null, values);
		}
	}
	
	/**
	 * 获取 stag 表的所有标签
	 */
	public List<Tags> getAllStagTags() {
		List<Tags> list = new ArrayList<Tags>();
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from stag",
					null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex("id"));
				String label = cursor.getString(cursor
						.getColumnIndex("tag_name"));
				list.add(new Tags(id, label));
			}

			cursor.close();
		}
		return list;
	}
}
