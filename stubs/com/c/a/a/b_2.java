package com.c.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the UUID SDK's entry point (obfuscated name): the device uuid is generated locally
 * with java.util.UUID and kept in the app's preferences; no neighbour or cloud lookup is made.
 */
public class b_2 {
    /** Where a uuid came from. */
    public enum Source { UUID_FROM_NEIGHBOR, UUID_FROM_ANDROID_ID, UUID_FROM_LOCAL_CLOUD, UUID_FROM_NONE }

    private static SharedPreferences prefs;

    public static synchronized void a(Context context) {
        prefs = context.getSharedPreferences("appuuid", Context.MODE_PRIVATE);
    }

    /**
     * Whether a uuid exists: a stored one counts as local.
     */
    public static Source a() {
        return b() == null ? Source.UUID_FROM_NONE : Source.UUID_FROM_LOCAL_CLOUD;
    }

    /**
     * The stored uuid, or null.
     */
    public static String b() {
        return prefs == null ? null : prefs.getString("uuid", null);
    }

    /**
     * Generates and stores a uuid on a new thread, then tells the callback.
     */
    public static void a(final a_2 callback, String product, String pid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                prefs.edit().putString("uuid", UUID.randomUUID().toString()).commit();
                callback.onCompleted(0, (System.currentTimeMillis() - start) / 1000f);
            }
        }).start();
    }
}
