package com.youku.upsplayer.module;

/**
 * Stand-in for the player SDK's play-info answer of one video: error, VIP notice, streams and the
 * video's details.
 */
public class VideoInfo {
    /** An error of the answer; code 0 is none. */
    public static class Error {
        public int code;
        public String note;
    }

    /** Why the video needs VIP, and where to buy it. */
    public static class Vip {
        public String reason;
        public String link;
    }

    public Error error;
    public Vip vip;
    public Stream[] stream;
    public String vid;
    public String title;
    public String paid;
    public String showId;
    public String catecode;
    public String categoryName;
    public String userId;
    public String imgHD;
    public String vthumburl;
    public int payType;
    public int tryType;
    public int vipType;
    public int total;
    public int skipHeaderTime;
    public int skipTailTime;
    public boolean vr;
    public Attachment[] attachment;
    public ItemVideo nextVideo;

    public Error getError() {
        return error;
    }

    public Vip getVip() {
        return vip;
    }

    public Stream[] getStream() {
        return stream;
    }
}
