/*
 * Passes every reply status to handleStatus and ignores its return value, so an accepted reply
 * changes nothing else and a failed request is ignored.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;

import org.json.JSONObject;

class RemindAlarmResult implements SuccessResult {
    final RemindActivity activity;

    RemindAlarmResult(RemindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String message, int status)
    {
        StatusUtil.handleStatus(status, activity, message);
    }

    @Override
    public void onFailure()
    {
    }
}
