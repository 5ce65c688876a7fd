package com.youku.player.manager;

import com.youku.player.base.task.TaskStatusListener;

/**
 * Stand-in for the player SDK's subtitle downloader (no subtitle server is reached): a download
 * is never started, so it never reports done.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void startDownload(String url, TaskStatusListener listener) {
    }

    public String getSaveDir() {
        return null;
    }

    public String getSaveName() {
        return null;
    }

    public void deleteSavedFile() {
    }
}
