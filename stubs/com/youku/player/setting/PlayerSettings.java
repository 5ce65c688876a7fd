package com.youku.player.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the player SDK's play settings: the values set through a Context are kept in the
 * app's preferences; the rest are the SDK's defaults for a device without adverts (skip header
 * and tail, play on, prefer HD2 over M3U8).
 */
public class PlayerSettings {
    private static final String PREFS = "youku_player_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 3 = HD2. */
    public static int getPreferDefinition() {
        return 3;
    }

    public static void setSubtitleLangcode(Context context, String langCode) {
        prefs(context).edit().putString("subtitle_langcode", langCode).apply();
    }

    public static String getSubtitleLangcode(Context context) {
        return prefs(context).getString("subtitle_langcode", null);
    }

    public static boolean getNeedPlayPauseAdvert() {
        return false;
    }

    public static boolean getNeedPlayAdvert() {
        return false;
    }

    public static boolean getNeedPlayMidAdvert() {
        return false;
    }

    public static boolean getNeedSkipHeader(Context context) {
        return true;
    }

    public static boolean getNeedSkipTail(Context context) {
        return true;
    }

    public static boolean getNeedAutoNext(Context context) {
        return true;
    }

    public static boolean getPlayTypeM3U8(Context context) {
        return true;
    }

    public static boolean getPlayTypeFLV(Context context) {
        return false;
    }

    public static void setPlayTypeShowM3U8FLV(Context context, String type) {
        prefs(context).edit().putString("play_type_show", type).apply();
    }

    public static void setPlayerUA(Context context, String ua) {
        prefs(context).edit().putString("player_ua", ua).apply();
    }
}
