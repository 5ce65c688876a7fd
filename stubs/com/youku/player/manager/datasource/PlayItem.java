package com.youku.player.manager.datasource;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfoUPS;

/**
 * Stand-in for the player SDK's item of a data source: what to play and its play info.
 */
public class PlayItem {
    public boolean isChangeLanguage;
    private final PlayItemBuilder builder;
    private final VideoInfoUPS videoInfo;

    public PlayItem(PlayItemBuilder builder, VideoInfoUPS videoInfo) {
        this.builder = builder;
        this.videoInfo = videoInfo;
    }

    public PlayItemBuilder toBuilder() {
        return builder;
    }

    public boolean isChangeLanguage() {
        return isChangeLanguage;
    }

    public void setChangeLanguage(boolean change) {
        isChangeLanguage = change;
    }

    public VideoInfoUPS getVideoInfo() {
        return videoInfo;
    }
}
