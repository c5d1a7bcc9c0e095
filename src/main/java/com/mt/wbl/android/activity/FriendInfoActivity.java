/*
 * Shows another user's profile in two passes. onCreate first fills the views from the local friend
 * row, then loadInfo asks the server and redraws with its answer. showInfo is the single renderer
 * for both passes, and it maps missing values, including the text "null", to defaults. The message
 * and settings buttons appear only for a stored friend who is not the current user. Settings is
 * started for a result, so deleting the friend there also closes this screen.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细资料: another user's profile (extra "uqid"). Shows the stored friend row at once, then the
 * server's copy. For a friend it offers 发消息 (chat) and 设置 (FriendDetailsActivity).
 */
public class FriendInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; results for any other code are ignored.
     */
    private static final int REQUEST_SETTINGS = 1;

    ImageView avatarView;
    TextView nameText;
    TextView signText;
    Button messageButton;
    Button settingsButton;
    private String uqid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        setStatusBarTint("#4ace7e");
        setTitle("详细资料", true, false);

        avatarView = (ImageView) findViewById(R.id.iv_friend_info_avatar);
        nameText = (TextView) findViewById(R.id.tv_friend_info_name);
        signText = (TextView) findViewById(R.id.tv_friend_info_sign);
        messageButton = (Button) findViewById(R.id.btn_friend_info_message);
        settingsButton = (Button) findViewById(R.id.btn_friend_info_settings);
        titleLeftLayout.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        uqid = getIntent().getStringExtra("uqid");
        // Without a uqid there is nothing to show, so the screen closes before any view is filled
        // or request sent.
        if (uqid == null) {
            finish();
            return;
        }
        Item item = new ItemDao(this).getItem(uqid);
        // The buttons need both a stored friend row and a uqid different from getUsername(); a
        // stranger or the user's own profile gets neither.
        int buttons = item != null && !uqid.equals(WBLApplication.getInstance().getUsername())
                ? View.VISIBLE : View.GONE;
        messageButton.setVisibility(buttons);
        settingsButton.setVisibility(buttons);
        if (item != null) {
            showInfo(item.getContent(), item.getAvatar(), item.getSign());
        } else {
            // For a non-friend the name starts blank and the default avatar and sign show until
            // the server replies.
            showInfo("", null, null);
        }
        loadInfo();
    }

    private void showInfo(String nickname, String avatar, String sign) {
        // The text "null" counts as missing, just like a real null.
        nameText.setText(nickname == null || nickname.equals("null") ? "" : nickname);
        // An empty, null or "null" sign falls back to 这个人很懒.
        signText.setText(sign == null || sign.equals("null") || sign.length() == 0 ? "这个人很懒" : sign);
        if (avatar == null || avatar.equals("null") || avatar.length() == 0) {
            avatarView.setImageResource(R.drawable.default_useravatar);
        } else {
            // The default avatar is shown while the image loads.
            Picasso.with(this).load("http://images.example/" + avatar + "?imageView2/1/w/80/h/80")
                    .placeholder(R.drawable.default_useravatar).into(avatarView);
        }
    }

    /**
     * POST /wbl/v1/user/other-info {uqid} → user_info{uqid, nickname, avatar, version, about_me}.
     */
    private void loadInfo() {
        try {
            jsonBody = new JSONObject();
            jsonBody.put("uqid", uqid);
            setRequestBody(jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a body no request is sent, and the local data stays on screen.
            return;
        }
        String token = WBLApplication.getInstance().getToken();
        MyHttpUtil.request(MyHttpUtil.POST, this, "FriendInfoActivity",
                "https://api.example/wbl/v1/user/other-info?access_token=" + token, requestParams,
                new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject json, String msg, int status) {
                        // isFinishing stops a late reply from redrawing a screen that is already
                        // closing.
                        if (StatusUtil.handleStatus(status, FriendInfoActivity.this, msg) && !isFinishing()) {
                            // A reply without user_info leaves the local data on screen.
                            JSONObject info = json.optJSONObject("user_info");
                            if (info != null) {
                                // Missing fields become "" or "null", which showInfo turns into
                                // the blank name, default avatar and default sign.
                                showInfo(info.optString("nickname", ""), info.optString("avatar", "null"),
                                        info.optString("about_me", "null"));
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;
            case R.id.btn_friend_info_message:
                Intent chat = new Intent(this, ChatRoomActivity.class);
                chat.putExtra("userId", uqid);
                // chatType 1 opens a one-to-one chat, with this uqid as userId.
                chat.putExtra("chatType", 1);
                startActivity(chat);
                break;
            case R.id.btn_friend_info_settings:
                Intent settings = new Intent(this, FriendDetailsActivity.class);
                settings.putExtra("uqid", uqid);
                startActivityForResult(settings, REQUEST_SETTINGS);
                break;
        }
    }

    /**
     * FriendDetailsActivity returns RESULT_OK after deleting the friend; this profile closes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
            finish();
        }
    }
}
