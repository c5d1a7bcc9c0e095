/*
 * Holds an int id and a label; because the no-arg constructor is private, callers must supply
 * both.
 */
package com.mt.wbl.android.entity;

public class Tags {
	private int id;
	private String label;

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public Tags(int id, String label) {
		super();
		this.id = id;
		this.label = label;
	}

	private Tags() {
		super();
	}
}
