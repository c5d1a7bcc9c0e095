/*
 * Settings screen for one friend, named by the uqid intent extra, with two switches that block the
 * friend's invites and chat messages, plus a delete-friend row. The stored block state is read
 * from BlackListDao into a BlackList record whose status is 1 for invites only, 2 for messages
 * only and 3 for both. Each tap updates the switch image and the local record at once. The server
 * is told only when the user leaves by the title back button or the back key, and only for a
 * switch whose value differs from the one loaded. Deleting goes through a confirm dialog and then
 * unfriend.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.BlackListDao;
import com.mt.wbl.android.entity.BlackList;
import com.mt.wbl.android.util.MyHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetailsActivity extends BaseActivity implements OnClickListener {

    ImageView ivFriendDetailsInvite;
    ImageView ivFriendDetailsMessage;
    RelativeLayout rlFriendDetailsDelete;

    /**
     * Local block record for uqid, or null when nothing is blocked; the taps keep it in step with
     * the two flags.
     */
    private BlackList blackList;
    private BlackListDao blackListDao;

    String uqid;
    private boolean inviteBlocked = false; // 是否屏蔽了此好友的约
    boolean messageBlocked= false; // 是否屏蔽了此好友的聊天数据
    /**
     * Values as loaded on open; leaving compares against them, so an unchanged switch, or one
     * toggled twice, sends no request.
     */
    private boolean initialInviteBlocked = false;
    private boolean initialMessageBlocked = false;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_details);
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");
        initView();
        setListeners();
        loadBlackState();
        // The token is only read by the request methods, which run from taps, so reading it after
        // loadBlackState is early enough.
        token = WBLApplication.getInstance().getToken();
    }

    public void initView() {
        setTitle("详情设置",true,false);
    }

    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
        ivFriendDetailsInvite.setOnClickListener(this);
        ivFriendDetailsMessage.setOnClickListener(this);
        rlFriendDetailsDelete.setOnClickListener(this);
    }

    public void loadBlackState() {
        uqid = (String) getIntent().getSerializableExtra("uqid");
        blackListDao = new BlackListDao(this);
        blackList = blackListDao.getBlackList(uqid);
        if(blackList == null) {
            inviteBlocked = false;
            messageBlocked = false;
            ivFriendDetailsInvite.setImageResource(R.drawable.switch_off);
            ivFriendDetailsMessage.setImageResource(R.drawable.switch_off);
        } else if (blackList.getStatus() == 1) {
            inviteBlocked = true;
            messageBlocked = false;
            initialInviteBlocked = true;
            initialMessageBlocked = false;
            ivFriendDetailsInvite.setImageResource(R.drawable.switch_on);
            ivFriendDetailsMessage.setImageResource(R.drawable.switch_off);
        } else if (blackList.getStatus() == 2) {
            inviteBlocked = false;
            messageBlocked = true;
            initialInviteBlocked = false;
            initialMessageBlocked = true;
            ivFriendDetailsInvite.setImageResource(R.drawable.switch_off);
            ivFriendDetailsMessage.setImageResource(R.drawable.switch_on);
        } else {
            inviteBlocked = true;
            messageBlocked = true;
            initialMessageBlocked = true;
            initialInviteBlocked = true;
            ivFriendDetailsInvite.setImageResource(R.drawable.switch_on);
            ivFriendDetailsMessage.setImageResource(R.drawable.switch_on);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                // 在回退时，同步客户端及服务端屏蔽数据
                if (inviteBlocked != initialInviteBlocked) {
                    blockInvites(inviteBlocked);
                }
                if (messageBlocked != initialMessageBlocked) {
                    blockMessages(messageBlocked);
                    // Only a message change also starts the chat block-list sync on a background
                    // thread.
                    syncMessageBlock();
                }
                finish();
                break;
            case R.id.iv_friend_details_invite: // 屏蔽好友的约
                if (inviteBlocked) {
                    ivFriendDetailsInvite.setImageResource(R.drawable.switch_off);
                    inviteBlocked = false;
                    // 清空屏蔽记录
                    // 若msg屏蔽还存在，保留该条数据
                    if (blackList.getStatus() == 3) {
                        blackList.setStatus(2);
                        blackListDao.replaceBlackList(blackList);
                    } else {
                        blackListDao.deleteBlackList(uqid);
                        blackList = null;
                    }
                } else {
                    ivFriendDetailsInvite.setImageResource(R.drawable.switch_on);
                    inviteBlocked = true;
                    // 屏蔽数据库记录
                    if (blackList == null) {
                        blackList = new BlackList(uqid, 1);
                    } else {
                        // An existing record at this point has messages blocked, so adding invites
                        // sets it to 3; for example, 2 becomes 3.
                        blackList.setStatus(3);
                    }
                    blackListDao.replaceBlackList(blackList);
                }
                break;
            case R.id.iv_friend_details_message: // 屏蔽好友的聊天数据
                if (messageBlocked) {
                    ivFriendDetailsMessage.setImageResource(R.drawable.switch_off);
                    messageBlocked = false;
                    // 清空屏蔽记录
                    // 若约屏蔽还存在，保留该条数据
                    if (blackList.getStatus() == 3) {
                        blackList.setStatus(1);
                        blackListDao.replaceBlackList(blackList);
                    } else {
                        blackListDao.deleteBlackList(uqid);
                        blackList = null;
                    }
                } else {
                    ivFriendDetailsMessage.setImageResource(R.drawable.switch_on);
                    messageBlocked = true;
                    // 屏蔽数据库记录
                    if (blackList == null) {
                        blackList = new BlackList(uqid, 2);
                    } else {
                        // Adding the message block to an invite-only record, status 1, makes it 3.
                        blackList.setStatus(3);
                    }
                    blackListDao.replaceBlackList(blackList);
                }
                break;
            case R.id.rl_friend_details_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void blockInvites(boolean inviteBlocked) {
        try {
            jsonBody = new JSONObject();
            // Sends status 1 to block and 0 to unblock, with the friend's uqid in the path and the
            // token as a query parameter; BlockResult handles the reply.
            jsonBody.put("status", inviteBlocked ? 1 : 0);
            setRequestBody(jsonBody);
            MyHttpUtil.request(MyHttpUtil.POST, this, "FriendDetailsActivity", String.format("https://api.wangbuliao.me/wbl/v1/relation/block-act/%s?access_token=%s", uqid, token), requestParams,
                    new BlockResult(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步聊天数据的屏蔽
     */
    private void syncMessageBlock() {
        // ChatBlackListSync runs on its own new thread, off the main thread, each time a message
        // block changes.
        new Thread(new ChatBlackListSync(this)).start();
    }

    private void blockMessages(boolean messageBlocked) {
        try {
            jsonBody = new JSONObject();
            // Same body as blockInvites, but posted to the message-block path.
            jsonBody.put("status", messageBlocked ? 1 : 0);
            setRequestBody(jsonBody);
            MyHttpUtil.request(MyHttpUtil.POST, this, "FriendDetailsActivity", String.format("https://api.wangbuliao.me/wbl/v1/relation/block-msg/%s?access_token=%s", uqid, token), requestParams,
                    new BlockResult(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认删除好友的对话框
     */
    private void showDeleteDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DeleteFriendDialogStyle).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The custom layout is set after show() because an AlertDialog installs its own content
        // when first shown, which would replace a layout set earlier; the findViewById calls below
        // depend on this order.
        dialog.setContentView(R.layout.dialog_delete_friend);
        TextView confirm = (TextView) dialog.findViewById(R.id.tv_dialog_delete_friend_confirm);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_dialog_delete_friend_cancel);
        confirm.setOnClickListener(new UnfriendConfirmListener(this, dialog));
        cancel.setOnClickListener(new UnfriendCancelListener(this, dialog));

    }

    /**
     * Sends friend_uqid. Local cleanup and closing happen only on success, in
     * UnfriendResult.
     */
    final void unfriend() {
        try {
            jsonBody = new JSONObject();
            // The friend is named in the body rather than in the path, unlike the block requests.
            jsonBody.put("friend_uqid", uqid);
            setRequestBody(jsonBody);
            MyHttpUtil.request(MyHttpUtil.POST, this, "FriendDetailsActivity", String.format("https://api.wangbuliao.me/wbl/v1/relation/unfriend?access_token=%s", token), requestParams,
                    new UnfriendResult(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            // 在回退时，同步客户端及服务端屏蔽数据
            if (inviteBlocked != initialInviteBlocked) {
                blockInvites(inviteBlocked);
            }
            if (messageBlocked != initialMessageBlocked) {
                blockMessages(messageBlocked);
                syncMessageBlock();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
