package com.youku.player.base.utils;

import android.os.Build;

/**
 * Stand-in for the player SDK's Android version check.
 */
public class SdkVersion {
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
