/*
 * Signs the user in through three chained steps. A POST with the mobile and the encoded password
 * returns uqid and access_token. loginChat then signs in to the chat server and sets the push
 * alias, and loadUserProperty fetches the profile, stores it and opens MainActivity. One
 * ProgressDialog created in login is dismissed at whichever step ends the chain, and the encoded
 * password is kept in a field because the later steps need it too.
 */
package com.mt.wbl.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.entity.Users;
import com.mt.wbl.android.util.MD5Util;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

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
    /**
     * Value from MD5Util.encode, set in login; it serves as the password for the server, the chat
     * server and the local store.
     */
    private String password;
    /**
     * Shown from the first request until the chain ends; each callback that ends the chain
     * dismisses it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a stored chat session the form is never shown, and this screen leaves the back
        // stack.
        if (WBLApplication.chatSdkHelper.isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Return keeps onCreate from inflating the layout for an activity that is finishing.
            return;
        }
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
        switch (v.getId()) {
            case R.id.btn_login:
                // Both fields are trimmed, so input of only spaces counts as empty.
                login(mobileInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login_forget:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
        }
    }

    /**
     * 登录: the server gives the token and uqid; then the chat server, then the profile.
     */
    private void login(final String mobile, String input) {
        // Empty fields stop here with a toast, before any encoding or request.
        if (mobile.length() == 0 || input.length() == 0) {
            ToastUtil.showToast(this, "请输入手机号和密码");
            return;
        }
        // Only the encoded value is sent, and the same value is reused later as the chat password.
        password = MD5Util.encode(input);
        try {
            jsonBody = new JSONObject();
            jsonBody.put("mobile", mobile);
            jsonBody.put("password", password);
            setRequestBody(jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在登录...");
        dialog.show();
        MyHttpUtil.request(MyHttpUtil.POST, this, "LoginAndRegisterActivity",
                "https://api.chatapp.example/v1/user/login", requestParams, new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject object, String msg, int status) {
                        // A status that handleStatus rejects ends the chain here.
                        if (!StatusUtil.handleStatus(status, LoginAndRegisterActivity.this, msg)) {
                            dialog.dismiss();
                            return;
                        }
                        try {
                            // A response without uqid or access_token throws and ends the chain
                            // with the dialog closed.
                            loginChat(object.getString("uqid"), object.getString("access_token"));
                        } catch (JSONException e) {
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                    }
                });
    }

    final void loginChat(final String uqid, final String token) {
        // Push delivery is resumed if it was stopped, and uqid is set as its alias before the chat
        // sign-in.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        JPushInterface.setAlias(getApplicationContext(), uqid, null);
        // Both callbacks post to the UI thread before they touch the dialog or the app state.
        EMChatManager.getInstance().login(uqid, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Token, uqid and password are stored only after the chat sign-in
                        // succeeds, so a failed chat sign-in leaves none of them set.
                        WBLApplication.getInstance().setToken(token);
                        WBLApplication.getInstance().setUsername(uqid);
                        WBLApplication.getInstance().setPassword(password);
                        // Groups and conversations are loaded before the main screen opens.
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        // The token is passed on because the profile request needs it.
                        loadUserProperty(token);
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onError(int i, String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A chat sign-in error ends the chain; the server sign-in has already
                        // succeeded, but its token is not kept.
                        dialog.dismiss();
                        ToastUtil.showToastCompat(LoginAndRegisterActivity.this, "登录失败");
                    }
                });
            }
        });
    }

    /**
     * 读取用户个人信息, stored as the registration stores it, then the main screen.
     */
    final void loadUserProperty(final String token) {
        // A new RequestParams replaces the login body, so the password is not sent again and the
        // token is the only parameter.
        requestParams = new RequestParams();
        requestParams.addBodyParameter("access_token", token);
        MyHttpUtil.request(MyHttpUtil.GET, this, "LoginAndRegisterActivity",
                "https://api.chatapp.example/v1/user/property", requestParams, new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject object, String msg, int status) {
                        // The dialog closes on any answer, before the status is checked.
                        dialog.dismiss();
                        if (StatusUtil.handleStatus(status, LoginAndRegisterActivity.this, msg)) {
                            try {
                                // Every profile field is required: a single missing key throws
                                // before saveUser runs, so nothing is stored and the main screen
                                // is not opened.
                                JSONObject info = object.getJSONObject("user_info");
                                String uqid = info.getString("uqid");
                                String mobile = info.getString("mobile");
                                UserDao userDao = new UserDao(LoginAndRegisterActivity.this);
                                userDao.saveUser(new User(uqid, mobile, info.getString("avatar"),
                                        info.getString("gender"), info.getString("nickname"),
                                        info.getString("city"), info.getString("area"),
                                        info.getString("about_me"), info.getInt("version"),
                                        info.getString("cover")));
                                // Users holds the credentials: uqid, mobile, encoded password and
                                // token.
                                userDao.saveUsers(new Users(uqid, mobile, password, token));
                                startActivity(new Intent(LoginAndRegisterActivity.this, MainActivity.class));
                                // Finishing removes the sign-in screen, so back from the main
                                // screen does not return to it.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                    }
                });
    }
}
