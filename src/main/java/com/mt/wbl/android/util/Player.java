/*
 * Wraps one MediaPlayer at a time. play stops and releases the previous clip before starting the
 * next. stop runs both on request and when a clip finishes, so the flag and the player are always
 * cleared together. The icon set with setPlayIcon mirrors the playing flag, and switching icons
 * resets the old one. start can also be used on its own.
 */
package com.mt.wbl.android.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;

/**
 * Plays one local voice clip at a time with a {@link MediaPlayer}. An optional icon is marked as
 * selected (and its frame animation, if it has one, is run) while a clip plays.
 */
public class Player {

    private static final String TAG = "Player";

    private MediaPlayer mediaPlayer;
    private ImageView icon;
    private boolean playing;

    /** @param activity the screen that owns the player */
    public Player(Activity activity) {
    }

    /** @return true while a clip is playing */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Sets the icon that shows the playing state. Also known as {@link #setVoiceIcon} and
     * {@link #setIconView}.
     */
    public void setPlayIcon(ImageView icon) {
        // The old icon is reset only when a different one replaces it, so it never stays selected
        // or animating.
        if (this.icon != null && this.icon != icon) {
            showPlaying(this.icon, false);
        }
        this.icon = icon;
        if (icon != null) {
            // A new icon takes on the current state at once; set while a clip plays, it starts
            // animating.
            showPlaying(icon, playing);
        }
    }

    /** Same as {@link #setPlayIcon}. */
    public void setVoiceIcon(ImageView icon) {
        setPlayIcon(icon);
    }

    /** Same as {@link #setPlayIcon}. */
    public void setIconView(ImageView icon) {
        setPlayIcon(icon);
    }

    /** Stops any current clip and plays the file at the given local path. */
    public void play(String localPath) {
        // Stopping first keeps to one clip at a time and releases the previous player even when
        // the new path fails.
        stop();
        if (localPath == null) {
            return;
        }
        MediaPlayer mp = start(localPath, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // On completion the player releases itself and resets the icon, with no call
                // needed from outside.
                stop();
            }
        });
        if (mp == null) {
            return;
        }
        // Set only after a successful start, so mediaPlayer is null whenever playing is false.
        mediaPlayer = mp;
        playing = true;
        if (icon != null) {
            showPlaying(icon, true);
        }
    }

    /** Stops and releases the current clip, if any, and resets the icon. */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Not started; release anyway.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        if (icon != null) {
            showPlaying(icon, false);
        }
    }

    /** Same as {@link #stop()}. */
    public void stopPlayback() {
        stop();
    }

    private static void showPlaying(ImageView view, boolean on) {
        view.setSelected(on);
        Drawable d = view.getDrawable();
        if (d instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) d;
            if (on) {
                anim.start();
            } else {
                anim.stop();
                // Going back to frame 0 makes a stopped icon look as it did before playing.
                anim.selectDrawable(0);
            }
        }
    }

    /**
     * A player already started on the file at the given local path, or null when it can't be
     * played; done runs when the clip ends.
     */
    public static MediaPlayer start(String path, MediaPlayer.OnCompletionListener done) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.setOnCompletionListener(done);
            // prepare is synchronous, so start follows at once. Any failure, such as a missing
            // file, releases the new player and returns null.
            mp.prepare();
            mp.start();
            return mp;
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path, e);
            mp.release();
            return null;
        }
    }
}
