/*
 * Fans player events out to registered listeners through one process-wide instance. getInstance
 * creates that instance lazily. Callers join with the add methods and leave with remove or
 * clearListeners. Whatever raises an event calls the matching PlayEvent.PlayEventListener or
 * FrameEvent.Listener method on the dispatcher, which passes it with the same arguments to each
 * listener of that kind, in the order they were added. The two listener lists are the only shared
 * state, and every method prints its exceptions and does not pass them on to the caller.
 */
package com.youku.player.manager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.youku.player.player.BasePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Because the dispatcher implements both listener interfaces, it can be passed anywhere one such
 * listener is expected, and each callback it receives reaches every registered listener.
 */
public class PlayEventDispatcher implements PlayEvent.PlayEventListener,
        FrameEvent.Listener {

    /**
     * Volatile, so a thread that sees a non-null reference in getInstance also sees the lists the
     * constructor assigned.
     */
    private static volatile PlayEventDispatcher instance;
    private List<PlayEvent.PlayEventListener> playEventListeners;
    private List<FrameEvent.Listener> frameListeners;

    private PlayEventDispatcher() {
        try {
            // Thread-safe lists, so add, remove and clear calls made from different threads each
            // act on the list as a whole.
            playEventListeners = new CopyOnWriteArrayList<PlayEvent.PlayEventListener>();
            frameListeners = Collections.synchronizedList(new ArrayList<FrameEvent.Listener>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PlayEventDispatcher getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from building two dispatchers.
        if (instance == null) {
            synchronized (PlayEventDispatcher.class) {
                if (instance == null)
                    instance = new PlayEventDispatcher();
            }
        }
        return instance;
    }

    public void addPlayEventListener(PlayEvent.PlayEventListener playEventListener) {
        try {
            // Adding a listener that is already present, judged by equals, does nothing, so a
            // listener registered twice still gets each event once.
            if (!playEventListeners.contains(playEventListener))
                playEventListeners.add(playEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePlayEventListener(PlayEvent.PlayEventListener playEventListener) {
        try {
            playEventListeners.remove(playEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFrameListener(FrameEvent.Listener frameListener) {
        try {
            if (!frameListeners.contains(frameListener))
                frameListeners.add(frameListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFrameListener(FrameEvent.Listener frameListener) {
        try {
            frameListeners.remove(frameListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearListeners() {
        try {
            playEventListeners.clear();
            frameListeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap, Rect rect) {
        try {
            // The try wraps the whole loop, so if one listener throws, the listeners after it miss
            // this event and the exception is only printed.
            for (FrameEvent.Listener frameListener : frameListeners) {
                frameListener.onBitmapCaptured(bitmap, rect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerSizeChanged(BasePlayer player, int width, int height) {
        try {
            for (FrameEvent.Listener frameListener : frameListeners) {
                frameListener.onPlayerSizeChanged(player, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int per, int duration) {
        try {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener added or removed
            // while an event is being delivered takes effect from the next event on.
            for (PlayEvent.PlayEventListener playEventListener : playEventListeners) {
                playEventListener.onProgress(per, duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferUpdate(int afterPercent, int totalDuration, int currentPosition) {
        try {
            for (PlayEvent.PlayEventListener playEventListener : playEventListeners) {
                playEventListener.onBufferUpdate(afterPercent, totalDuration, currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(int state, boolean isPlaying, int codeMode) {
        try {
            for (PlayEvent.PlayEventListener playEventListener : playEventListeners) {
                playEventListener.onStateChanged(state, isPlaying,
                        codeMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(boolean isCache, int screenMode, int videoType) {
        try {
            for (PlayEvent.PlayEventListener playEventListener : playEventListeners) {
                playEventListener.onPrepared(isCache, screenMode,
                        videoType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int what) {
        try {
            for (PlayEvent.PlayEventListener playEventListener : playEventListeners) {
                playEventListener.onError(what);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
