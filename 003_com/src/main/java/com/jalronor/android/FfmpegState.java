package com.jalronor.android;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import java.io.File;

/**
 * The state of the ffmpeg libraries the players decode with: the built-in version, or a newer
 * downloaded one under the app's "libs" folder. No download runs in this build.
 */
public final class FfmpegState {
	private static final String LIB = "ffmpeg";

	private FfmpegState() {
	}

	public static boolean isDownloaded() {
		return Math.max(AppConfig.getConfigInt(LibRegistry.getVersionConfigKey(LIB), 0), LibRegistry.getBaseVersion()) > 0;
	}

	public static boolean isUnavailable() {
		return !isDownloaded();
	}

	public static boolean isNotDownloading() {
		return true;
	}

	/** Drops the downloaded libraries; the built-in ones are used again. */
	public static void resetLibs() {
		AppConfig.setConfig(LibRegistry.getVersionConfigKey(LIB), "0");
		Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "libs")), true);
	}
}
