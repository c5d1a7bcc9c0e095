package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;

import org.json.JSONObject;

class ResetPasswordActivity$2 implements SuccessResult {
    final ResetPasswordActivity activity;

    ResetPasswordActivity$2(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonobject, String paramString, int paramInt)
    {
        if(paramInt == 0)
        {
            activity.requestVcode();
        } else
        if(paramInt == 1)
        {
            ToastUtil.showToast(activity, "手机号未注册");
        } else
        {
            StatusUtil.handleStatus(paramInt, activity, paramString);
        }
    }

    @Override
    public void onFailure()
    {
    }
}
