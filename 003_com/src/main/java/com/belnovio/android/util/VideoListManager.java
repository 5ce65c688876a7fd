package com.belnovio.android.util;

/**
 * The scene-mode home's video list manager. The scenes load their lists themselves, so it keeps
 * no list here and refresh has nothing to reload.
 */
public final class VideoListManager {
    private static final VideoListManager instance = new VideoListManager();

    private VideoListManager() {
    }

    public static VideoListManager getInstance() {
        return instance;
    }

    public void refresh() {
    }
}
