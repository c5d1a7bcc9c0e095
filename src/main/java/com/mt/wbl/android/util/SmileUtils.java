/*
 * Maps smiley keys of the form [eN], with N from 1 to 24, to drawable pictures. getSmiledText
 * scans text with a regex and lays an ImageSpan over each key whose picture is found by name.
 * containsKey tests a whole string. Both go through indexOf, which turns a key into its number or
 * 0.
 */
package com.mt.wbl.android.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smiley keys and their pictures. Field ee_N holds the key of picture drawable eee_N; screens read
 * the fields by reflection, so their names stay as they are.
 */
public class SmileUtils {

    public static final String ee_1 = "[e1]";
    public static final String ee_2 = "[e2]";
    public static final String ee_3 = "[e3]";
    public static final String ee_4 = "[e4]";
    public static final String ee_5 = "[e5]";
    public static final String ee_6 = "[e6]";
    public static final String ee_7 = "[e7]";
    public static final String ee_8 = "[e8]";
    public static final String ee_9 = "[e9]";
    public static final String ee_10 = "[e10]";
    public static final String ee_11 = "[e11]";
    public static final String ee_12 = "[e12]";
    public static final String ee_13 = "[e13]";
    public static final String ee_14 = "[e14]";
    public static final String ee_15 = "[e15]";
    public static final String ee_16 = "[e16]";
    public static final String ee_17 = "[e17]";
    public static final String ee_18 = "[e18]";
    public static final String ee_19 = "[e19]";
    public static final String ee_20 = "[e20]";
    public static final String ee_21 = "[e21]";
    public static final String ee_22 = "[e22]";
    public static final String ee_23 = "[e23]";
    public static final String ee_24 = "[e24]";

    /**
     * Accepts one or two digits, so [e0] and [e99] match the pattern but are then rejected by the
     * range check in indexOf.
     */
    private static final Pattern KEY = Pattern.compile("\\[e(\\d{1,2})\\]");
    private static final int COUNT = 24;

    private static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Whether the text is exactly one smiley key.
     */
    public static boolean containsKey(String key) {
        // 0 means not a key, so "[e0]", "[e25]", "[e1] " and "x[e1]" all give false, because
        // matches needs the whole string.
        return indexOf(key) > 0;
    }

    /**
     * The text with each smiley key shown as its picture.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        Matcher m = KEY.matcher(text);
        while (m.find()) {
            int index = indexOf(m.group());
            if (index > 0) {
                // The drawable is looked up by a name built from the number, so [e7] looks up
                // eee_7; a missing drawable gives 0, and the key stays as text.
                int resId = context.getResources().getIdentifier("eee_" + index, "drawable", context.getPackageName());
                if (resId != 0) {
                    spannable.setSpan(new ImageSpan(context, resId), m.start(), m.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    private static int indexOf(String key) {
        Matcher m = KEY.matcher(key == null ? "" : key);
        if (m.matches()) {
            int index = Integer.parseInt(m.group(1));
            // Keys above COUNT, such as [e30], map to 0.
            return index <= COUNT ? index : 0;
        }
        return 0;
    }
}
