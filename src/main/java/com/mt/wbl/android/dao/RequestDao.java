/*
 * Caches friend requests in the friend_request table. saveRequest and replaceAll write rows with
 * the same five columns, getAllRequests and getPendingRequests map rows back into FriendRequest
 * objects in the same way, and deleteRequest removes rows by uqid.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.FriendRequest;

import java.util.ArrayList;
import java.util.List;

public class RequestDao {
	private DbOpenHelper dbHelper;

	public RequestDao(Context context) {
		this.dbHelper = DbOpenHelper.getInstance(context);
	}

	

	/**
	 * 保存好友请求
	 */
	public void saveRequest(FriendRequest request) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uqid", request.getUqid());
		values.put("nickname", request.getNickname());
		values.put("time", request.getTime());
		values.put("avatar", request.getAvatar());
		values.put("status", request.getStatus());
		// The ContentValues are built before the open check, so when the database is closed the
		// save is dropped without any error.
		if (db.isOpen()) {
			db.replace("friend_request", null, values);
		}
	}
	
	/**
	 * Clears the table before inserting, so afterwards it holds only the given list; synchronized
	 * guards only against concurrent calls on this same instance.
	 */
	public synchronized void replaceAll(List<FriendRequest> list){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete("friend_request", null, null);
			for(FriendRequest request : list){
				ContentValues values = new ContentValues();
				values.put("uqid", request.getUqid());
				values.put("avatar", request.getAvatar());
				values.put("time", request.getTime());
				values.put("nickname", request.getNickname());
				values.put("status", request.getStatus());
				db.replace("friend_request", null, values);
			}
		}
	}
	
	public List<FriendRequest> getAllRequests(){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		List<FriendRequest> list = new ArrayList<FriendRequest>();
		if(db.isOpen()){
			String sql = "select * from friend_request";
			Cursor cursor = db.rawQuery(sql, null);
			// Each row becomes one FriendRequest; the list is empty, not null, when there are no
			// rows or the database is closed.
			while(cursor.moveToNext()){
				String uqid = cursor.getString(cursor.getColumnIndex("uqid"));
				String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				FriendRequest request = new FriendRequest(uqid, nickname, time, avatar,status);
				list.add(request);
			}
			cursor.close();
		}
	
				
		return list;
	}
	
	public List<FriendRequest> getPendingRequests(){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		List<FriendRequest> list = new ArrayList<FriendRequest>();
		if(db.isOpen()){
			// Only rows whose status is 0 are returned; the row-to-object mapping repeats
			// getAllRequests and must stay in step with it.
			String sql = "select * from friend_request where status = 0";
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				String uqid = cursor.getString(cursor.getColumnIndex("uqid"));
				String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				FriendRequest request = new FriendRequest(uqid, nickname, time, avatar,status);
				list.add(request);
			}
			cursor.close();
		}
	
				
		return list;
	}
	
	
	public void deleteRequest(String uqid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// The uqid is passed as a bound argument, so it is matched as a value whatever
			// characters it holds.
			db.delete("friend_request", "uqid = ?", new String[] {uqid});
		}
		
	}
	
	
}
