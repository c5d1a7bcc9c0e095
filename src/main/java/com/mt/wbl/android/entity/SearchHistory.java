/*
 * Pairs a long time with a name; both are set only by the two-argument constructor.
 */
package com.mt.wbl.android.entity;

public class SearchHistory {
	private long time;
	private String name;

	public long getTime() {
		return time;
	}

	public String getName() {
		return name;
	}

	public SearchHistory() {
		super();
	}

	public SearchHistory(long time, String name) {
		this.time = time;
		this.name = name;
	}
}
