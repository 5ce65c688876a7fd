package com.youku.upsplayer.module;

/**
 * Stand-in for the player SDK's reference to the next video.
 */
public class ItemVideo {
}
