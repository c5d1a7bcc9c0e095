package com.mt.wbl.android.entity;

import java.io.Serializable;

public class UserInfo implements Serializable{
	 private String uqid;//查看详情所需的uqid
	 private String nickname;//用户名，界面显示
	 private String avatar;//头像，用户显示，默认为空
	 private int status;//关系状态0非好友1申请中2为好友
	 public String getUqid() {
		return uqid;
	}
	public void setUqid(String uqid) {
		this.uqid = uqid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public UserInfo(){
		 
	 }
	/**
	 * status is left at 0, which the field comment reads as not a friend.
	 */
	public UserInfo(String uqid, String nickname, String avatar) {
		super();
		this.uqid = uqid;
		this.nickname = nickname;
		this.avatar = avatar;
	}
	public UserInfo(String uqid, String nickname, String avatar, int status) {
		super();
		this.uqid = uqid;
		this.nickname = nickname;
		this.avatar = avatar;
		this.status = status;
	}
	 /**
	  * Equal when the uqids match (two null uqids match too). Any other type falls through to
	  * identity, which is false for it.
	  */
	 @Override
	    public boolean equals(Object o) {
		    if (o instanceof UserInfo) {
	            UserInfo user = (UserInfo) o;
	            return this.uqid == null ? user.uqid == null : this.uqid.equals(user.uqid);
	        }
	        return super.equals(o);
	    }	

	 /**
	  * From the uqid alone, as equals is.
	  */
	 @Override
	    public int hashCode() {
	        return uqid == null ? 0 : uqid.hashCode();
	    }
}
