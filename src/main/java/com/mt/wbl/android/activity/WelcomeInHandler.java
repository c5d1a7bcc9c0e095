/*
 * Slides the welcome banner in when it receives a message with what 1, which initView sends once.
 */
package com.mt.wbl.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class WelcomeInHandler extends Handler {
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 1) {
            // Animates from one banner height above (-1 relative to itself) down to its place over
            // 800 ms; fillAfter keeps the end position.
            activity.welcomeInAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            activity.welcomeInAnimation.setDuration(800);
            activity.welcomeInAnimation.setFillAfter(true);
            //显示欢迎动画
            activity.llWelcome.setVisibility(View.VISIBLE);
            activity.llWelcome.setAnimation(activity.welcomeInAnimation);
        }
    }

    final MiActivity activity;

    WelcomeInHandler(MiActivity activity) {
        this.activity = activity;
    }
}
