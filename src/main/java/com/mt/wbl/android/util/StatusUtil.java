package com.mt.wbl.android.util;

import android.content.Context;

/**
 * Reads the status of the server's envelope: 1 is success, anything else shows the server's msg.
 */
public class StatusUtil {

    public static final int STATUS_OK = 1;

    public static boolean handleStatus(int status, Context context, String msg) {
        if (status == STATUS_OK) {
            return true;
        }
        if (context != null && msg != null && msg.length() > 0) {
            ToastUtil.showToastCompat(context, msg);
        }
        return false;
    }
}
