/*
 * Holds a reminder's activity id and start time as longs, with repeat and remind codes as ints;
 * all four can be set through snake_case accessors.
 */
package com.mt.wbl.android.entity;

import java.io.Serializable;

public class Remind implements Serializable {
	// 活动id
	private long actId;
	// 活动开始时间
	private long actTime;
	// 重复类型
	private int repeatType;
	// 0小时前，1天前，2三天前
	private int remindType;

	public int getRepeat_type() {
		return repeatType;
	}

	public void setRepeat_type(int repeatType) {
		this.repeatType = repeatType;
	}

	public long getAct_id() {
		return actId;
	}

	public void setAct_id(long actId) {
		this.actId = actId;
	}

	public long getAct_time() {
		return actTime;
	}

	public void setAct_time(long actTime) {
		this.actTime = actTime;
	}

	public int getRemind_type() {
		return remindType;
	}

	public void setRemind_type(int remindType) {
		this.remindType = remindType;
	}

	public Remind(long actId, long actTime, int repeatType, int remindType) {
		this.actId = actId;
		this.actTime = actTime;
		this.repeatType = repeatType;
		this.remindType = remindType;
	}

	/**
	 * Leaves all four fields at 0, so remindType starts at the first case in its field comment.
	 */
	public Remind() {
		super();
	}

}
