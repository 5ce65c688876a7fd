package com.belnovio.android.plugin;

/**
 * A downloadable plugin: loaded or not, reloadable, synced to a version from a download url.
 */
public interface IPlugin {
	boolean isLoaded();

	void reload();

	/**
	 * Downloads the plugin when the version is newer than the installed one; false when that fails.
	 */
	boolean sync(long version, String url);

	long getCurrentVersion();
}
