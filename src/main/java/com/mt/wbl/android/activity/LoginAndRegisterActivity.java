package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * 登录页面: the first screen. With a stored session it goes on to the main screen; otherwise it
 * shows the sign-in form with links to register and to reset the password.
 */
public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener {

    EditText mobileInput;
    EditText passwordInput;
    Button loginButton;
    TextView registerView;
    TextView forgetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_register);
        setStatusBarTint("#4ace7e");
        mobileInput = (EditText) findViewById(R.id.et_login_mobile);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerView = (TextView) findViewById(R.id.tv_login_register);
        forgetView = (TextView) findViewById(R.id.tv_login_forget);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
