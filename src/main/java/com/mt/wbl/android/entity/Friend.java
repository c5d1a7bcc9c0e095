/*
 * Extends the Easemob contact with a header string, an unread message count and an avatar, and
 * bases equality and hashing only on the inherited username.
 */
package com.mt.wbl.android.entity;

import com.easemob.chat.EMContact;

public class Friend extends EMContact {
	private String header;
	private int unreadMsgCount;
	private String avatar;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	/**
	 * avatar has a setter but no getter in this class.
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public int hashCode() {
		// Multiplying by 17 keeps equal usernames at equal hashes, which matches equals.
		return 17 * getUsername().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o instanceof Friend) {
			Friend other = (Friend) o;
			return getUsername().equals(other.getUsername());
		}
		return false;
	}

	@Override
	public String toString() {
		// Shows the inherited nick when it is set, and otherwise falls back to username.
		return nick == null ? username : nick;
	}
}
