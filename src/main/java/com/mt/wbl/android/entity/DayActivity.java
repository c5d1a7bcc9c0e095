/*
 * Immutable holder for one entry of the day list; its fields are set once in the constructor and
 * only read through getters.
 */
package com.mt.wbl.android.entity;

/**
 * One activity of the day list: title, "yyyy-MM-dd HH:mm" and the activity id.
 */
public class DayActivity {
	private String title;
	private String date;
	private String id;

	public DayActivity(String title, String date, String id) {
		this.title = title;
		this.date = date;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getId() {
		return id;
	}
}
