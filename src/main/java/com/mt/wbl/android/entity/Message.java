/*
 * Holds an id, status and type fixed at construction; the two-argument constructor leaves type at
 * 0.
 */
package com.mt.wbl.android.entity;

public class Message {
	private long id;
	private int status;
	private int type;

	public Message(long id, int status) {
		this.id = id;
		this.status = status;
	}

	public Message(long id, int status, int type) {
		this.id = id;
		this.status = status;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

}
