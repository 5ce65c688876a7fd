package com.jalronor.android;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

/**
 * Who the client is, for upload URLs: its id and the app's version name.
 */
public final class AppInfo {
	private AppInfo() {
	}

	public static String getClientId() {
		return AppConfig.getMyUUID();
	}

	public static String getVersionName() {
		return Utility.getVersionName();
	}
}
