/*
 * Carries one activity record as plain fields: host and payer identity, time and date strings,
 * repeat code, title, voice clip and its length, payment method, attendees, coordinates, address,
 * group, creation and favourite timestamps, and delete and top flags. Nothing is computed here.
 * Values go in through one of three constructors or the setters and come out unchanged through the
 * getters. The two full constructors take the same twenty leading arguments and differ only in the
 * last one. Accessors use snake_case names over camelCase fields, so JavaBeans introspection sees
 * properties such as act_id and fav_at.
 */
package com.mt.wbl.android.entity;

import java.io.Serializable;

/**
 * Serializable, and no field is transient, so every field below, the flags included, goes into the
 * serialized form.
 */
public class Details implements Serializable{
	/*实体类"Details"数据表*/
	// 活动id
	private String actId;
	// 创建者的id
	private String hostUqid;
	// 创建者头像
	private String hostAvatar;
	// 创建者昵称
	private String hostNickname;
	// 活动时间(精确到时分)
	private String actTime;
	// 活动日期(精确到日)
	private String actDate;
	// 重复时间
	private int repeatTime;
	// 标题
	private String title;
	// 语音消息url
	private String voice;
	// 语音信息长度（单位为秒）
	private int voiceLength;
	// 付款方式（aa或请客）
	private int payMethod;
	// 请客人id
	private String payerUqid;
	// 请客人头像
	private String payerAvatar;
	// 请客人昵称
	private String payerNickname;
	// 所有活动参与者昵称
	private String attendees;
	// 经度
	private String longitude;
	// 纬度
	private String latitude;
	// 地址
	private String address;
	// 群id（可有可无，默认为空）
	private String groupId;
	// 活动创建时间
	private String createdAt;
	// 设置表单删除状态(0有效1删除)
	private int isDelete = 0;

	// 收藏时间
	private String favAt;

	// 设置表单顶部状态(0无效1有效)
	private int isTop = 0;

	/**
	 * Null unless the favAt constructor or setFav_at has supplied a value.
	 */
	public String getFav_at() {
		return favAt;
	}

	public void setFav_at(String favAt) {
		this.favAt = favAt;
	}

	/**
	 * Leaves every String field null and every int at 0, which also covers isDelete and isTop,
	 * whose initializers are 0.
	 */
	public Details() {
		super();
	}

	/**
	 * Arguments map one-to-one onto the fields in declaration order and end with isDelete; favAt
	 * is not a parameter here, so it stays null.
	 */
	public Details(String actId, String hostUqid, String hostAvatar,
			String hostNickname, String actTime, String actDate,
			int repeatTime, String title, String voice, int voiceLength,
			int payMethod, String payerUqid, String payerAvatar,
			String payerNickname, String attendees, String longitude,
			String latitude, String address, String groupId, String createdAt,
			int isDelete) {
		this.actId = actId;
		this.hostUqid = hostUqid;
		this.hostAvatar = hostAvatar;
		this.hostNickname = hostNickname;
		this.actTime = actTime;
		this.actDate = actDate;
		this.repeatTime = repeatTime;
		this.title = title;
		this.voice = voice;
		this.voiceLength = voiceLength;
		this.payMethod = payMethod;
		this.payerUqid = payerUqid;
		this.payerAvatar = payerAvatar;
		this.payerNickname = payerNickname;
		this.attendees = attendees;
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.groupId = groupId;
		this.createdAt = createdAt;
		this.isDelete = isDelete;
	}

	/**
	 * The argument list matches the other full constructor except for the last argument, favAt. A
	 * String final argument selects this overload and an int selects the isDelete one. Here
	 * isDelete keeps its initializer value 0.
	 */
	public Details(String actId, String hostUqid, String hostAvatar,
			String hostNickname, String actTime, String actDate,
			int repeatTime, String title, String voice, int voiceLength,
			int payMethod, String payerUqid, String payerAvatar,
			String payerNickname, String attendees, String longitude,
			String latitude, String address, String groupId, String createdAt,
			String favAt) {
		this.actId = actId;
		this.hostUqid = hostUqid;
		this.hostAvatar = hostAvatar;
		this.hostNickname = hostNickname;
		this.actTime = actTime;
		this.actDate = actDate;
		this.repeatTime = repeatTime;
		this.title = title;
		this.voice = voice;
		this.voiceLength = voiceLength;
		this.payMethod = payMethod;
		this.payerUqid = payerUqid;
		this.payerAvatar = payerAvatar;
		this.payerNickname = payerNickname;
		this.attendees = attendees;
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.groupId = groupId;
		this.createdAt = createdAt;
		this.favAt = favAt;
	}

	public String getAct_id() {
		return actId;
	}

	/**
	 * createdAt is kept as a String, and nothing in this class checks or fixes its format.
	 */
	public String getCreated_at() {
		return this.createdAt;
	}

	public void setCreated_at(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setAct_id(String actId) {
		this.actId = actId;
	}

	public String getHost_uqid() {
		return hostUqid;
	}

	public void setHost_uqid(String host_uqid) {
		this.hostUqid = host_uqid;
	}

	public String getHost_avatar() {
		return hostAvatar;
	}

	public void setHost_avatar(String host_avatar) {
		this.hostAvatar = host_avatar;
	}

	public String getHost_nickname() {
		return hostNickname;
	}

	public void setHost_nickname(String host_nickname) {
		this.hostNickname = host_nickname;
	}

	public String getAct_time() {
		return actTime;
	}

	public void setAct_time(String act_time) {
		this.actTime = act_time;
	}

	public String getAct_date() {
		return actDate;
	}

	public void setAct_date(String act_date) {
		this.actDate = act_date;
	}

	/**
	 * payMethod is a plain int, and nothing here limits it to the two choices named in the field
	 * comment.
	 */
	public int getPay_method() {
		return payMethod;
	}

	public void setPay_method(int pay_method) {
		this.payMethod = pay_method;
	}

	public String getPayer_uqid() {
		return payerUqid;
	}

	public void setPayer_uqid(String payer_uqid) {
		this.payerUqid = payer_uqid;
	}

	public String getPayer_avatar() {
		return payerAvatar;
	}

	public void setPayer_avatar(String payer_avatar) {
		this.payerAvatar = payer_avatar;
	}

	public String getPayer_nickname() {
		return payerNickname;
	}

	public void setPayer_nickname(String payer_nickname) {
		this.payerNickname = payer_nickname;
	}

	/**
	 * All attendees are held in a single String, and no splitting or joining happens in this
	 * class.
	 */
	public String getAttendees() {
		return attendees;
	}

	public void setAttendees(String attendees) {
		this.attendees = attendees;
	}

	/**
	 * Coordinates are held as strings and are not parsed or range-checked here.
	 */
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGroup_id() {
		return groupId;
	}

	public void setGroup_id(String group_id) {
		this.groupId = group_id;
	}

	public int getRepeat_time() {
		return repeatTime;
	}

	public void setRepeat_time(int repeat_time) {
		this.repeatTime = repeat_time;
	}

	/**
	 * The setter stores any int, so values other than the documented 0 and 1 pass through
	 * unchanged.
	 */
	public int getIs_delete() {
		return isDelete;
	}

	public void setIs_delete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	/**
	 * Stored as given by setVoice_length or the constructor, with no bounds applied.
	 */
	public int getVoice_length() {
		return voiceLength;
	}

	public void setVoice_length(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	/**
	 * No constructor sets isTop, so it reads 0 until setIs_top is called.
	 */
	public int getIs_top() {
		return isTop;
	}

	public void setIs_top(int isTop) {
		this.isTop = isTop;
	}
}
