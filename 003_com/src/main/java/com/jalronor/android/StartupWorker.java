package com.jalronor.android;

import com.belnovio.android.ad.action.AdScene;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ad.AdCache;
import com.jalronor.android.config.AppConfig;

/**
 * The one-off start-up work, run in the background once the app is prepared: fresh settings
 * first (they carry the plugin versions and ad intervals), then the start-up ad for the next
 * launch.
 */
public final class StartupWorker {
	private StartupWorker() {
	}

	public static void prepare() {
		if (Utility.checkRealNetwork()) {
			AppConfig.refreshSettings(false);
		}
	}

	public static void start() {
		if (Utility.checkRealNetwork()) {
			AdCache.requestAd(AdScene.Startup);
		}
	}
}
