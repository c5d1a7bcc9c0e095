/*
 * Hides the welcome banner; initView posts it 5000 ms after the banner is shown.
 */
package com.mt.wbl.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class WelcomeOutRunnable
    implements Runnable {

    final MiActivity activity;

    public void run() {
        // Moves the banner from its place to one banner height above over 800 ms while the view is
        // set to GONE.
        activity.welcomeOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        activity.welcomeOutAnimation.setDuration(800);
        activity.llWelcome.setVisibility(View.GONE);
        activity.llWelcome.setAnimation(activity.welcomeOutAnimation);
    }

    WelcomeOutRunnable(MiActivity activity) {
        this.activity = activity;
    }
}
