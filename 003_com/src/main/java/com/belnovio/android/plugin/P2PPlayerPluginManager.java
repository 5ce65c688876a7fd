package com.belnovio.android.plugin;

/**
 * The P2P player plugin (MoliTVP2PPlayer.jar).
 */
public class P2PPlayerPluginManager extends PluginManager {
	P2PPlayerPluginManager() {
		super("MoliTVP2PPlayer.jar", "com.belnovio.android.plugin.MoliTVP2PPlayer");
	}

	public IP2PPlayer getP2PPlayer() {
		return plugin instanceof IP2PPlayer ? (IP2PPlayer) plugin : null;
	}
}
