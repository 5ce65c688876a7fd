package com.belnovio.android.plugin;

/**
 * The entry of the P2P player plugin (MoliTVP2PPlayer.jar).
 */
public interface IP2PPlayer {
	int getVersion();
}
