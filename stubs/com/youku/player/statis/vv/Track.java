package com.youku.player.statis.vv;

/**
 * Stand-in for the player SDK's play-quality tracker (no statistics server is reached): the
 * values are kept, nothing is sent.
 */
public class Track {
    public static int pauseTimes;
    public static int isp2p;
    public static int startPlayPosition;
    public static String vid;

    public static void setSeekCount() {
    }

    public static void setMapResult(String key, String value) {
    }

    public static void setDomainMapResult(String key, String value) {
    }

    public static void onPlayLoadingStart(int position) {
    }

    public static void setLoadingEvent(String key, String value) {
    }

    public static void onLoadingToPlayEnd() {
    }

    public static void setTrackPlayLoading(boolean loading) {
    }

    public static void onPlayLoadingEnd() {
    }
}
