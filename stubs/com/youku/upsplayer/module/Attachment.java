package com.youku.upsplayer.module;

/**
 * Stand-in for the player SDK's video attachment (a subtitle file).
 */
public class Attachment {
    public String lang;
    /** "subtitle" for subtitles. */
    public String type;
    public String url;
}
