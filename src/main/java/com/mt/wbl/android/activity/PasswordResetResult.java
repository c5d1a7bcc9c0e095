/*
 * Handles the reply to a password reset request from ResetPasswordActivity. When handleStatus
 * accepts the status it shows 重置成功, opens LoginAndRegisterActivity and closes the reset screen.
 * Any other status, or a failed request, leaves the screen open.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;

import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;

import org.json.JSONObject;

class PasswordResetResult implements SuccessResult {
    final ResetPasswordActivity activity;

    PasswordResetResult(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response, String msg, int status)
    {
        if(StatusUtil.handleStatus(status, activity, msg))
        {
            ToastUtil.showToast(activity, "重置成功");
            Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onFailure()
    {
    }
}
