/*
 * Holds a user profile: uqid, username, avatar, gender, nickname, city, area, about-me text,
 * version and cover image. uqid, username and version have only getters and are fixed once the
 * ten-argument constructor sets them. The other fields can be changed through setters.
 */
package com.mt.wbl.android.entity;

public class User {

	private String uqid;
	private String username;
	private String avatar;
	private String gender;
	private String nickname;
	private String city;
	private String area;
	private String aboutMe;
	private int version;
	public String getUqid() {
		return uqid;
	}
	public String getUsername() {
		return username;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAboutMe() {
		return aboutMe;
	}
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}
	public int getVersion() {
		return version;
	}
	
	/**
	 * Declared after the accessors, but it is still set as the tenth constructor argument.
	 */
	private String cover;

	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	/**
	 * Argument order follows field order with cover last; the no-arg form leaves every field null
	 * or 0.
	 */
	public User(String uqid, String username, String avatar, String gender,
			String nickname, String city, String area, String aboutMe,
			int version,String cover) {
		super();
		this.uqid = uqid;
		this.username = username;
		this.avatar = avatar;
		this.gender = gender;
		this.nickname = nickname;
		this.city = city;
		this.area = area;
		this.aboutMe = aboutMe;
		this.version = version;
		this.cover=cover;
	}
	public User() {
		super();
	}
	
	

}
