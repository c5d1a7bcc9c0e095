/*
 * Ticks the resend countdown on the reset code button once a second through the activity's
 * mHandler. The button stays disabled and shows the remaining seconds until the count reaches
 * zero.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.R;

class ResetPasswordCountdown implements Runnable {
    final ResetPasswordActivity activity;

    ResetPasswordCountdown(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Decrements before showing, so from a countdown of 60 the first tick shows 重新发送59. The
        // button is enabled again on the tick that reaches 0.
        activity.countdown = activity.countdown - 1;
        if(activity.countdown > 0)
        {
            activity.btnRequestVcode.setText((new StringBuilder("重新发送")).append(activity.countdown).toString());
            activity.btnRequestVcode.setClickable(false);
            activity.mHandler.postDelayed(this, 1000L);
            return;
        } else
        {
            // 计时结束
            activity.btnRequestVcode.setText("获取验证码");
            activity.btnRequestVcode.setBackgroundResource(R.drawable.style_send_code);
            activity.btnRequestVcode.setClickable(true);
            activity.mHandler.removeCallbacks(this);
            return;
        }
    }
}
