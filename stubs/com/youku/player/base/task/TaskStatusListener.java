package com.youku.player.base.task;

/**
 * Stand-in for the player SDK's download task callback (state 0 = done).
 */
public interface TaskStatusListener {
    void onTaskStatus(int state);
}
