package com.youku.upsplayer.module;

/**
 * Stand-in for the player SDK's point of a video (a place where a mid advert may play).
 */
public class Point {
    public String desc;
    /** Milliseconds as text. */
    public String start;
    public String title;
}
