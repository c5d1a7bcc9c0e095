/*
 * Stand-in for the chat SDK's options: the sound and vibrate switches the app sets. The stand-in
 * posts no notifications of its own, so it only keeps them.
 */
package com.easemob.chat;

public class EMChatOptions {
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public boolean getNoticedBySound() {
        return noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }

    public boolean getNoticedByVibrate() {
        return noticedByVibrate;
    }
}
