/*
 * Holds login data: a uqid and username fixed once the four-argument constructor sets them, plus a
 * password and token that setters can replace.
 */
package com.mt.wbl.android.entity;

public class Users {
	private String uqid;// uqid 无实意使用代理键，永久登陆使用
	private String username;// 主键不为空 手机号码
	private String password;// 密码
	private String token;// 云通信token本地保存 登陆后获取

	public String getUqid() {
		return uqid;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Leaves all four fields null, and uqid and username can then never be set.
	 */
	public Users() {
		super();
	}

	public Users(String uqid, String username, String password, String token) {
		super();
		this.uqid = uqid;
		this.username = username;
		this.password = password;
		this.token = token;
	}
}
