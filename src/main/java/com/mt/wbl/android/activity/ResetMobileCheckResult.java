/*
 * Checks the reply to a phone number lookup before a reset code is sent. Status 0 goes on to
 * requestVcode, status 1 shows 手机号未注册, and only other statuses reach handleStatus.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;

import org.json.JSONObject;

class ResetMobileCheckResult implements SuccessResult {
    final ResetPasswordActivity activity;

    ResetMobileCheckResult(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response, String msg, int status)
    {
        if(status == 0)
        {
            activity.requestVcode();
        } else
        if(status == 1)
        {
            // No code is requested for status 1, so the user stays on the form.
            ToastUtil.showToast(activity, "手机号未注册");
        } else
        {
            StatusUtil.handleStatus(status, activity, msg);
        }
    }

    @Override
    public void onFailure()
    {
    }
}
