package com.mt.wbl.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushLocalNotification;

/**
 * Small helpers shared by the screens.
 */
public class Tools {

    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Minutes before the activity for remind types 1 to 4 (5 min, 30 min, 1 h, 2 h).
     */
    private static final int[] REMIND_MINUTES = {0, 5, 30, 60, 120};

    /**
     * Turns \\uXXXX escapes into the characters they stand for.
     */
    public static String unescapeUnicode(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = UNICODE_ESCAPE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            char c = (char) Integer.parseInt(m.group(1), 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getDimension(activity, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Activity activity) {
        return getDimension(activity, "status_bar_height");
    }

    private static int getDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * def when the value is missing: null, empty, or the text "null" that the server sends.
     */
    public static String nullToDefault(String value, String def) {
        if (value == null || value.length() == 0 || "null".equals(value)) {
            return def;
        }
        return value;
    }

    /**
     * Counts the seconds down from from on the TextView, and shows to at the end. The count runs
     * as an animation of the view, so clearAnimation() stops it.
     */
    public static void startCountdown(final TextView textView, final int from, final int to) {
        textView.setText(String.valueOf(from));
        Animation countdown = new Animation() {
            int shown = from;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int left = from - (int) (interpolatedTime * from);
                if (left != shown) {
                    shown = left;
                    textView.setText(String.valueOf(left));
                }
            }
        };
        countdown.setDuration(from * 1000L);
        countdown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setText(String.valueOf(to));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(countdown);
    }

    /**
     * Full-width characters to their half-width forms; the ideographic space to a plain space.
     */
    public static String toHalfWidth(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /**
     * Schedules the local notification of an activity's reminder, keyed by the activity id, at the
     * activity time less the lead of remindType. False when that time is already past.
     */
    public static boolean scheduleActivityReminder(Context context, long actId, long actTime,
                                                   int repeatType, int remindType) {
        int minutes = remindType >= 0 && remindType < REMIND_MINUTES.length ? REMIND_MINUTES[remindType] : 0;
        long remindTime = actTime - minutes * 60 * 1000L;
        if (remindTime <= System.currentTimeMillis()) {
            return false;
        }
        JSONObject extras = new JSONObject();
        try {
            extras.put("remind", 1);
            extras.put("act_id", String.valueOf(actId));
            extras.put("act_time", actTime);
            extras.put("repeat_type", repeatType);
            extras.put("remind_type", remindType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JPushInterface.removeLocalNotification(context, actId);
        JPushLocalNotification notification = new JPushLocalNotification();
        notification.setNotificationId(actId);
        notification.setBroadcastTime(remindTime);
        notification.setTitle("活动提醒");
        notification.setContent("您有一个活动即将开始");
        notification.setExtras(extras.toString());
        JPushInterface.addLocalNotification(context, notification);
        return true;
    }

    public static boolean setRemindAlarm(Context context, long actId, long actTime,
                                         int repeatType, int remindType) {
        return scheduleActivityReminder(context, actId, actTime, repeatType, remindType);
    }
}
