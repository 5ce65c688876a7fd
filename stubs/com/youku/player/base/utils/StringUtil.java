package com.youku.player.base.utils;

import android.text.TextUtils;

/**
 * Stand-in for the player SDK's string helpers.
 */
public class StringUtil {
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String toString(int value) {
        return String.valueOf(value);
    }

    /** 0 when the text is no number. */
    public static float string2Float(String s) {
        try {
            return Float.parseFloat(s);
        } catch (RuntimeException e) {
            return 0f;
        }
    }
}
