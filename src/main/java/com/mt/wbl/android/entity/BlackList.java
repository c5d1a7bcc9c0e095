/*
 * Holds a uqid paired with an int status; the uqid is fixed after construction, and only the
 * status can change.
 */
package com.mt.wbl.android.entity;

public class BlackList {
	private String uqid;
	private int status;

	public String getUqid() {
		return uqid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BlackList(String uqid, int status) {
		this.uqid = uqid;
		this.status = status;
	}

	public BlackList() {
		super();
	}
}
