package com.youku.player.manager;

/**
 * Stand-in for the player SDK's kinds of advert: before, in the middle of, after and over a
 * paused video.
 */
public enum AdvertType {
    ADVERT_PRE, ADVERT_MID, ADVERT_BACK, ADVERT_PAUSE
}
