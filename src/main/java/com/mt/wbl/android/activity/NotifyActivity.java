/*
 * Shows a full-screen reminder for an upcoming activity over the lock screen. startRemind plays
 * the default ringtone on a loop for up to 30 seconds. It labels the lead time from the
 * remind_type extra and titles the screen from the Details stored for act_id. Tapping the detail
 * area opens that activity's details when they exist. The detail tap, close, back, the timer and
 * onDestroy all stop the ringtone through stopRingtone. A new intent stops current playback and
 * runs startRemind again. A dim-screen wake lock is held from onResume to onPause.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.DetailsDao;
import com.mt.wbl.android.entity.Details;

public class NotifyActivity extends Activity implements View.OnClickListener{
    TextView titleView;
    TextView remindView;
    LinearLayout detailLayout;
    TextView closeView;

    private PowerManager.WakeLock wakeLock;
    private Uri uri;
    private MediaPlayer player;
    private String actId;
    private Intent intent;
    private boolean noActivity = false;

    private Handler mHandler = new Handler();
    private Runnable alarmRunnable = new Runnable() {
        @Override
        public void run() {
            stopRingtone();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        ButterKnife.inject(this);

        // Lets the window appear over the keyguard, wake the screen, keep it on and dismiss a
        // non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        initView();
        startRemind();
        setListeners();

        // Created here but acquired only in onResume, which runs after onCreate, and released in
        // each onPause, so acquire and release stay paired.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "Notify");
    }

    private void initView() {
    }

    private void setListeners() {
        detailLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private void startRemind() {
        // With no default ringtone, or one whose media cannot be opened (create returns null),
        // nothing plays and no stop timer is set. Otherwise playback loops and is stopped after
        // 30000 ms.
        uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        player = uri == null ? null : MediaPlayer.create(NotifyActivity.this, uri);
        if (player != null) {
            player.setLooping(true);
            player.start();
            mHandler.postDelayed(alarmRunnable, 30000);
        }

        intent = getIntent();
        // The cast unboxes the extra, so a missing remind_type throws a NullPointerException.
        int type = (Integer) intent.getSerializableExtra("remind_type");
        actId = (String) intent.getSerializableExtra("act_id");

        Details details = new DetailsDao(this).getDetailsByActId(actId);

        // Maps types 1 to 4 onto lead times of 5 minutes, 30 minutes, 1 hour and 2 hours. Any
        // other value leaves remindView as the layout set it.
        switch (type) {
            case 1:
                remindView.setText("5分钟");
                break;
            case 2:
                remindView.setText("30分钟");
                break;
            case 3:
                remindView.setText("1小时");
                break;
            case 4:
                remindView.setText("2小时");
                break;
        }

        // With no stored details, a generic title is shown and noActivity makes a detail tap only
        // close the screen.
        if (details == null) {
            titleView.setText("你有一条活动即将开始");
            noActivity = true;
        } else {
            titleView.setText(details.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_activity_detail:
                stopRingtone();
                if (!noActivity) {
                    intent = new Intent(this, ActivityDetailActivity.class);
                    intent.putExtra("act_id", actId);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.tv_close:
                stopRingtone();
                finish();
                break;
        }
    }

    /**
     * Stop Ringtone
     */
    final void stopRingtone() {
        // Called from the timer, the buttons, back and onDestroy, so it may run more than once.
        // The player is cleared once released, so later calls do nothing.
        if (player != null) {
            try {
                // isPlaying is used as a state probe: it throws IllegalStateException for a player
                // in an invalid state. That player is then swapped for a new idle MediaPlayer,
                // which reports not playing, so the stop below is skipped.
                player.isPlaying();
            } catch (IllegalStateException e) {
                player = null;
                player = new MediaPlayer();
            }
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The ringtone is stopped before the default handling, which closes the screen on back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            stopRingtone();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in startRemind return the new extras rather than those that
        // started the screen.
        setIntent(intent);

        if (player != null) {
            try {
                // Drops the pending 30-second stop, so it cannot cut short the ringtone that
                // startRemind is about to start.
                mHandler.removeCallbacks(alarmRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                player.isPlaying();
            } catch (IllegalStateException e) {
                player = null;
                player = new MediaPlayer();
            }
            // The old player is stopped and released here but not cleared; startRemind then
            // assigns a new one.
            if (player.isPlaying()) {
                player.stop();
                player.release();
            }
        }

        startRemind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is removed first, so it cannot fire after destruction.
        mHandler.removeCallbacks(alarmRunnable);
        stopRingtone();
    }
}
