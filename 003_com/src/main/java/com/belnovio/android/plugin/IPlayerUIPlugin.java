package com.belnovio.android.plugin;

/**
 * The player screen's UI plugin; onPlayerEnd returns true when it takes over the end of playback.
 */
public interface IPlayerUIPlugin {
	boolean onPlayerEnd();
}
