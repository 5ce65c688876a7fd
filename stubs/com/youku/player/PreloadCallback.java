package com.youku.player;

/**
 * Stand-in for the player SDK's preload hook: the next video may be preloaded now.
 */
public interface PreloadCallback {
    void startPreloadNextVideo();
}
