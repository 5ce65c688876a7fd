package com.youku.upsplayer.module;

/**
 * Stand-in for the player SDK's stream segment.
 */
public class Segs {
    public String cdn_url;
    public int total_milliseconds_video;
    public int total_milliseconds_audio;
}
