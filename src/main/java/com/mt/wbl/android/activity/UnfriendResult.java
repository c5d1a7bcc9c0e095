/*
 * Handles the server's reply to an unfriend request from FriendDetailsActivity. It removes the
 * friend locally, closes the screen, notifies other screens and deletes the chat conversation, all
 * keyed by activity.uqid.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;

import com.easemob.chat.EMChatManager;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.eventbus.DeleteFriendEvent;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.event.EventBus;

import org.json.JSONObject;

/**
 * Reply to the unfriend request. Cleanup runs only when handleStatus reports success.
 */
class UnfriendResult implements SuccessResult {
    UnfriendResult(FriendDetailsActivity activity) {
        this.activity = activity;
    }
    final FriendDetailsActivity activity;

    @Override
    public void onSuccess(JSONObject response, String msg, int status) {
        // 解除关系，同时删除item数据库中数据
        if (StatusUtil.handleStatus(status, activity, msg)) {
            // A rejected status or a failed request skips all of this, so the friend stays in the
            // local store.
            new ItemDao(activity).deleteItem(activity.uqid);
            // finish() only schedules closing, so the lines after it still run and activity.uqid
            // is still readable.
            activity.setResult(Activity.RESULT_OK);
            // RESULT_OK is set before finish(), because a result set afterwards would not reach
            // the caller.
            activity.finish();
            // Other screens learn of the removal through this event and drop the friend.
            EventBus.getDefault().post(new DeleteFriendEvent(activity.uqid));
            //清除与此用户的聊天记录
            EMChatManager.getInstance().deleteConversation(activity.uqid);
        }
    }

    @Override
    public void onFailure() {

    }
}
