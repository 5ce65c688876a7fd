package com.youku.upsplayer.module;

/**
 * Stand-in for the player SDK's stream of a video: its kind (mp4hd2, flvhd, …), segments, address
 * and audio language.
 */
public class Stream {
    public String stream_type;
    public Segs[] segs;
    public String m3u8_url;
    public String audio_lang;
}
