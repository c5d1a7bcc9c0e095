/*
 * Converts dp to pixels using the display density, rounding to the nearest pixel.
 */
package com.mt.wbl.android.util;

import android.content.Context;

/**
 * dp to px. dipToPx is another name a caller uses for dip2px.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
        // so 5 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int dipToPx(Context context, int dp) {
        return dip2px(context, dp);
    }
}
