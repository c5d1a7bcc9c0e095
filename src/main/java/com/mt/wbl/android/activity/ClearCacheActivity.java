/*
 * Shows the clear-cache screen with a green status bar and wires its two buttons to the activity
 * as their click listener. onCreate binds the buttons through ButterKnife before setClickListeners
 * uses them, and onClick switches on the clicked view's id.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {

	Button btnCleanCacheCommit;
	Button btnCleanCacheCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_cache);
		ButterKnife.inject(this);
		setStatusBarTint("#4ace7e");
		initView();
		setClickListeners();
	}

	public void initView() {
	}

	/**
	 * Both buttons route to the same onClick, which tells them apart by view id.
	 */
	public void setClickListeners() {
		btnCleanCacheCommit.setOnClickListener(this);
		btnCleanCacheCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
