/*
 * Stand-in for the Baidu map SDK's route hand-off. It starts the Baidu map app's transit
 * directions with an ACTION_VIEW intent on a baidumap://map/direction URI; when no app handles it
 * the call returns false.
 */
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {
    private BaiduMapRoutePlan() {
    }

    /** Returns true when the intent was started. */
    public static boolean openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        if (option == null || context == null || (option.getStartPoint() == null && option.getStartName() == null)
                || (option.getEndPoint() == null && option.getEndName() == null)) {
            return false;
        }
        // The option's bus strategy is never read, so every strategy gives the same URI; the real
        // SDK passes the chosen strategy on to the map app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(transitUri(option)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The map app URI for transit directions from the option's start to its end. */
    public static String transitUri(RouteParaOption option) {
        return "baidumap://map/direction?origin=" + place(option.getStartPoint(), option.getStartName())
                + "&destination=" + place(option.getEndPoint(), option.getEndName())
                + "&mode=transit&coord_type=bd09ll";
    }

    private static String place(LatLng point, String name) {
        String text = point == null ? "" : "latlng:" + point.latitude + "," + point.longitude;
        if (name != null && !name.isEmpty()) {
            text += (text.isEmpty() ? "" : "|") + "name:" + Uri.encode(name);
        }
        return text;
    }
}
