package com.jalronor.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.AppItem;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Opens an installed app (with the item's launch extras), or downloads its package and hands it
 * to the system installer. Installs that can't run now (no network, a failed download) wait in a
 * queue that installPending retries.
 */
public final class AppInstaller {
	private static final List<AppItem> pending = new ArrayList<AppItem>();

	private AppInstaller() {
	}

	/** Starts the app; false when it isn't installed. */
	public static boolean openApp(Context context, AppItem app) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
		if (intent == null) return false;
		JSONObject extras = JsonUtil.getJsonObject(app.extras);
		if (extras != null) {
			for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
				String key = keys.next();
				intent.putExtra(key, extras.optString(key));
			}
		}
		DimenUtil.startActivity(context, intent);
		return true;
	}

	public static void openOrInstall(Context context, AppItem app) {
		if (!Utility.isAppInstalled(app.packageName) || !openApp(context, app)) {
			install(app, true, true, null);
		}
	}

	/**
	 * Downloads the app's package in the background and starts the installer; without network,
	 * or when the download fails, the app waits in the queue.
	 */
	public static void install(final AppItem app, boolean showProgress, boolean prompt, Object callback) {
		if (app == null || Utility.stringIsEmpty(app.downloadUrl)) return;
		if (!Utility.checkRealNetwork()) {
			enqueue(app);
			return;
		}
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				String path = Utility.combinePath(AppConfig.getTempPath(), app.packageName + ".apk");
				if (HttpRequest.downloadFile(app.downloadUrl, path)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					DimenUtil.startActivity(Utility.getContext(), intent);
				} else {
					enqueue(app);
				}
			}
		});
	}

	private static void enqueue(AppItem app) {
		synchronized (pending) {
			pending.add(app);
		}
	}

	/** Apps pushed to the device: installed in the background, one after another. */
	public static void pushApps(ArrayList<AppItem> apps) {
		for (AppItem app : apps) {
			if (!Utility.isAppInstalled(app.packageName)) enqueue(app);
		}
		installPending();
	}

	/** Retries the queued installs while the network is up. */
	public static void installPending() {
		if (!Utility.checkRealNetwork()) return;
		List<AppItem> apps;
		synchronized (pending) {
			apps = new ArrayList<AppItem>(pending);
			pending.clear();
		}
		for (AppItem app : apps) {
			install(app, false, true, null);
		}
	}
}
