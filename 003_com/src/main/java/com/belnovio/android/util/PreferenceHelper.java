package com.belnovio.android.util;

import android.content.Context;

/**
 * String values in named SharedPreferences files ("shared_jalronor", "cibnpaid", "app"). The
 * callers use several names for the one getter and the one setter.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    /** null when the key is not set. */
    public static String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static String getValue(Context context, String file, String key) {
        return getString(context, file, key);
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void setString(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void setValue(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void put(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void save(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void clear(Context context, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
