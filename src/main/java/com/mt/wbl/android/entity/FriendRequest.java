/*
 * Holds a friend request's uqid, nickname, avatar and time, fixed at construction, plus a status
 * that is the only field that can change later.
 */
package com.mt.wbl.android.entity;

public class FriendRequest {
	private String uqid;
	private String nickname;
	/**
	 * Boxed Long, so the time can be null where a primitive would default to 0.
	 */
	private Long time;
	private String avatar;
	private int status;

	public FriendRequest(String uqid, String nickname, Long time,
			String avatar, int status) {
		this.uqid = uqid;
		this.nickname = nickname;
		this.time = time;
		this.avatar = avatar;
		this.status = status;
	}

	public String getUqid() {
		return uqid;
	}

	public String getNickname() {
		return nickname;
	}

	public Long getTime() {
		return time;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
