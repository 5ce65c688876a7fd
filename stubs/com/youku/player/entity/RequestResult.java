package com.youku.player.entity;

/**
 * Stand-in for the player SDK's server answer: no server is reached, so it never succeeds.
 */
public class RequestResult {
    public boolean isSuccess() {
        return false;
    }

    public Object getResult(Class<?> type) {
        return null;
    }
}
