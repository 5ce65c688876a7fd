package com.youku.player;

/**
 * Stand-in for the player SDK's reasons why a video's play info did not load.
 */
public enum LoadFailure {
    LOAD_FAILURE_NETWORK
}
