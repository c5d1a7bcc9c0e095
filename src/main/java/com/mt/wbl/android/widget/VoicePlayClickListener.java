/*
 * One listener per voice row; isPlaying and currentPlayListener are static and shared by all
 * instances. onClick stops whatever is playing and returns if it was this message; otherwise it
 * checks the local file and starts playback through Player.start. playVoice records this listener
 * as current, sets chatUserId on a MiActivity, hides the unread dot and blinks the icon.
 * stopPlayVoice runs on completion or when another clip starts. It releases this listener's
 * player, clears the shared state only if this listener is current, and refreshes the list.
 */
package com.mt.wbl.android.widget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.mt.wbl.android.activity.MiActivity;
import com.mt.wbl.android.util.Player;
import com.mt.wbl.android.util.ToastUtil;

import java.io.File;

/**
 * Click listener of a voice message row: plays the message's local voice file, or stops it when
 * it is already playing. Only one clip plays at a time; the playing listener is kept in
 * {@link #currentPlayListener}.
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /** True while a voice message is playing. */
    public static boolean isPlaying;
    /** The listener whose clip is playing (or played last). */
    public static VoicePlayClickListener currentPlayListener;

    /**
     * Package-visible so another instance can compare message ids with the playing one.
     */
    final EMMessage message;
    private final ImageView voiceIcon;
    private final ImageView unreadIndicator;
    private final BaseAdapter adapter;
    private final Activity activity;
    /**
     * Owned by this listener: set only after a successful start, released and set to null in
     * stopPlayVoice.
     */
    private MediaPlayer mediaPlayer;

    /**
     * @param message         the voice message
     * @param voiceIcon       the row's voice icon, blinking while playing
     * @param unreadIndicator the row's "not listened" dot, hidden on play; may be null
     * @param adapter         the list adapter, refreshed when playing stops
     * @param activity        the chat screen
     * @param username        the chat peer (unused)
     */
    public VoicePlayClickListener(EMMessage message, ImageView voiceIcon,
            ImageView unreadIndicator, BaseAdapter adapter, Activity activity, String username) {
        this.message = message;
        this.voiceIcon = voiceIcon;
        this.unreadIndicator = unreadIndicator;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            VoicePlayClickListener playing = currentPlayListener;
            if (playing != null) {
                playing.stopPlayVoice();
                // Message ids are compared, not listener instances, so a different listener for
                // the same message also counts as a second tap.
                if (playing.message != null && message != null
                        && message.getMsgId().equals(playing.message.getMsgId())) {
                    // A second tap on the playing message only stops it.
                    return;
                }
            }
        }
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        String path = body == null ? null : body.getLocalUrl();
        // No existing local file shows a toast and plays nothing; the previous clip is already
        // stopped.
        if (path == null || !new File(path).exists()) {
            ToastUtil.showToastCompat(activity, "语音文件不存在");
            return;
        }
        playVoice(path);
    }

    private void playVoice(String path) {
        MediaPlayer mp = Player.start(path, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                stopPlayVoice();
            }
        });
        // No player means playback did not start, so no shared state or views change.
        if (mp == null) {
            return;
        }
        mediaPlayer = mp;
        isPlaying = true;
        // Set only after a successful start, so a failed start leaves no listener marked as
        // playing.
        currentPlayListener = this;
        if (activity instanceof MiActivity) {
            ((MiActivity) activity).chatUserId = message.getMsgId();
        }
        if (unreadIndicator != null) {
            unreadIndicator.setVisibility(View.INVISIBLE);
        }
        if (voiceIcon != null) {
            // Fades between full and 30% alpha every 500 ms, reversing without end until
            // clearAnimation in stopPlayVoice.
            AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            voiceIcon.startAnimation(blink);
        }
    }

    /** Stops this listener's clip, resets the icon and refreshes the list. */
    public void stopPlayVoice() {
        if (voiceIcon != null) {
            voiceIcon.clearAnimation();
        }
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; the player is released
                // either way and set to null, so a second call does nothing.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Not started; release anyway.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A listener that is not current leaves the shared flags alone, so stopping an old clip
        // never clears the state of the clip now playing.
        if (currentPlayListener == this || currentPlayListener == null) {
            isPlaying = false;
            if (activity instanceof MiActivity) {
                ((MiActivity) activity).chatUserId = null;
            }
        }
        if (adapter != null) {
            // Rebinds the rows so their icons and dots match the new state.
            adapter.notifyDataSetChanged();
        }
    }
}
