package com.youku.player.base.utils;

import android.content.Context;

import com.youku.player.entity.PlayerTypes;

/**
 * Stand-in for the player SDK's device checks: this device has no P2P, no preload, no SDK
 * decoder and no saved UA, so decode type 0 (the system player) is chosen.
 */
public class PlayerUACheckUtils {
    public static boolean isStartP2PVod() {
        return false;
    }

    public static boolean isStartP2PLive() {
        return false;
    }

    public static boolean isStartPreload() {
        return false;
    }

    public static PlayerTypes getPlayerSaveUA(Context context) {
        return null;
    }

    /** The highest definition the device plays: 3 (HD2). */
    public static int isSupportMaxDefinition(Context context) {
        return 3;
    }

    public static boolean isSupportYoukuPlayer(Context context) {
        return false;
    }

    public static boolean isSupportHLS_V3_Device(Context context) {
        return false;
    }

    public static String getSaveUARequest(String entryContent) {
        return entryContent;
    }
}
