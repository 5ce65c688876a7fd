package com.belnovio.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.UUID;

/**
 * The base library's settings: a persistent key/value config (SharedPreferences "config"), the
 * app's identity arguments and its folders. The app's AppConfig extends it.
 */
public class BaseSetting {

	private static SharedPreferences getPreferences() {
		return Utility.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static String getConfig(String key, String def) {
		return getPreferences().getString(key, def);
	}

	public static int getConfigInt(String key, int def) {
		return Utility.parseInt(getPreferences().getString(key, null), def);
	}

	public static void setConfig(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	/**
	 * Made once and kept in the config.
	 */
	public static synchronized String getMyUUID() {
		String uuid = getConfig("config_uuid", null);
		if (Utility.stringIsEmpty(uuid)) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			setConfig("config_uuid", uuid);
		}
		return uuid;
	}

	public static String getDeviceID() {
		return Utility.getAndroidId();
	}

	/**
	 * Empty until the user signs in and the app stores "config_userid".
	 */
	public static String getUserID() {
		return getConfig("config_userid", "");
	}

	public static String getAppArg() {
		return Utility.getAppType() != null ? Utility.getAppType().name().toLowerCase() : "";
	}

	/**
	 * The query string that identifies this install on the app's own servers and trackers.
	 */
	public static String getArguments() {
		return String.format("uuid=%s&deviceid=%s&userid=%s&app=%s&ver=%d", Utility.encode(getMyUUID()),
				Utility.encode(getDeviceID()), Utility.encode(getUserID()), Utility.encode(getAppArg()), Utility.getVersionCode());
	}

	public static String getCachePath() {
		return getFolder(Utility.getContext().getCacheDir(), "data");
	}

	public static String getAdResFolder() {
		return getFolder(Utility.getContext().getFilesDir(), "ad/res");
	}

	public static String getAdLogFolder() {
		return getFolder(Utility.getContext().getFilesDir(), "ad/log");
	}

	private static String getFolder(File parent, String name) {
		File folder = new File(parent, name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
}
