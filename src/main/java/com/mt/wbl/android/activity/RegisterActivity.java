/*
 * Runs phone-number registration: it sends a verification code, submits the account, then signs
 * the new user in. Tapping the code view validates the number, starts a 60-second countdown on
 * mHandler and asks the server whether the number is taken; the code is sent only if that check
 * passes. Commit validates the password and code and posts the registration. On success it binds
 * the push alias and logs into the chat server, then on the UI thread stores the session in the
 * application before loading the profile and recording login history. The mobile, vcode and
 * password fields carry user input from onClick into these asynchronous callbacks.
 */
package com.mt.wbl.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import com.mt.wbl.android.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * 注册验证页面
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Captured from the inputs in onClick and read later by the request callbacks, so the values
     * used are those present at the moment of the tap.
     */
    private String mobile;
    private String vcode;
    String password;
    /**
     * Package-private so the injector in the same package can assign them; they stay null until
     * ButterKnife.inject has run in onCreate.
     */
    EditText phoneInput;
    TextView sendCodeView;
    EditText codeInput;
    EditText passwordInput;
    Button commitButton;
    TextView agreementView;
    RelativeLayout titleLayout;
    // 倒计时
    int countdown = 60;
    /**
     * Created as a field while the activity is built on the main thread, so it posts to the main
     * looper and countdownTask can touch views directly.
     */
    Handler mHandler = new Handler();
    /**
     * Decrements before checking, so from 60 the view shows 59 down to 1 at one-second steps. On
     * the run that reaches 0 the label, background and clickability are restored and nothing
     * further is posted; removeCallbacks drops any other pending post of the task.
     */
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                sendCodeView.setText("重新发送" + countdown);
                sendCodeView.setClickable(false);
                mHandler.postDelayed(this, 1000);
            } else {
                sendCodeView.setText("获取验证码");
                sendCodeView.setBackgroundResource(R.drawable.style_send_code);
                sendCodeView.setClickable(true);
                mHandler.removeCallbacks(this);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inject, which looks the views up in it. Listeners are
        // attached only after inject has filled the fields.
        setContentView(R.layout.activity_first_register_layout);
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");
        initView();
        setListeners();
    }

    public void initView() {

    }

    /**
     * All three views route to onClick, which tells them apart by id.
     */
    public void setListeners() {
        sendCodeView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_first_registerReset:
                // On a valid number the view is greyed and disabled and the countdown starts at
                // once, before the availability check or the code request returns, so it keeps
                // running even if either later fails.
                mobile = phoneInput.getText().toString().trim();
                if (Tools.isMobileNumber(mobile)) {
                    sendCodeView.setBackgroundResource(R.drawable.style_send_code2);
                    sendCodeView.setClickable(false);
                    startCountdown();
                    checkMobile();
                } else {
                    ToastUtil.showToast(this, "请输入正确的手机号");
                }
                break;
            case R.id.btn_first_registerCommit:
                // All three inputs are reread and trimmed on commit. A password length outside 6
                // to 12, such as 5 or 13 characters, stops first. The code must then be exactly
                // six digits, so "12345" or "12a456" is rejected and register is never called.
                mobile = phoneInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                vcode = codeInput.getText().toString().trim();
                if (password.length() < 6 || password.length() > 12) {
                    ToastUtil.showToast(RegisterActivity.this, "密码长度为6~12位");
                } else {
                    if (vcode.matches("[0-9]{6}")) {
                        register();
                    } else {
                        ToastUtil.showToast(RegisterActivity.this, "验证码格式不正确");
                    }
                }
                break;
            case R.id.tv_first_registerAgreement:
                startActivity(new Intent(this, WBLagreementActivity.class));
                break;
        }
    }

    /**
     * 倒计时
     */
    private void startCountdown() {
        // Resetting to 60 lets a new countdown restart cleanly. The first tick after one second
        // shows 59, giving about a minute before the view is clickable again.
        countdown = 60;
        sendCodeView.setText("重新发送" + countdown);
        sendCodeView.setClickable(false);
        mHandler.postDelayed(countdownTask, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops countdownTask from touching the views of a destroyed
        // activity.
        mHandler.removeCallbacks(countdownTask);
    }

    /**
     * 检查手机号是否被占用
     */
    private void checkMobile() {
        // jsonBody and requestParams are fields shared with BaseActivity. setRequestBody is called
        // with the new body before requestParams is passed to the request.
        try {
            jsonBody = new JSONObject();
            jsonBody.put("mobile", mobile);
            setRequestBody(jsonBody);
            MyHttpUtil.request(MyHttpUtil.POST, this, "RegisterActivity", "https://api.chatapp.example/v1/user/mobile", requestParams, new MyHttpUtil.SuccessResult() {
                @Override
                public void onSuccess(JSONObject responseObject, String msg, int status) {
                    // Only a status that StatusUtil.handleStatus accepts leads to sendVcode.
                    // Otherwise handleStatus is given msg and no code is requested.
                    if (StatusUtil.handleStatus(status, RegisterActivity.this, msg)) {
                        sendVcode();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 向填入手机发送验证码
     */
    final void sendVcode() {
        // Builds no body of its own and passes requestParams as last set. On the normal path,
        // checkMobile set it from the mobile number just before this callback.
        MyHttpUtil.request(MyHttpUtil.POST, this, "RegisterActivity", "https://api.chatapp.example/v1/user/vcode", requestParams, new MyHttpUtil.SuccessResult() {
            @Override
            public void onSuccess(JSONObject responseObject, String msg, int status) {
                if (StatusUtil.handleStatus(status, RegisterActivity.this, msg)) {
                    ToastUtil.showToast(RegisterActivity.this, "验证码发送成功");
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        try {
            // The password is sent through MD5Util.encode, and the same encoded value is later
            // used for the chat login and stored locally. A JSONException while building the body
            // is caught below before the dialog exists, so nothing is left showing.
            jsonBody = new JSONObject();
            jsonBody.put("mobile", mobile);
            jsonBody.put("password", MD5Util.encode(password));
            jsonBody.put("vcode", vcode);
            setRequestBody(jsonBody);
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("正在登录...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            // From here every outcome dismisses the dialog: a rejected status, a missing token or
            // uqid, a network failure, a chat login error, or chat login success on the UI thread.
            MyHttpUtil.request(MyHttpUtil.POST,
                    RegisterActivity.this, "RegisterActivity",
                    "https://api.chatapp.example/v1/user/register", requestParams,
                    new MyHttpUtil.SuccessResult() {
                        @Override
                        public void onSuccess(JSONObject object, String msg, int status) {
                            if (StatusUtil.handleStatus(status, RegisterActivity.this, msg)) {
                                try {
                                    final String token = (String) object.get("access_token");
                                    final String uqid = (String) object.get("uqid");
                                    // 注册别名
                                    if (JPushInterface.isPushStopped(getApplicationContext())) {
                                        JPushInterface.resumePush(getApplicationContext());
                                    }
                                    JPushInterface.setAlias(getApplicationContext(), uqid, new TagAliasCallback() {
                                        @Override
                                        public void gotResult(int responseCode, String alias, Set<String> tags) {

                                        }
                                    });
                                    // 登录即时聊天服务器
                                    EMChatManager.getInstance().login(uqid, MD5Util.encode(password), new EMCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            // The session is saved in WBLApplication before
                                            // loadUserProperty and recordLoginHistory, which both
                                            // use token. They are started one after the other
                                            // without waiting, and either request that succeeds
                                            // calls finish.
                                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showToastCompat(RegisterActivity.this, "注册成功");
                                                    dialog.dismiss();
                                                    // save token and username and password
                                                    WBLApplication.getInstance().setToken(token);
                                                    WBLApplication.getInstance().setUsername(uqid);
                                                    WBLApplication.getInstance().setPassword(MD5Util.encode(password));
                                                    EMGroupManager.getInstance().loadAllGroups();
                                                    EMChatManager.getInstance().loadAllConversations();
                                                    Log.d("RegisterActivity", "登陆聊天服务器成功！");
                                                    loadUserProperty(token);
                                                    recordLoginHistory(token);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onProgress(int progress, String status) {

                                        }

                                        @Override
                                        public void onError(int code, String error) {
                                            Log.d("RegisterActivity", "登录失败");
                                            dialog.dismiss();
                                            ToastUtil.showToastCompat(RegisterActivity.this, "登录失败" + error);
                                        }
                                    });

                                } catch (JSONException e) {
                                    dialog.dismiss();
                                    e.printStackTrace();
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure() {
                            dialog.dismiss();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取用户个人信息
     */
    final void loadUserProperty(final String token) {
        // Replaces requestParams with a fresh set that carries only the access token, discarding
        // the registration body.
        requestParams = new RequestParams();
        requestParams.addBodyParameter("access_token", token);
        MyHttpUtil.request(MyHttpUtil.GET, this, "RegisterActivity", "https://api.chatapp.example/v1/user/property", requestParams, new MyHttpUtil.SuccessResult() {
            @Override
            public void onSuccess(JSONObject responseObject, String msg, int status) {
                if (StatusUtil.handleStatus(status, RegisterActivity.this, msg)) {
                    try {
                        // 获得用户信息
                        JSONObject userInfo = responseObject.getJSONObject("user_info");
                        // getString and getInt throw on any missing key. A user_info lacking one
                        // of these fields therefore skips saving and navigation entirely.
                        String uqid = userInfo.getString("uqid"), mobile = userInfo.getString("mobile"),
                                avatar = userInfo.getString("avatar"), gender = userInfo.getString("gender"),
                                nickname = userInfo.getString("nickname"), city = userInfo.getString("city"),
                                area = userInfo.getString("area"), aboutMe = userInfo.getString("about_me");
                        int version = userInfo.getInt("version");
                        String cover = userInfo.getString("cover");
                        User user = new User(uqid, mobile, avatar, gender, nickname, city, area, aboutMe, version, cover);
                        UserDao userDao = new UserDao(RegisterActivity.this);
                        // Users holds the login record with the encoded password and token,
                        // separate from the User profile. Both are saved before MainActivity opens
                        // and this screen finishes.
                        Users users = new Users(uqid, mobile, MD5Util.encode(password), token);
                        // 将信息存入数据库
                        userDao.saveUser(user);
                        userDao.saveUsers(users);
                        // 跳转到主页面
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }


    /**
     * 记录登录历史
     */
    final void recordLoginHistory(String token) {
        try {
            jsonBody = new JSONObject();
            // Gathers the current Wi-Fi address, the device id, the model and the OS release as
            // the login-history body. The token goes in the query string rather than in the body.
            String ip = getLocalIp();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            String deviceType = Build.MODEL;
            String deviceVersion = Build.VERSION.RELEASE;
            jsonBody.put("ip", ip);
            jsonBody.put("device_id", deviceId);
            jsonBody.put("device_type", deviceType);
            jsonBody.put("device_version", deviceVersion);
            setRequestBody(jsonBody);
            MyHttpUtil.request(MyHttpUtil.POST, this, "RegisterActivity",
                    "https://api.chatapp.example/v1/user/login-history?access_token=" + token, requestParams, new MyHttpUtil.SuccessResult() {
                @Override
                public void onSuccess(JSONObject responseObject, String msg, int status) {
                    if (StatusUtil.handleStatus(status, RegisterActivity.this, msg)) {
                        finish();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得当前连接的IP地址
     */
    public String getLocalIp() {
        // With no connection the reported address is 0, which formats as 0.0.0.0.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            //如果没开启wifi，便开启wifi
            wifi.setWifiEnabled(true);
        }
        WifiInfo wifiinfo = wifi.getConnectionInfo();
        return formatIp(wifiinfo.getIpAddress());
    }

    //将获取的int转为真正的ip地址
    private String formatIp(int ipAddress) {
        // The int holds the first octet in its lowest byte, so the bytes are read from low to
        // high; for example, 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF after each shift also
        // discards sign bits from the arithmetic shift.
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)
                + "." + (ipAddress >> 24 & 0xFF);
    }
}
