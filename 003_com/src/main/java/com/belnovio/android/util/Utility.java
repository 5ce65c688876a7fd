package com.belnovio.android.util;

/**
 * The base library's shared static helpers: strings, parsing, threads, files, device and network.
 */
public final class Utility {
    private Utility() {
    }

    /** True for null and for a string of white space only. */
    public static boolean stringIsEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
