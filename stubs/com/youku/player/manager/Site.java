package com.youku.player.manager;

/**
 * Stand-in for the player SDK's video sites.
 */
public enum Site {
    YOUKU
}
