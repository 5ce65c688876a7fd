package com.youku.player.manager;

/**
 * Stand-in for the player SDK's play kinds: the whole video, a trial, or no trial allowed.
 */
public enum VideoPlayType {
    VIDEO_NORMAL, VIDEO_TRY, VIDEO_CANNOT_TRY
}
