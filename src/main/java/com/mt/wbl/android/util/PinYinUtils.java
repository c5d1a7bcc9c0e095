/*
 * Builds pinyin one character at a time with pinyin4j, taking the first reading of any character
 * that has several.
 */
package com.mt.wbl.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to lower-case pinyin without tones; other characters are kept as they are.
 * toPinYin, toPinyin and getPinYin are other names the callers use for getPinyin.
 */
public class PinYinUtils {

    public static String getPinyin(String text) {
        if (text == null) {
            // Null gives an empty string rather than an exception.
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                // For a character with no pinyin, such as a Latin letter or a digit, this gives
                // null, which sends it to the else branch.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // Readings are joined with no separators, so 你好 gives nihao.
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String toPinYin(String text) {
        return getPinyin(text);
    }

    public static String toPinyin(String text) {
        return getPinyin(text);
    }

    public static String getPinYin(String text) {
        return getPinyin(text);
    }
}
