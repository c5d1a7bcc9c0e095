package com.mt.wbl.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. showToastCompat reuses one Toast, so a quick run of messages replaces the one on
 * screen instead of queueing behind it.
 */
public class ToastUtil {

    private static Toast toast;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastCompat(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
