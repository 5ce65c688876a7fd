package com.jalronor.android;

import com.jalronor.android.sync.UserDataSync;

import java.util.Map;

/**
 * The server's "sync your data" command (push op 5): while signed in, uploads the local
 * favourites and history when "action" is "upload", otherwise downloads the server's copy.
 */
public final class DataSync {
	private DataSync() {
	}

	public static void sync(Map<String, Object> data) {
		if (!WxAuthManager.isLoggedIn()) return;
		if ("upload".equals(data.get("action"))) {
			UserDataSync.uploadAll();
		} else {
			UserDataSync.downloadAll(null);
		}
	}
}
