package com.jalronor.android;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import java.io.File;

/**
 * The unpacked index (UI) resources: their folder, their version (the "version" file in it) and
 * deleting them.
 */
public final class IndexResource {
	private IndexResource() {
	}

	public static String getResourceFolder() {
		return Utility.combinePath(AppConfig.getResPath(), "index");
	}

	/** The version of the unpacked resources, or "" when there are none. */
	public static String getVersion() {
		String version = Utility.readFile(Utility.combinePath(getResourceFolder(), "version"));
		return version == null ? "" : version.trim();
	}

	public static void clear() {
		Utility.deleteFile(new File(getResourceFolder()), true);
	}
}
