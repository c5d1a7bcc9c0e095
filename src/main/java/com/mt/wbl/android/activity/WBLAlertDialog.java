/*
 * Runs as a full-window confirmation dialog asking whether to resend, optionally with an editable
 * text field. onCreate reads the "position", "editTextShow" and "edit_text" extras. Confirming
 * returns RESULT_OK with the position and the field's text and, when a position was given, also
 * records it in ChatRoomActivity.resendPosition. Cancelling, or a touch that no child view
 * consumes, finishes without setting a result.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.mt.wbl.android.R;

public class WBLAlertDialog extends Activity implements View.OnClickListener {
	/**
	 * listview中点击的那个item的索引
	 */
	private int position;
	private TextView titleText, confirmButton, cancelButton;
	private boolean editTextShow;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertdialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		titleText = (TextView) findViewById(R.id.tv_title);
		confirmButton = (TextView) findViewById(R.id.item_agree);
		cancelButton = (TextView) findViewById(R.id.item_reject);

		titleText.setText("是否重新发送");
		confirmButton.setText("确定");
		cancelButton.setText("取消");

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.et_extra);

		// -1 marks that no position was passed, and onClick then skips setting resendPosition.
		position = getIntent().getIntExtra("position", -1);
		editTextShow = getIntent().getBooleanExtra("editTextShow", false);
		getIntent().getStringExtra("forwardImage");
		String edit_text = getIntent().getStringExtra("edit_text");
		if (editTextShow) {
			editText.setVisibility(View.VISIBLE);
			editText.setText(edit_text);
		}
	}

	/**
	 * Reached only by touches that no child view consumed, such as a tap outside the buttons, and
	 * closes the dialog without a result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_agree:
			// "edittext" carries the field's text whether or not the field was made visible.
			setResult(RESULT_OK, new Intent().putExtra("position", position).putExtra("edittext", editText.getText().toString()));
			if (position != -1) {
				ChatRoomActivity.resendPosition = position;
			}
			finish();
			break;
		case R.id.item_reject:
			finish();
			break;

		default:
			break;
		}
	}

}
