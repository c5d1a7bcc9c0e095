/*
 * Holds a contact's name and phone number alongside a uqid and avatar, with an int status starting
 * at 0; every field has a getter and a setter.
 */
package com.mt.wbl.android.entity;

import java.io.Serializable;

public class LocalContact implements Serializable {
	private String name;
	private String phoneNumber;
	private String uqid;
	private String avatar;
	/**
	 * Stays 0 until setStatus is called, and no other values are defined in this class.
	 */
	private int status = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUqid() {
		return uqid;
	}

	public void setUqid(String uqid) {
		this.uqid = uqid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
