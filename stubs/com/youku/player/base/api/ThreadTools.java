package com.youku.player.base.api;

/**
 * Stand-in for the player SDK's thread helper: each task runs on a new named thread.
 */
public class ThreadTools {
    private static final ThreadTools INSTANCE = new ThreadTools();

    public static ThreadTools getInstance() {
        return INSTANCE;
    }

    public void startNormalThread(Runnable runnable, String name) {
        new Thread(runnable, name).start();
    }
}
