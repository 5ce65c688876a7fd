package com.youku.player;

/**
 * Stand-in for the player SDK's player error details.
 */
public enum PlayerErrorInfo {
    PLAYER_ERROR_INFO_UNKNOWN
}
