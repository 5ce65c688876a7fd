package com.youku.player.base.entity;

import android.content.Context;

/**
 * Stand-in for the player SDK's hardware-decode settings: it keeps the user's choice in memory.
 */
public class HardwarePlayer {
    /** The user's hardware-decode choice. */
    public static class HardwarePlayerUtil {
        private static final HardwarePlayerUtil INSTANCE = new HardwarePlayerUtil();
        /** -1 (nothing chosen), 0 software, 1 hardware. */
        private int userSetting = -1;

        public static HardwarePlayerUtil getInstance() {
            return INSTANCE;
        }

        public int getUserSettingValue() {
            return userSetting;
        }

        public void changeUserSetting(Context context, int quality, boolean hardware) {
            userSetting = hardware ? 1 : 0;
        }
    }
}
