package com.youku.player.entity;

import com.youku.upsplayer.module.Attachment;
import com.youku.upsplayer.module.ItemVideo;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.VideoInfo;

/**
 * Stand-in for the player SDK's play-info wrapper: the static getters read the video's details
 * from videoInfo. There is no advert service, so there is no advert path.
 */
public class VideoInfoUPS {
    public VideoInfo videoInfo;

    /** Whether the part named by key ("error", "vip", "stream") is there. */
    public static boolean isValid(VideoInfoUPS info, String key) {
        if (info == null || info.videoInfo == null) {
            return false;
        }
        switch (key) {
            case "error":
                return info.videoInfo.error != null;
            case "vip":
                return info.videoInfo.vip != null;
            case "stream":
                return info.videoInfo.stream != null && info.videoInfo.stream.length > 0;
            default:
                return false;
        }
    }

    public static String getVid(VideoInfoUPS info) {
        return info.videoInfo.vid;
    }

    public static String getPaid(VideoInfoUPS info) {
        return info.videoInfo.paid;
    }

    public static String getShowId(VideoInfoUPS info) {
        return info.videoInfo.showId;
    }

    public static String getCatecode(VideoInfoUPS info) {
        return info.videoInfo.catecode;
    }

    public static String getVideoTitle(VideoInfoUPS info) {
        return info.videoInfo.title;
    }

    public static String getUserId(VideoInfoUPS info) {
        return info.videoInfo.userId;
    }

    public static String getVideoImgHD(VideoInfoUPS info) {
        return info.videoInfo.imgHD;
    }

    public static String getVideoVthumburl(VideoInfoUPS info) {
        return info.videoInfo.vthumburl;
    }

    public static String getCategoryName(VideoInfoUPS info) {
        return info.videoInfo.categoryName;
    }

    public static int getPayType(VideoInfoUPS info) {
        return info.videoInfo.payType;
    }

    public static int getTryType(VideoInfoUPS info) {
        return info.videoInfo.tryType;
    }

    public static int getVip(VideoInfoUPS info) {
        return info.videoInfo.vipType;
    }

    /** The video's length in seconds. */
    public static int getVideoTotal(VideoInfoUPS info) {
        return info.videoInfo.total;
    }

    public static int getSkipHeaderTime(VideoInfoUPS info) {
        return info.videoInfo.skipHeaderTime;
    }

    public static int getSkipTailTime(VideoInfoUPS info) {
        return info.videoInfo.skipTailTime;
    }

    public static boolean isVR(VideoInfoUPS info) {
        return info.videoInfo.vr;
    }

    public static Attachment[] getAttachment(VideoInfoUPS info) {
        return info.videoInfo.attachment;
    }

    public static ItemVideo getNext_video(VideoInfoUPS info) {
        return info.videoInfo.nextVideo;
    }

    /** The stream's audio language, "default" when it names none. */
    public static String getStreamLanguage(Stream stream) {
        return stream.audio_lang == null ? "default" : stream.audio_lang;
    }

    public static String getAdvertPath(String kind, VideoInfoUPS info) {
        return null;
    }
}
