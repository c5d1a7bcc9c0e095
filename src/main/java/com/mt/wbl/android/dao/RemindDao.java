/*
 * Keeps reminder rows in the remind table, keyed by act_id. replaceAll swaps the whole table for a
 * new list, saveRemind writes one row, queryRemind reads one and deleteRemind removes one. Each
 * method takes its own handle from the helper and does nothing when the database is not open.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.Remind;

import java.util.List;

/**
 * 提醒事项的数据库操作类
 */
public class RemindDao{
	
	private DbOpenHelper dbHelper;
	
	public RemindDao(Context context) {
		this.dbHelper = DbOpenHelper.getInstance(context);
	}
	
	/**
	 * Deletes every row before writing the list, so an empty list leaves the table empty.
	 * synchronized only serializes calls on this same RemindDao instance; other instances sharing
	 * the helper are not locked out.
	 */
	public synchronized void replaceAll(List<Remind> list){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete("remind", null, null);
			for(Remind remind : list){
				ContentValues values = new ContentValues();
				values.put("act_id",remind.getAct_id());
				values.put("act_time",remind.getAct_time());
				values.put("repeat_type",remind.getRepeat_type());
				values.put("remind_type",remind.getRemind_type());
				db.replace("remind", null, values);
			}
		}
	}
	
	public void saveRemind(Remind remind){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("act_id",remind.getAct_id());
		values.put("act_time",remind.getAct_time());
		values.put("repeat_type",remind.getRepeat_type());
		values.put("remind_type",remind.getRemind_type());
		if(db.isOpen()){
			// replace overwrites a row that clashes with a unique key, so repeated saves for one
			// act_id keep a single row only if the table makes act_id unique.
			db.replace("remind", null, values);
		}
	}
	
	public Remind queryRemind(long actId){
		Remind remind = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			String sql="select * from remind where act_id = " + "'" + actId + "'";
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor.moveToNext()){
				long remindActId = cursor.getLong(cursor.getColumnIndex("act_id"));
				long actTime = cursor.getLong(cursor.getColumnIndex("act_time"));
				int remindType = cursor.getInt(cursor.getColumnIndex("remind_type"));
				int repeatType = cursor.getInt(cursor.getColumnIndex("repeat_type"));
				remind = new Remind(remindActId, actTime, repeatType, remindType);
			}
			
			cursor.close();
		}
		
		return remind;
	}
	
	
	public void deleteRemind(long actId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete("remind", "act_id = ?", new String[] {actId+""});
		}
		
	}
	
}
