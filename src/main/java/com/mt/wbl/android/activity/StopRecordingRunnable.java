/*
 * Auto-stops a recording that reaches the time limit, then sends it or reports why it could not.
 * PressToSpeakListener posts it start seconds after the press, and it applies the same outcome
 * rules as a normal release.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import com.mt.wbl.android.util.ToastUtil;

class StopRecordingRunnable
    implements Runnable {

    final MiActivity activity;

    public void run() {
        activity.llChatRoomPressSpeak.setPressed(false);
        activity.recordingContainer.setVisibility(View.INVISIBLE);
        // Tells PressToSpeakListener that the coming release has already been handled, so that
        // release only resets the flag instead of stopping or discarding again.
        activity.releaseHandled = false;
        try {
            int length = activity.voiceRecorder.stopRecoding();
            // A positive length sends the voice message; -1011 and every other value show a toast
            // instead.
            if (length > 0) {
                activity.sendVoice(activity.voiceRecorder.getVoiceFilePath(), activity.voiceRecorder.getVoiceFileName(MiActivity.TO_USERID), Integer.toString(length), false);
            } else
            if (length == -1011) {
                ToastUtil.showToastCompat(activity, "\u65E0\u5F55\u97F3\u6743\u9650");
            } else {
                ToastUtil.showToastCompat(activity, "\u5F55\u97F3\u65F6\u95F4\u592A\u77ED");
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ToastUtil.showToastCompat(activity, "\u53D1\u9001\u5931\u8D25\uFF0C\u8BF7\u68C0\u6D4B\u670D\u52A1\u5668\u662F\u5426\u8FDE\u63A5");
        }
    }

    StopRecordingRunnable(MiActivity activity) {
        this.activity = activity;
    }
}
