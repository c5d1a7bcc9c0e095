/*
 * Records search terms with a timestamp in the search_history table and lists them newest first;
 * removeAll clears the whole history.
 */
package com.mt.wbl.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mt.wbl.android.entity.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史 的数据库操作类
 */
public class SearchHistoryDao {
private DbOpenHelper dbHelper;
	
	public SearchHistoryDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	public void saveSearchHistory(SearchHistory search){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", search.getName());
		values.put("time", search.getTime());
		if(db.isOpen()){
			// replace overwrites a row that clashes with a unique key on the table, so whether
			// repeating a search updates its time or adds a second row depends on the table's
			// constraints.
			db.replace("search_history", null, values);
		}
	}
	
	public List<SearchHistory> getAllSearchHistory(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<SearchHistory> list = new ArrayList<SearchHistory>();
		if(db.isOpen()){
			String sql = "select * from search_history order by time desc ";
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				String name = cursor.getString(cursor.getColumnIndex("name"));
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				// The constructor takes time before name, the reverse of the order the columns are
				// read above.
				list.add(new SearchHistory(time, name));
			}
			cursor.close();
		}
		return list;
	}
	
	
	public void removeAll(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete("search_history", null, null);
		}
		
		
	}
	
	

}
