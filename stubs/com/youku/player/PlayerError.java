package com.youku.player;

/**
 * Stand-in for the player SDK's player errors.
 */
public enum PlayerError {
    PLAYER_ERROR_UNKNOWN
}
