/*
 * Lets a signed-in user change their password. A title-bar button reads the three inputs, checks
 * the old one against the stored hash and the new one for length and match, then posts both as MD5
 * digests. On status 1 the local user record gets the new hash and a logout request follows; its
 * success clears push state, signs out and opens the sign-in screen. The inputs, the progress
 * dialog and the request body are shared between onClick, changePassword and the callbacks, so
 * onCreate must run initView before any request can start.
 */
package com.mt.wbl.android.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.Users;
import com.mt.wbl.android.util.MD5Util;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener  {
    @InjectView(R.id.et_password_setting_old_password) EditText oldPasswordInput;
    @InjectView(R.id.et_password_setting_new_password) EditText newPasswordInput;
    @InjectView(R.id.et_password_setting_commit) EditText confirmPasswordInput;

    /**
     * Stored hash of the current password, read again from WBLApplication on every submit.
     */
    private String password;
    /**
     * Trimmed inputs captured by onClick; changePassword and its success callback read them, so
     * they must still hold the submitted values when the response arrives.
     */
    private String oldPassword;
    String newPassword;
    private String confirmPassword;

    /**
     * Created in initView and shown when the request starts. It is dismissed on network failure,
     * on a status other than 1, or in the logout callbacks; on success it stays up through the
     * logout request.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);
        // Injection must come before bindListeners, which calls setOnClickListener on the injected
        // fields.
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");
        initView();
        bindListeners();

    }

    /**
     * 初始化view
     */
    public void initView() {
        setTitle("密码设置", true, true);
        setTitleIcon(R.drawable.side_wwk);
        progressDialog = new ProgressDialog(this);
    }

    /**
     * 绑定监听
     */
    public void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        // The input fields register too, but their ids match no case in onClick, so tapping them
        // does nothing extra.
        oldPasswordInput.setOnClickListener(this);
        newPasswordInput.setOnClickListener(this);
        confirmPasswordInput.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_right_layout:
                oldPassword = oldPasswordInput.getText().toString().trim();
                newPassword = newPasswordInput.getText().toString().trim();
                confirmPassword = confirmPasswordInput.getText().toString().trim();
                password = WBLApplication.getInstance().getPassword();

                // Checks run in order and only the first failure is shown. The old password is
                // checked locally: its MD5 must equal the stored hash. For example, a correct old
                // password with new "abc12" (5 characters) stops at the length check, which allows
                // 6 to 12 inclusive.
                if (!MD5Util.encode(oldPassword).equals(password)) {
                    ToastUtil.showToastCompat(this, "输入密码不正确");
                } else if (newPassword.length() < 6 || newPassword.length() > 12) {
                    ToastUtil.showToast(this, "密码长度为6~12位");
                } else if (!newPassword.equals(confirmPassword)) {
                    ToastUtil.showToastCompat(this, "两次输入密码不相同");
                } else {
                        // Reached only when all three checks pass.
                        changePassword();
                }
                break;
            case R.id.titlelay_back_layout://返回
                finish();
                break;

        }

    }


    /**
     * 修改密码
     */
    private void changePassword() {
        try {
            String token = WBLApplication.getInstance().getToken();
            // jsonBody, httpUtils and requestParams are inherited fields. setRequestBody gets the
            // body before requestParams is sent, and both passwords travel only as MD5 digests.
            jsonBody = new JSONObject();
            jsonBody.put("old_password", MD5Util.encode(oldPassword));
            jsonBody.put("new_password", MD5Util.encode(newPassword));
            setRequestBody(jsonBody);
            httpUtils = new HttpUtils();//初始化获取网络数据工具类
            //修改密码
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.service.example/wbl/v1/user/password?access_token=" + token, requestParams, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    progressDialog.setMessage("正在修改...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The reply is unescaped before parsing. A JSONException here is only
                        // printed, which leaves the dialog showing.
                        String responseString = Tools.unescapeUnicode(responseInfo.result);
                        jsonBody = new JSONObject(responseString);
                        String msg = (String) jsonBody.get("msg");
                        int status = (int) jsonBody.get("status");
                        // Status 1 means success. Any other status dismisses the dialog first and
                        // is then passed to StatusUtil.handleStatus.
                        if(status != 1) {
                            progressDialog.dismiss();
                            StatusUtil.handleStatus(status, PasswordSettingActivity.this, msg);
                        } else {
                            // Even with status 1, the follow-up runs only if handleStatus returns
                            // true.
                            if(StatusUtil.handleStatus(status, PasswordSettingActivity.this, msg)) {
                                ToastUtil.showToast(PasswordSettingActivity.this,"修改密码成功");
                                // Keeps the locally saved user's password hash in step with the
                                // one just accepted.
                                UserDao userDao = new UserDao(PasswordSettingActivity.this);
                                Users users = userDao.getUsers();
                                users.setPassword(MD5Util.encode(newPassword));
                                userDao.saveUsers(users);
                                // Logout starts on the UI thread, and the dialog stays up until a
                                // logout callback dismisses it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        logout();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Only a message and a dismissal; the form keeps its input, so the user can
                    // submit again.
                    ToastUtil.showToastCompat(PasswordSettingActivity.this, "网络异常,请检查网络设置");
                    progressDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            // If building the body fails, the error is only printed, so no request is sent and no
            // message is shown.
            e.printStackTrace();
        }

    }

    /**
     * 发送请求，退出登录
     */
    final void logout() {
        // Sends a logout with the current token and an empty parameter set, tagged with this
        // activity's name.
        String token = WBLApplication.getInstance().getToken();
        RequestParams params = new RequestParams();
        MyHttpUtil.request(MyHttpUtil.POST, this, "PasswordSettingActivity", "https://api.service.example/wbl/v1/user/logout?access_token=" + token, params, new MyHttpUtil.SuccessResult() {
            @Override
            public void onSuccess(JSONObject body, String msg, int status) {
                progressDialog.dismiss();
                if (StatusUtil.handleStatus(status, PasswordSettingActivity.this, msg)) {
                    // Only a logout that the status check accepts clears push state and leaves;
                    // the alias callback ignores its result.
                    JPushInterface.setAlias(getApplicationContext(), "", new TagAliasCallback() {

                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {

                        }
                    });
                    // Signs out of the chat too, which forgets the stored password, so the sign-in
                    // screen asks for the new one instead of going on to the main screen.
                    WBLApplication.getInstance().logout(null);
                    JPushInterface.stopPush(getApplicationContext());
                    JPushInterface.clearLocalNotifications(getApplicationContext());
                    // Opens sign-in and closes this screen. It also closes MainActivity through
                    // its static reference when one is set, so no signed-in screen stays on the
                    // back stack.
                    Intent intent = new Intent(PasswordSettingActivity.this, LoginAndRegisterActivity.class);
                    startActivity(intent);
                    finish();
                    if (MainActivity.activity != null) {
                        MainActivity.activity.finish();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failed logout only hides the dialog. The password change has already been
                // accepted and saved locally, but the user stays on this screen.
                progressDialog.dismiss();
            }

        });
    }



}
