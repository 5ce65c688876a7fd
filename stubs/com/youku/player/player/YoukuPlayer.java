package com.youku.player.player;

/**
 * Stand-in for the player SDK's own decoder player (decode types 1 to 7); it behaves as
 * BasePlayer, and preloading does nothing, as there is no decoder to preload into.
 */
public class YoukuPlayer extends BasePlayer {
    public static void preloadMoviePos(String path, int decodeType, int startMs) {
    }

    public static void preLoadSetCurrentMovieEndPos(boolean skipTail, int notifyTime) {
    }

    public static void setMidAdvertPreLoadPath(String path, int decodeType, float start) {
    }
}
