/*
 * Stand-in for the chat SDK's voice recorder. The microphone is a device: this records silence.
 * While recording it posts the volume level (msg.what 0..13; silence is 0) to the handler every
 * 100 ms; when stopped it writes an AMR file as long as the recording (header plus one empty
 * frame per 20 ms) under PathUtil's voice folder. Time is the Android clock (elapsedRealtime),
 * which Robolectric tests move on by idling the main looper.
 */
package com.easemob.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorder {
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private static final byte AMR_NO_DATA_FRAME = 0x7C;

    private final Handler handler;
    private boolean recording;
    private long startClock;
    private String stamp;
    private File file;

    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                handler.sendEmptyMessage(0);
                handler.postDelayed(this, 100);
            }
        }
    };

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /** Starts a recording for the file named after toUser; returns its path. */
    public String startRecording(String appKey, String toUser, Context context) {
        if (recording) {
            discardRecording();
        }
        stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        file = new File(PathUtil.getInstance().getVoicePath(), getVoiceFileName(toUser));
        write(0);
        recording = true;
        startClock = SystemClock.elapsedRealtime();
        handler.postDelayed(volumeTick, 100);
        return file.getPath();
    }

    /** Stops and keeps the file; returns its length in whole seconds (0: too short, not kept). */
    public int stopRecoding() {
        if (!recording) {
            return 0;
        }
        recording = false;
        handler.removeCallbacks(volumeTick);
        long millis = SystemClock.elapsedRealtime() - startClock;
        int seconds = (int) (millis / 1000);
        if (seconds == 0) {
            file.delete();
        } else {
            write((int) (millis / 20));
        }
        return seconds;
    }

    /** The app's CreateActivity calls the recorder's stop under this name. */
    public int stopRecording() {
        return stopRecoding();
    }

    /** The app's CreateActivity polls this; the stand-in's microphone hears silence. */
    public int getVolume() {
        return 0;
    }

    public void discardRecording() {
        recording = false;
        handler.removeCallbacks(volumeTick);
        if (file != null) {
            file.delete();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** The current (or last) recording's file path. */
    public String getVoiceFilePath() {
        return file == null ? null : file.getPath();
    }

    /** The file name of the current (or last) recording for that user: user, start time, ".amr". */
    public String getVoiceFileName(String uid) {
        String time = stamp != null ? stamp : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return uid + time + ".amr";
    }

    private void write(int frames) {
        byte[] silence = new byte[frames];
        Arrays.fill(silence, AMR_NO_DATA_FRAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AMR_HEADER);
            out.write(silence);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
