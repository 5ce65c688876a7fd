package com.youku.player.statis.data;

/**
 * Stand-in for the player SDK's statistics reporter (no statistics server is reached).
 */
public class TrackYoukuStatis {
    public static void playRequest() {
    }
}
