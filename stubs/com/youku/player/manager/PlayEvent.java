package com.youku.player.manager;

import android.graphics.Bitmap;

import com.youku.player.entity.AdInfo;
import com.youku.player.player.BasePlayer;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoView;

/**
 * Stand-in for the player SDK's player listener types.
 */
public class PlayEvent {
    /** Play progress, buffering, state and error events. */
    public interface PlayEventListener {
        void onProgress(int msgId, int extra);

        void onBufferUpdate(int msgId, int detail, int extra);

        void onStateChanged(int state, boolean isPlaying, int codeMode);

        void onPrepared(boolean hardware, int reason, int cause);

        void onError(int what);
    }

    /** What the screen shows around the video. */
    public interface PlayStateListener {
        void waterMarkEnable(boolean enable);

        void onPause(AdInfo info, Bitmap bitmap, PauseAdvertView.Callback callback);

        void onPlay(PauseAdvertView.Callback callback);

        void onScreenRange(BasePlayer player, VideoView videoView, int width, int height);

        void onBuild(VideoView videoView);
    }

    /** A pad advert may be shown now. */
    public interface PadAdvertListener {
        void onPadAdvert();
    }
}
