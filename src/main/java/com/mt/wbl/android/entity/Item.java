/*
 * Carries one list entry with uqid, sign, avatar, content, pinyin and version, plus two flags,
 * title and select, that both start false. Every field is read and written through plain
 * accessors, and instances are Serializable.
 */
package com.mt.wbl.android.entity;

import java.io.Serializable;

public class Item implements Serializable{
	/**
	 * Declared explicitly so the stream id stays fixed across recompiles; changing it stops
	 * earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
	private String uqid;
	private String sign;
	private String avatar;
	private String content;
	private String pinyin;
	private boolean title = false;
	private boolean select = false;
	private int version;
	  
	public boolean isTitle() {
		return title;
	}
	
	public void setTitle(boolean title) {
		this.title = title;
	}

	public String getUqid() {
		return uqid;
	}

	public void setUqid(String uqid) {
		this.uqid = uqid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * Named getSelect rather than isSelect, and JavaBeans introspection still reports a boolean
	 * property select.
	 */
	public boolean getSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
