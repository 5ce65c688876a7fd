package com.youku.player.entity;

/**
 * Stand-in for the player SDK's live-stream answer: its status and the addresses per definition.
 */
public class LiveInfo {
    public String status;
    public int code;
    public String desc;
    public int live_code;
    public Results results;

    /** The stream addresses. */
    public static class Results {
        public String broadcast_video;
        public LiveUrlBean hd2;
        public LiveUrlBean hd;
        public LiveUrlBean sd;
    }

    /** One definition's address. */
    public static class LiveUrlBean {
        public String m3u8_url;
    }
}
