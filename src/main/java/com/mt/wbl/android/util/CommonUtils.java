/*
 * Small static helpers that report whether a network is connected, whether external storage is
 * mounted, and a one-line summary of a chat message for notifications.
 */
package com.mt.wbl.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * Network, storage and chat-message helpers.
 */
public class CommonUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * One line that stands for a message in a notification: its text, or the kind of message.
     */
    public static String getMessageSummary(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                // The body of a text message is cast to TextMessageBody, and its text is returned
                // as it is.
                return ((TextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            default:
                // Any other type gives an empty summary, so HXNotifier shows only the sender and
                // the colon.
                return "";
        }
    }
}
