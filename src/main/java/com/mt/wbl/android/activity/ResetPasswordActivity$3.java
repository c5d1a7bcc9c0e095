package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;

import org.json.JSONObject;

class ResetPasswordActivity$3 implements SuccessResult {
    final ResetPasswordActivity activity;

    ResetPasswordActivity$3(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonobject, String paramString, int paramInt)
    {
        if(StatusUtil.handleStatus(paramInt, activity, paramString))
            ToastUtil.showToast(activity, "验证码发送成功");
    }

    @Override
    public void onFailure()
    {
    }
}
