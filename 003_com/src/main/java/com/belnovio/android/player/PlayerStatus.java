package com.belnovio.android.player;

/**
 * The play state that the player controls show.
 */
public enum PlayerStatus {
	Playing,
	Paused
}
