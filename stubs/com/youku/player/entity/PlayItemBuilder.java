package com.youku.player.entity;

/**
 * Stand-in for the player SDK's description of what to play: a video id and where to start.
 */
public class PlayItemBuilder {
    private final String vid;
    private int startPosition;
    /** 0 on demand, 1 live. */
    private int playType;
    private int skipTailPreTime;

    public PlayItemBuilder(String vid) {
        this.vid = vid;
    }

    /** Seconds. */
    public void setStartPosition(int seconds) {
        startPosition = seconds;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getPlayType() {
        return playType;
    }

    public int getSkipTailPreTime() {
        return skipTailPreTime;
    }
}
