package com.youku.player.manager;

/**
 * Stand-in for the player SDK's advert show states.
 */
public enum AdvertShow {
    AD_SHOW_START, AD_SHOW_COMPLETE
}
