/*
 * Keeps a reference to the friend details screen so that a block request's reply can report its
 * status against that screen. The reply changes no state here.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;

import org.json.JSONObject;

/**
 * Reply to the block-act and block-msg requests. The status goes to StatusUtil, the body is
 * unused, and failure does nothing.
 */
class BlockResult implements SuccessResult {
    BlockResult(FriendDetailsActivity activity) {
        this.activity = activity;
    }
    final FriendDetailsActivity activity;

    @Override
    public void onSuccess(JSONObject response, String msg, int status) {
        StatusUtil.handleStatus(status, activity, msg);
    }

    @Override
    public void onFailure() {

    }
}
