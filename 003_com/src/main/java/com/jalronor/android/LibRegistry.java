package com.jalronor.android;

/**
 * Bookkeeping for the native libraries that can be downloaded: the config key of a library's
 * installed version, and the version built into the app.
 */
public final class LibRegistry {
	private static final int BASE_VERSION = 1;

	private LibRegistry() {
	}

	public static String getVersionConfigKey(String lib) {
		return "lib_version_" + lib;
	}

	public static int getBaseVersion() {
		return BASE_VERSION;
	}
}
