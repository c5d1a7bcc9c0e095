/*
 * Resets a password by phone number. The code button validates the number, starts a 60-second
 * countdown on mHandler and posts the number in a mobile-check request. requestVcode asks for a
 * code of type pass_vcode. The submit button checks the password length and a six-digit code, then
 * posts the number, the MD5-hashed password and the code. Each request hands its reply to its own
 * result class.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;
import com.mt.wbl.android.util.MD5Util;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	ImageView ivReturn;
	RelativeLayout titleLayout;
	EditText etMobile;
	TextView btnRequestVcode;
	EditText etVcode;
	EditText etPassword;
	Button submitButton;
	
	private String mobile, password, vcode;

	/**
	 * Seconds left in the code-request countdown; startCountdown resets it to 60 on every start.
	 */
	int countdown = 60;

	Handler mHandler = new Handler();
	Runnable countdownRunnable = new ResetPasswordCountdown(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		ButterKnife.inject(this);
		setStatusBarTint("#4ace7e");
		initView();
		setClickListeners();
	}

	public void initView(){
		// Looks up the same views again by the ids the injector uses; titleLayout is not repeated
		// here.
		ivReturn = (ImageView) findViewById(R.id.iv_resetpassword_return);
		etMobile = (EditText) findViewById(R.id.et_resetpassword_number);
		btnRequestVcode = (TextView) findViewById(R.id.tv_resetpassword_get_vcode);
		etVcode = (EditText) findViewById(R.id.et_resetpassword_code);
		etPassword = (EditText) findViewById(R.id.et_resetpassword_password);
		submitButton = (Button) findViewById(R.id.btn_resetpassword_commit);
	}
	
	public void setClickListeners(){
		this.ivReturn.setOnClickListener(this);
		this.btnRequestVcode.setOnClickListener(this);
		this.submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_resetpassword_return:
			finish();
			break;
		case R.id.tv_resetpassword_get_vcode:
			mobile = etMobile.getText().toString().trim();
			// Tools.isMobileNumber gates both the countdown and the network call; an invalid
			// number only shows a toast and leaves the button clickable.
			if (Tools.isMobileNumber(mobile)) {
				btnRequestVcode.setBackgroundResource(R.drawable.gray_round_rect_solid);
				startCountdown();
				requestMobileCheck();
			} else {
				ToastUtil.showToast(ResetPasswordActivity.this, "请输入正确的手机号");
			}
			break;
		case R.id.btn_resetpassword_commit:
			mobile = etMobile.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			vcode = etVcode.getText().toString().trim();
			// Length is measured after trimming, so a 5-character password is refused and a
			// 12-character one passes.
			if (password.length() < 6 || password.length() > 12) {
				ToastUtil.showToast(ResetPasswordActivity.this, "密码长度为6~12位");
				return;
			}
			// matches requires the whole string to be exactly six digits, so 12345 and 1234567 are
			// both refused.
			if (!vcode.matches("[0-9]{6}")) {
				ToastUtil.showToast(ResetPasswordActivity.this, "验证码格式不正确");
				return;
			}
			submitPasswordReset();
			break;
		default:
			break;
		}
	}

	private void startCountdown() {
		countdown = 60;
		// Not clickable until the countdown ends, so a second tap neither queues the runnable
		// again nor asks for another code.
		btnRequestVcode.setClickable(false);
		// The first tick comes after one second.
		mHandler.postDelayed(countdownRunnable, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the runnable does not fire after the screen is gone.
		mHandler.removeCallbacks(countdownRunnable);
	}

	private void requestMobileCheck() {
		try {
			jsonBody = new JSONObject();
			jsonBody.put("mobile", mobile);
			setRequestBody(jsonBody);
			MyHttpUtil.request(MyHttpUtil.POST, this, "ResetPasswordActivity", "https://api.events.example/app/v1/user/mobile", requestParams, new ResetMobileCheckResult(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Package-visible and final; it reuses the mobile stored by the code button, sends it with
	 * vcode_type pass_vcode and hands the reply to ResetVcodeResult.
	 */
	final void requestVcode() {
		try {
			jsonBody = new JSONObject();
			jsonBody.put("mobile", mobile);
			jsonBody.put("vcode_type", "pass_vcode");
			setRequestBody(jsonBody);
			MyHttpUtil.request(MyHttpUtil.POST, this, "ResetPasswordActivity", "https://api.events.example/app/v1/user/vcode", requestParams, new ResetVcodeResult(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void submitPasswordReset() {
		try {
			jsonBody = new JSONObject();
			jsonBody.put("mobile", mobile);
			// Only the MD5Util digest of the password goes into the body, while mobile and vcode
			// are sent as entered.
			jsonBody.put("password", MD5Util.encode(password));
			jsonBody.put("vcode", vcode);
			setRequestBody(jsonBody);
			MyHttpUtil.request(MyHttpUtil.POST, this, "ResetPasswordActivity", "https://api.events.example/app/v1/user/password-reset", requestParams, new PasswordResetResult(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
