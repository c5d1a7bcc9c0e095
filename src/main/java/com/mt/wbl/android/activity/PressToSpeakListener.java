/*
 * Drives hold-to-talk recording on the press-to-speak area. A press starts recording under a wake
 * lock, with a countdown and a scheduled auto-stop. Dragging more than 200 px above the view
 * discards the recording. Releasing sends it unless it was discarded or the auto-stop already
 * fired; releaseHandled tracks the auto-stop case.
 */
package com.mt.wbl.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.mt.wbl.android.R;
import com.mt.wbl.android.util.CommonUtils;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.widget.VoicePlayClickListener;

class PressToSpeakListener
        implements android.view.View.OnTouchListener {

    @SuppressLint({"ClickableViewAccessibility", "Wakelock"})
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without mounted external storage nothing starts, and returning false from the
                // down event means no later events of this gesture arrive.
                if (!CommonUtils.isExternalStorageMounted()) {
                    ToastUtil.showToastCompat(activity, "发送语音需要sdcard支持！");
                    return false;
                }
                try {
                    v.setPressed(true);
                    activity.wakeLock.acquire();
                    // Any voice message being played is stopped before recording starts.
                    if (VoicePlayClickListener.isPlaying) {
                        VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                    }
                    activity.recordingContainer.setVisibility(View.VISIBLE);
                    activity.recordingHint.setText("手指上滑，取消发送");
                    activity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    activity.voiceRecorder.startRecording(null, MiActivity.TO_USERID, activity);

                    activity.recordingSecond.setVisibility(View.VISIBLE);
                    // The countdown runs from start to end (60 to 0), and the auto-stop is posted
                    // start * 1000 = 60000 ms later to match it.
                    Tools.startCountdown(activity.recordingSecond, activity.start, activity.end);

                    activity.mHandler.postDelayed(activity.stopRecordingRunnable, activity.start * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    v.setPressed(false);
                    if (activity.wakeLock.isHeld())
                        activity.wakeLock.release();
                    if (activity.voiceRecorder != null)
                        activity.voiceRecorder.discardRecording();
                    activity.recordingContainer.setVisibility(View.INVISIBLE);
                    ToastUtil.showToastCompat(activity, "录音失败，请重试");
                    return false;
                }

                return true;
            case MotionEvent.ACTION_MOVE: {
                // Y is relative to the view, so -200 is 200 px above its top. Dragging there
                // discards the recording at once; moving back only restores the hint, and the
                // recording stays discarded.
                if (event.getY() < -200) {
                    activity.voiceRecorder.discardRecording();
                    activity.recordingHint.setText("松开手指，取消发送");
                    activity.micImage.setImageResource(R.drawable.record_cancel);
                    activity.recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                } else {
                    activity.recordingHint.setText("手指上滑，取消发送");
                    activity.recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    activity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                // releaseHandled is false only after StopRecordingRunnable has already stopped the
                // recording; this release just re-arms the flag.
                if (!activity.releaseHandled) {
                    activity.releaseHandled = true;
                    return true;
                }
                // Removing the pending auto-stop keeps it from firing after a normal release.
                activity.mHandler.removeCallbacks(activity.stopRecordingRunnable);
                v.setPressed(false);
                activity.recordingContainer.setVisibility(View.INVISIBLE);
                if (activity.wakeLock.isHeld())
                    activity.wakeLock.release();
                // Releasing more than 200 px above the button, where the hint says releasing
                // cancels, discards the recording; so does a release after a move there discarded it.
                if (event.getY() < -200 || !activity.voiceRecorder.isRecording()) {// 放弃录音
                    activity.voiceRecorder.discardRecording();

                } else {
                    // 录音完成
                    try {
                        int length = activity.voiceRecorder.stopRecoding();
                        // The length from stopRecoding decides the outcome: above 0 sends the
                        // message, -1011 shows the no-permission toast, and any other value shows
                        // the too-short toast.
                        if (length > 0) {
                            activity.sendVoice(activity.voiceRecorder.getVoiceFilePath(), activity.voiceRecorder.getVoiceFileName(MiActivity.TO_USERID), Integer.toString(length), false);
                        } else if (length == -1011) {
                            ToastUtil.showToastCompat(activity, "无录音权限");
                        } else {
                            ToastUtil.showToastCompat(activity, "录音时间太短");
                        }
                    } catch (Exception e) {
                        // A failure while stopping or sending shows the send-failed toast.
                        e.printStackTrace();
                        ToastUtil.showToastCompat(activity, "发送失败，请检测服务器是否连接");
                    }

                }
                return true;
            default:
                // Any other action, such as a cancelled gesture, undoes the press as a release
                // does (auto-stop, pressed state, wake lock), hides the overlay and discards the
                // recording.
                activity.mHandler.removeCallbacks(activity.stopRecordingRunnable);
                v.setPressed(false);
                if (activity.wakeLock.isHeld())
                    activity.wakeLock.release();
                activity.recordingContainer.setVisibility(View.INVISIBLE);
                if (activity.voiceRecorder != null)
                    activity.voiceRecorder.discardRecording();
                return false;
        }
    }

    final MiActivity activity;

    PressToSpeakListener(MiActivity activity) {
        this.activity = activity;
    }
}
