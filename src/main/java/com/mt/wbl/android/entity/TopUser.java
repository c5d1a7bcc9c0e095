/*
 * Plain mutable bean with a setter per field; time and type stay 0 until set, and what the values
 * of type mean is up to its callers.
 */
package com.mt.wbl.android.entity;

/**
 * A pinned conversation: its user or group name, when it was pinned and its type.
 */
public class TopUser {
	private String userName;
	private long time;
	private int type;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
