/*
 * Edits the user's signature. onCreate preloads the text passed in, and a tap on save trims it and
 * posts it to the server. Only an accepted reply copies it into the locally stored User, shows a
 * toast and closes the screen. The back layout and the save button share one click handler that
 * switches on the view id.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改签名: edits the signature passed in the "sign" extra and sends it as about_me.
 * <p>
 * UserDao keeps the server's about_me in the User's aboutMe field (column about_me) and the
 * server's gender in the gender field (column gender), so the signature is stored with setAboutMe.
 */
public class MySignActivity extends BaseActivity implements View.OnClickListener {

    /** Text the profile screen shows when no signature is set; it is not a real value. */
    private static final String PLACEHOLDER = "这个人很懒";

    EditText signEdit;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sign);
        setStatusBarTint("#4ace7e");
        setTitle("个性签名", true, false);

        signEdit = (EditText) findViewById(R.id.et_my_sign);
        saveButton = (Button) findViewById(R.id.btn_my_sign_save);

        // Extras may be absent. The placeholder text and the literal text "null" both count as no
        // signature, so the field starts empty instead of showing them as editable text.
        Bundle extras = getIntent().getExtras();
        String sign = extras == null ? null : extras.getString("sign");
        if (sign != null && !sign.equals(PLACEHOLDER) && !sign.equals("null")) {
            signEdit.setText(sign);
            // Puts the cursor after the last character, e.g. at index 5 for "hello", so typing
            // appends to the old signature.
            signEdit.setSelection(signEdit.getText().length());
        }

        titleLeftLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;
            case R.id.btn_my_sign_save:
                // Trimming means "  hi  " is sent as "hi", and a text of only spaces is sent as an
                // empty string.
                saveSign(signEdit.getText().toString().trim());
                break;
        }
    }

    /**
     * POST /v1/user/property {about_me}. The local User is written only after the server accepts.
     * An empty text clears the signature.
     */
    private void saveSign(final String sign) {
        try {
            // If building the body throws, the method returns before any request, so nothing is
            // sent and the screen stays open.
            jsonBody = new JSONObject();
            jsonBody.put("about_me", sign);
            setRequestBody(jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The token is read at send time and appended to the URL as the access_token query
        // parameter.
        String token = WBLApplication.getInstance().getToken();
        MyHttpUtil.request(MyHttpUtil.POST, this, "MySignActivity",
                "https://api.example/v1/user/property?access_token=" + token, requestParams,
                new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject json, String msg, int status) {
                        // The local change, the toast and finish() all sit behind handleStatus, so
                        // a rejected status leaves the stored User and the screen unchanged.
                        if (StatusUtil.handleStatus(status, MySignActivity.this, msg)) {
                            UserDao userDao = new UserDao(MySignActivity.this);
                            User user = userDao.getUser();
                            // With no stored User the server still holds the new signature and the
                            // screen still closes; only the local copy is skipped.
                            if (user != null) {
                                // aboutMe field = about_me column (see the class comment)
                                user.setAboutMe(sign);
                                userDao.saveUser(user);
                            }
                            ToastUtil.showToastCompat(MySignActivity.this, "更新成功");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }
}
