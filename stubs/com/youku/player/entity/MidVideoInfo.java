package com.youku.player.entity;

/**
 * Stand-in for the player SDK's mid-advert data: the points of a video where an advert may play.
 */
public class MidVideoInfo {
    /** A point of the video as the video info lists it. */
    public static class PointBean {
        /** Only "standard" points carry adverts. */
        public String type;
        public String desc;
        /** Seconds. */
        public float start;
        public String title;
    }

    /** A point with the state of its advert. */
    public static class MidAdvertPointBean {
        public int index;
        public boolean isSendRequest;
        public boolean isSendRequesting;
        public boolean isSendTips;
        public boolean isShow;
        public boolean setYoukuSoPath;
        public AdInfo adInfo;
        public String flvMidAdvertUrl;
        public String m3u8MidAdvertUrl;
        public long adPlayCompletedTime;
        public int position;
        public int duration;
        public String vid;
        public String previewId;
        public String vr;
        public float start;

        public MidAdvertPointBean(PointBean point) {
            start = point.start;
        }

        @Override
        public String toString() {
            return "MidAdvertPointBean{index=" + index + ", start=" + start + ", vid=" + vid
                    + ", isShow=" + isShow + "}";
        }
    }
}
