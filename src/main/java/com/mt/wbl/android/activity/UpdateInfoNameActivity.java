/*
 * Lets the user change their nickname. The field is prefilled from the "nick" extra. On save, the
 * text is trimmed, an empty result is refused, and the nickname is posted with the stored token
 * through MyHttpUtil. Only when StatusUtil.handleStatus accepts the reply's status is the nickname
 * written into the User held by UserDao, after which the screen closes. A failed request leaves
 * both the local User and the screen as they were.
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
 * 修改昵称: edits the nickname passed in the "nick" extra, sends it to the server and, once
 * accepted, stores it in the local User.
 */
public class UpdateInfoNameActivity extends BaseActivity implements View.OnClickListener {

    EditText nameEdit;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info_name);
        setStatusBarTint("#4ace7e");
        setTitle("修改昵称", true, false);

        nameEdit = (EditText) findViewById(R.id.et_update_name);
        saveButton = (Button) findViewById(R.id.btn_update_name_save);

        Bundle extras = getIntent().getExtras();
        // The extras bundle can be absent when the screen is started without any, and then the
        // field simply starts empty.
        String nick = extras == null ? null : extras.getString("nick");
        if (nick != null) {
            nameEdit.setText(nick);
            // Puts the cursor after the prefilled text, so typing appends to it instead of
            // inserting at the start.
            nameEdit.setSelection(nameEdit.getText().length());
        }

        // titleLeftLayout is inherited from BaseActivity, and its clicks reach the
        // titlelay_back_layout case in onClick.
        titleLeftLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;
            case R.id.btn_update_name_save:
                // Trimming turns an input of only spaces, such as "   ", into "", which saveName
                // then refuses.
                saveName(nameEdit.getText().toString().trim());
                break;
        }
    }

    /**
     * POST /v1/user/property {nickname}. The local User is written only after the server accepts.
     */
    private void saveName(final String nickname) {
        if (nickname.length() == 0) {
            ToastUtil.showToastCompat(this, "昵称不能为空");
            return;
        }
        try {
            // jsonBody and requestParams are inherited fields; setRequestBody runs before
            // MyHttpUtil.request so the body is in place when requestParams is passed.
            jsonBody = new JSONObject();
            jsonBody.put("nickname", nickname);
            setRequestBody(jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a body there is nothing to send, so no request is made.
            return;
        }
        String token = WBLApplication.getInstance().getToken();
        MyHttpUtil.request(MyHttpUtil.POST, this, "UpdateInfoNameActivity",
                "https://api.example/v1/user/property?access_token=" + token, requestParams,
                new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject json, String msg, int status) {
                        // handleStatus decides whether the status means success; only then is the
                        // local copy changed, so a refused nickname never reaches UserDao.
                        if (StatusUtil.handleStatus(status, UpdateInfoNameActivity.this, msg)) {
                            UserDao userDao = new UserDao(UpdateInfoNameActivity.this);
                            User user = userDao.getUser();
                            // With no stored User there is nothing to update locally, but the
                            // toast and finish still follow.
                            if (user != null) {
                                user.setNickname(nickname);
                                userDao.saveUser(user);
                            }
                            ToastUtil.showToastCompat(UpdateInfoNameActivity.this, "更新成功");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }
}
