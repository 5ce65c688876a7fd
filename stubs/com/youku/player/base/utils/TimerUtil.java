package com.youku.player.base.utils;

/**
 * Stand-in for the player SDK's clock.
 */
public class TimerUtil {
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
