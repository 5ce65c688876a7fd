package com.youku.player.base.logger;

import android.util.Log;

/**
 * Stand-in for the player SDK's logger (the SDK is not served by any registry): it writes through
 * android.util.Log, and a saved record goes to the log under its key.
 */
public class LG {
    public static final String PLAYER_PLAY_DEFINITION = "player_play_definition";
    public static final String PLAYER_PLAY_URL = "player_play_url";
    public static final String PLAYER_PLAY_TYPE = "player_play_type";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void dd(String tag, boolean show, String msg) {
        if (show) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void saveRecord(String key, String value) {
        Log.i("LG", key + "=" + value);
    }
}
