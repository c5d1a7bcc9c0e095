/*
 * Stand-in for the chat SDK's pinyin helper; it hands on to pinyin4j.
 */
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;

public class HanziToPinyin {

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    public static class Token {
        public String source;
        public String target;
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    /**
     * One token a character: its first pinyin reading (with the tone digit dropped), or the
     * character itself when it has none.
     */
    public ArrayList<Token> get(String input) {
        // Unlike the SDK's helper, which merges each run of Latin letters into one token, every
        // character here gets its own token.
        ArrayList<Token> tokens = new ArrayList<>();
        for (char c : input.toCharArray()) {
            Token token = new Token();
            token.source = String.valueOf(c);
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            token.target = readings != null && readings.length > 0
                    ? readings[0].replaceAll("\\d", "").toUpperCase() : token.source;
            tokens.add(token);
        }
        return tokens;
    }
}
