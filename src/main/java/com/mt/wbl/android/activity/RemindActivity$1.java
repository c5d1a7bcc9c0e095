package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;

import org.json.JSONObject;

class RemindActivity$1 implements SuccessResult {
    final RemindActivity activity;

    RemindActivity$1(RemindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonobject, String paramString, int paramInt)
    {
        StatusUtil.handleStatus(paramInt, activity, paramString);
    }

    @Override
    public void onFailure()
    {
    }
}
