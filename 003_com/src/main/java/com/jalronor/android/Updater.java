package com.jalronor.android;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.JsonParser;
import com.jalronor.android.config.AppConfig;

import org.json.JSONObject;

/**
 * The background version check: reads the settings' "upgrade" object, saves it as
 * config_upgrade_json and lets UpgradeManager offer it.
 */
public final class Updater {
	private Updater() {
	}

	public static void check(final UpgradeChecker.Callback callback) {
		ApiClient.requestString(AppConfig.getSettingUrl(AppConfig.getConfigInt("setting_version", 0)), new AsyncRequest() {
			@Override
			public void RequestComplete(Object state, Object result) {
				boolean hasUpdate = false;
				Object json = result instanceof String ? JsonParser.parseJSONObject((String) result) : null;
				if (json instanceof JSONObject && ((JSONObject) json).has("upgrade")) {
					JSONObject upgrade = ((JSONObject) json).optJSONObject("upgrade");
					if (upgrade != null) {
						AppConfig.setConfig("config_upgrade_json", upgrade.toString());
						hasUpdate = UpgradeManager.checkUpgrade(upgrade, false);
					}
				}
				if (callback != null) callback.onResult(hasUpdate);
			}

			@Override
			public void RequestError(Object state, int errorCode, String message) {
				if (callback != null) callback.onResult(false);
			}
		}, 5002);
	}
}
