package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.youku.player.entity.AdInfo;
import com.youku.player.manager.PlayEvent;
import com.youku.player.player.BasePlayer;

/**
 * Stand-in for the player SDK's screen: an empty black frame that takes the screen events; it
 * renders no video, subtitle or advert.
 */
public class YoukuScreenView extends FrameLayout implements PlayEvent.PlayStateListener {
    public YoukuScreenView(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
    }

    public void setUpdateSubtitleViewGone() {
    }

    public void updateSubtitle(String text) {
    }

    public void setPauseAdvertShow(boolean show, PauseAdvertView.Callback callback) {
    }

    public void showLoadingPageView(Bitmap bitmap, int visibility) {
    }

    @Override
    public void waterMarkEnable(boolean enable) {
    }

    @Override
    public void onPause(AdInfo info, Bitmap bitmap, PauseAdvertView.Callback callback) {
    }

    @Override
    public void onPlay(PauseAdvertView.Callback callback) {
    }

    @Override
    public void onScreenRange(BasePlayer player, VideoView videoView, int width, int height) {
    }

    @Override
    public void onBuild(VideoView videoView) {
    }
}
