package com.youku.player.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.youku.player.widget.VideoView;

import java.io.IOException;

/**
 * Stand-in for the player SDK's decoder players (no decoder here): it renders nothing, keeps the
 * loaded address, state and position, and reports preparing, prepared, play, pause, seek and stop
 * to its listeners the way a player does, the prepare on the main looper.
 */
public abstract class BasePlayer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;

    /** The video's visible range. */
    public interface OnVideoRangeListener {
        void onRange(BasePlayer player, VideoView videoView, int width, int height);
    }

    /** Buffering progress. */
    public interface OnBufferedListener {
        void onBuffered(BasePlayer player, int bufferedState, int param, boolean isTs);

        void onBufferingSize(BasePlayer player, int size);
    }

    /** Stall reports. */
    public interface OnCatonAnalysisListener {
        void onReportCatonInfo(String json);
    }

    public interface OnCompletionListener {
        void onCompletion(BasePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(BasePlayer player, int errCode, int detailCode, int msgType);
    }

    public interface OnPreparedListener {
        void onPrepared(BasePlayer player);
    }

    public interface OnRenderVideoFrameLisener {
        void onRenderVideoFrame(Bitmap bitmap, Rect rect);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(BasePlayer player);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(BasePlayer player, int width, int height);
    }

    public interface OnStateChangedListener {
        void onStateChanged(BasePlayer player, int playState);
    }

    public interface OnVideoViewBuildListener {
        void onBuild(VideoView videoView);
    }

    public interface OnDecodeTypeChangeListener {
        void onDecodeTypeChange(int decodeType);
    }

    public interface OnUpdataPositionListener {
        void onUpdataPosition(int position);
    }

    public interface OnSegmentsChangeInfoListener {
        void onUpdateSegmentInfo(int segmentInfoType, String slicePath, String domainKey,
                String updateDomain);

        void onSegChanged(int index, int count);
    }

    public interface OnSwitchDefitionListener {
        void switchDefition(boolean isSucc, int definition);
    }

    public interface OnPlayMidAdvertListener {
        void onPlayAdvert(int playState, int time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private boolean autoPlay;
    private String path;
    private int position;
    private int totalLength;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnStateChangedListener stateChangedListener;
    private OnUpdataPositionListener positionListener;
    private OnSwitchDefitionListener switchDefinitionListener;

    /** Loads path and prepares it on the main looper; an auto-play player then starts. */
    public void play(String path, int startMs, int videoType, boolean isTs, int decodeType,
            Object extra) throws IOException {
        if (path == null) {
            throw new IOException("no path");
        }
        this.path = path;
        position = startMs;
        setState(STATE_PREPARING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_PREPARING) {
                    return;
                }
                setState(STATE_PREPARED);
                if (preparedListener != null) {
                    preparedListener.onPrepared(BasePlayer.this);
                }
                if (autoPlay) {
                    start();
                }
            }
        });
    }

    public void start() {
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYING) {
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSED);
        }
    }

    public void stop() {
        if (state != STATE_IDLE && state != STATE_STOPPED) {
            setState(STATE_STOPPED);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        path = null;
        state = STATE_STOPPED;
    }

    /** Moves to ms (within the length when it is known) and reports the seek done. */
    public void seekTo(int ms) {
        position = Math.max(0, totalLength > 0 ? Math.min(ms, totalLength) : ms);
        if (positionListener != null) {
            positionListener.onUpdataPosition(position);
        }
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
        if (totalLength > 0 && position == totalLength && completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /** Loads another definition's address at the same position. */
    public void switchDefintionVideo(String path) {
        this.path = path;
        if (switchDefinitionListener != null) {
            switchDefinitionListener.switchDefition(path != null, 0);
        }
    }

    private void setState(int newState) {
        state = newState;
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged(this, newState);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return state == STATE_PREPARED;
    }

    public boolean isStopped() {
        return state == STATE_IDLE || state == STATE_STOPPED;
    }

    public int getPlayState() {
        return state;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getCurrentPosition() {
        return position;
    }

    /** The length handed in with setVideoTotalLength. */
    public int getDuration() {
        return totalLength;
    }

    public int getSecondProgress() {
        return position;
    }

    public int getVideoDuration() {
        return totalLength;
    }

    public void setVideoTotalLength(int length) {
        totalLength = length;
    }

    public void setMode(int mode) {
    }

    public void setPlayVideoType(int type) {
    }

    public void setVideoIsVr(boolean vr) {
    }

    public void setOnScreenKeep(boolean keep) {
    }

    public void setVolume(Float left, Float right) {
    }

    public boolean isVrReseted() {
        return true;
    }

    public void driftVrVideoOrientation(int orientation, float drift) {
    }

    public void driftVrVideoOrientationByDegree(int orientation, float degree) {
    }

    public void resetVrVideoPositioin() {
    }

    public void setVrVideoDrift(float drift) {
    }

    public void setOnVideoRangeListener(OnVideoRangeListener listener) {
    }

    public void setOnBufferedListener(OnBufferedListener listener) {
    }

    public void setOnCatonAnalysisListener(OnCatonAnalysisListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnRenderVideoFrameLisener(OnRenderVideoFrameLisener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateChangedListener = listener;
    }

    public void setOnVideoViewBuildListener(OnVideoViewBuildListener listener) {
    }

    public void setOnDecodeTypeChangeListener(OnDecodeTypeChangeListener listener) {
    }

    public void setOnUpdataPositionListener(OnUpdataPositionListener listener) {
        positionListener = listener;
    }

    public void setOnSegmentsChangeInfoListener(OnSegmentsChangeInfoListener listener) {
    }

    public void setOnSwitchDefitionListener(OnSwitchDefitionListener listener) {
        switchDefinitionListener = listener;
    }

    public void setOnPlayMidAdvertListener(OnPlayMidAdvertListener listener) {
    }
}
