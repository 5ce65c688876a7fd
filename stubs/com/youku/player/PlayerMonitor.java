package com.youku.player;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AdvertShow;
import com.youku.player.manager.AdvertType;
import com.youku.player.manager.VideoPlayType;

import java.util.HashMap;

/**
 * Stand-in for the player SDK's event callback of YoukuVideoPlayer.
 */
public interface PlayerMonitor {
    void onAdvertPlay(AdvertType type, AdvertShow show);

    void onBuffering(int state, boolean isTs, int progress);

    void onBufferingSize(int size);

    void onComplete();

    void onDecodeChanged(boolean isHardDecode, int reason, int cause);

    void onDefinitionChanged(int definition);

    void onDismissPauseAdvert();

    void onError(PlayerError error, PlayerErrorInfo info, Object extra);

    void onLanguageChanged(int language);

    void onLoadFail(LoadFailure failure, HashMap<String, Object> details);

    void onLoadSuccess();

    void onMidAdvertWillPlay();

    void onPause();

    void onPlay();

    void onPlayItemChanged(PlayItemBuilder item, int index);

    void onPlayOver(PlayItemBuilder item);

    void onPrepared();

    void onPreparing();

    void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext);

    void onProgressUpdated(int position, int secondProgress, int duration);

    void onSeekComplete();

    void onShowPauseAdvert();

    void onSkipHeader(int position);

    void onSkipTail(int position);

    void onStartLoading();

    void onStop();

    void onVideoClick();

    void onVideoType(VideoPlayType type);
}
