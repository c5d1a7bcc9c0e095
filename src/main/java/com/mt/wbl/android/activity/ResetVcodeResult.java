/*
 * Handles the reply to the reset code request. It shows 验证码发送成功 only when handleStatus accepts the
 * status, and a failed request shows nothing.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;

import org.json.JSONObject;

class ResetVcodeResult implements SuccessResult {
    final ResetPasswordActivity activity;

    ResetVcodeResult(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response, String msg, int status)
    {
        if(StatusUtil.handleStatus(status, activity, msg))
            ToastUtil.showToast(activity, "验证码发送成功");
    }

    @Override
    public void onFailure()
    {
    }
}
