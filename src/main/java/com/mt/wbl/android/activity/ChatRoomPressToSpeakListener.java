/*
 * Drives push-to-talk voice messages in the chat room. Pressing starts a recording with a
 * countdown and a delayed auto-stop, dragging up discards it, and releasing either discards it or
 * stops it and sends the file. All state lives on ChatRoomActivity: the wake lock, voiceRecorder,
 * the recording views, mHandler with stopRecordingTask, and the recordingAllowed flag that this
 * listener shares with the auto-stop task. The release and cancel paths remove the pending
 * auto-stop, release the wake lock and hide the recording panel.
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

class ChatRoomPressToSpeakListener implements View.OnTouchListener {
	final ChatRoomActivity activity;

	ChatRoomPressToSpeakListener(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@SuppressLint({ "ClickableViewAccessibility", "Wakelock" })
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording needs external storage. Without it the touch is refused.
			if (!CommonUtils.isExternalStorageMounted()) {
				ToastUtil.showToastCompat(activity, "发送语音需要sdcard支持！");
				// Returning false from a down event means this gesture's later move and up events
				// are not delivered to this listener.
				return false;
			}
			try {
				v.setPressed(true);

				// Released on ACTION_UP, on a cancelled gesture, in the failure path below, or in the
				// activity's onPause.
				activity.wakeLock.acquire();
				if (VoicePlayClickListener.isPlaying)
					VoicePlayClickListener.currentPlayListener.stopPlayVoice();
				activity.recordingContainer.setVisibility(View.VISIBLE);
				activity.recordingHint.setText("手指上滑，取消发送");
				activity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
				// Recording starts before the seconds label and countdown appear; if it throws,
				// the catch below hides the panel and discards the recording.
				activity.voiceRecorder.startRecording(null, activity.chatId, activity);
				activity.recordingSecond.setVisibility(View.VISIBLE);
				Tools.startCountdown(activity.recordingSecond, activity.start, activity.end);
				// Auto-stops after start seconds, in step with the countdown: 60 gives 60000 ms.
				activity.mHandler.postDelayed(activity.stopRecordingTask, activity.start * 1000);
			} catch (Exception e) {
				e.printStackTrace();
				v.setPressed(false);
				// Checking isHeld keeps release from being called on a lock that is not held.
				if (activity.wakeLock.isHeld())
					activity.wakeLock.release();
				if (activity.voiceRecorder != null)
					activity.voiceRecorder.discardRecording();
				activity.recordingContainer.setVisibility(View.INVISIBLE);
				ToastUtil.showToastCompat(activity, "录音失败，请重试");
				return false;
			}

			// Returning true claims the gesture, so the move, up and cancel events reach this
			// listener.
			return true;
		case MotionEvent.ACTION_MOVE: {
			// Moving more than 200 px above the view discards the recording at once. Moving back
			// down only restores the hint; recording does not resume.
			if (event.getY() < -200) {

				// This runs on every move event that stays above the line, not just the first one.
				activity.voiceRecorder.discardRecording();
				activity.recordingHint.setText("松开手指，取消发送");
				activity.micImage.setImageResource(R.drawable.record_cancel);
				activity.recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
			} else {

				activity.recordingHint.setText("手指上滑，取消发送");
				activity.recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				// The background set on the line above is replaced by a transparent colour, so the
				// hint ends up with no background.
				activity.recordingHint.setBackgroundColor(Color.TRANSPARENT);

			}
			return true;
		}
		case MotionEvent.ACTION_UP:
			// stopRecordingTask has already handled this recording, so this release only resets
			// the flag.
			if (!activity.recordingAllowed) {
				activity.recordingAllowed = true;
			} else {
				// Cancels the pending auto-stop so it can't fire for a recording that this release
				// has already ended.
				activity.mHandler.removeCallbacks(activity.stopRecordingTask);
				v.setPressed(false);
				activity.recordingContainer.setVisibility(View.INVISIBLE);
				if (activity.wakeLock.isHeld())
					activity.wakeLock.release();
				// Releasing more than 200 px above the view, where the hint says releasing cancels,
				// discards instead of sending; so does a release after a move there discarded it.
				if (event.getY() < -200 || !activity.voiceRecorder.isRecording()) {
					activity.voiceRecorder.discardRecording();
				} else {
					// 发送语音消息
					try {
						// The returned length decides the outcome: a positive value sends, -1011
						// shows the permission toast, and any other value, such as 0, counts as
						// too short.
						int length = activity.voiceRecorder.stopRecoding();
						if (length > 0) {
							// The length is sent as text, so 5 becomes "5". The final false is
							// passed through to sendVoiceMessage unchanged.
							activity.sendVoiceMessage(activity.voiceRecorder.getVoiceFilePath(),
									activity.voiceRecorder.getVoiceFileName(activity.chatId), Integer.toString(length), false);
						} else if (length == -1011) {
							ToastUtil.showToastCompat(activity, "无录音权限");
						} else {
							ToastUtil.showToastCompat(activity, "录音时间太短");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToastCompat(activity, "发送失败，请检测服务器是否连接");
					}
				}
			}
			// The up event is always consumed, including when it only resets recordingAllowed.
			return true;

		default:
			// A cancelled gesture undoes the press as a release does and discards the recording.
			activity.mHandler.removeCallbacks(activity.stopRecordingTask);
			v.setPressed(false);
			if (activity.wakeLock.isHeld())
				activity.wakeLock.release();
			activity.recordingContainer.setVisibility(View.INVISIBLE);
			if (activity.voiceRecorder != null)
				activity.voiceRecorder.discardRecording();

			// Any other action, including ACTION_CANCEL, returns false after the cleanup.
			return false;
		}
	}

}
