package com.youku.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.widget.YoukuScreenView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the player SDK's player front (no video server or decoder here): it renders
 * nothing; it keeps the loaded item, the state, the position and the definition, and reports
 * preparing, prepared, play, pause, seek, definition and stop to its monitor the way the SDK does,
 * the prepare on the main looper. It plays no adverts.
 */
public class YoukuVideoPlayer {
    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private static final int STOPPED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerMonitor monitor;
    private PlayItemBuilder item;
    private int state = IDLE;
    private int position;
    private int definition = 3;

    public static void initialization(Context context, PlayDataParams params, boolean option2,
            boolean option3, boolean option4, boolean option1) {
        AppContext.init(params);
    }

    public static void uninitialization() {
    }

    public YoukuVideoPlayer(Context context) {
    }

    public void setScreenView(YoukuScreenView screenView) {
    }

    /** 100 fills the screen, -1 keeps the video's shape. */
    public void setPlayerScreenPercent(int percent) {
    }

    public void setPlayerMonitor(PlayerMonitor monitor) {
        this.monitor = monitor;
    }

    public void setPreferDefinition(int definition) {
        this.definition = definition;
    }

    /** Loads item; it plays from its start position on the next play(). */
    public void setDataSource(PlayItemBuilder item) {
        this.item = item;
        position = item.getStartPosition() * 1000;
        state = IDLE;
    }

    /** Prepares the loaded item, or resumes it when it is paused. */
    public void play() {
        if (item == null || monitor == null) {
            return;
        }
        if (state == IDLE || state == STOPPED) {
            state = PREPARING;
            monitor.onPreparing();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != PREPARING || monitor == null) {
                        return;
                    }
                    state = PLAYING;
                    monitor.onLoadSuccess();
                    monitor.onPrepared();
                    monitor.onPlay();
                }
            });
        } else if (state == PAUSED) {
            state = PLAYING;
            monitor.onPlay();
        }
    }

    public void pause() {
        if (state == PLAYING) {
            state = PAUSED;
            monitor.onPause();
        }
    }

    public void stop() {
        if (state != IDLE && state != STOPPED) {
            state = STOPPED;
            monitor.onStop();
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        monitor = null;
        item = null;
    }

    public void seekTo(int ms) {
        if (item == null || monitor == null) {
            return;
        }
        position = Math.max(0, ms);
        monitor.onSeekComplete();
    }

    public int getCurrentPosition() {
        return position;
    }

    /** The length is unknown without the video server. */
    public int getDuration() {
        return 0;
    }

    public void changeDefinition(int definition) {
        this.definition = definition;
        if (monitor != null) {
            monitor.onDefinitionChanged(definition);
        }
    }

    /** Only the definition in use is known without the video server. */
    public List<Integer> getSupportDefinitions() {
        return Collections.singletonList(definition);
    }

    public int getCurrentDefinition() {
        return definition;
    }

    public void startSession(Activity activity) {
    }

    public void endSession(Activity activity) {
    }

    public boolean isTrueViewAdvert() {
        return false;
    }

    public boolean canCloseTrueViewAdvert() {
        return false;
    }

    public void closeTrueViewAdvert() {
    }
}
