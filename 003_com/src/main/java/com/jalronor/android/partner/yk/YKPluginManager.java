/*
 * Downloads a zipped dex plugin, keeps it in a plugin directory tied to a stored version, loads it
 * with a DexClassLoader and forwards playback commands to it by reflection. init checks the
 * version and downloads on a background thread, then moves to the UI thread to load the class and
 * create its instance. A play call that arrives while init is still running is parked in
 * pendingPlayUrl and replayed once loading ends, unless pause or stop cleared the request first.
 */
package com.jalronor.android.partner.yk;

import android.content.Context;
import android.os.Build;

import com.belnovio.android.resource.IResourceInfo;
import com.belnovio.android.resource.LibUrlResInfo;
import com.belnovio.android.resource.ResourceDownloader;
import com.belnovio.android.util.PreferenceHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

public final class YKPluginManager {

	private String pluginUrl = null;
	/**
	 * Loaded plugin class and its instance are set together on a successful load and both reset to
	 * null if any loading step throws, so play, pause and stop test them as a pair.
	 */
	private Class pluginClass = null;
	private Object pluginInstance = null;
	/**
	 * True from the moment init accepts a URL until the UI-thread load step finishes, whether or
	 * not the load worked; it blocks a second init and makes play defer.
	 */
	private boolean initializing = false;
	private boolean playRequested = false;
	private String pendingPlayUrl = null;

	private static YKPluginManager instance = new YKPluginManager();

	public static YKPluginManager getInstance() {
		return instance;
	}

	public final void init(String yktszUrl) {
		Utility.LogD("YK", "YKPluginManager init");
		// Ignores the call while a load is running, once an instance exists, or for an empty URL,
		// so a download runs at most once per load.
		if (initializing || pluginInstance != null || Utility.stringIsEmpty(yktszUrl)) {
			return;
		} else {
			this.pluginUrl = yktszUrl;
			initializing = true;
			Utility.runInBackground(new Runnable() {
				@Override
				public final void run() {
					Utility.LogD("YK", "YKPluginManager downloadPlugin");
					if (!Utility.stringIsEmpty(pluginUrl)) {
						IResourceInfo resInfo = new LibUrlResInfo(pluginUrl);
						long version = resInfo.getVersion();
						long curVersion = Utility.parseLong(PreferenceHelper.getString(Utility.getContext(), "app", "key_yk_dex_version"));
						File file = findDexFile();
						// Downloads when no dex is installed or the stored version is older than
						// the one reported for the URL; e.g. stored 3 and remote 4 downloads,
						// while stored 4 and remote 4 reuses the installed file.
						if (file == null || curVersion < version) {
							File ykPlugin = new File(Utility.combinePath(AppConfig.getTempPath(), "yk.zip"));
							ResourceDownloader downloader = new ResourceDownloader(new File(AppConfig.getTempPath()));
							int result = downloader.downloadSync(ykPlugin, resInfo);
							if (result == 0) {
								File stageDir = new File(Utility.combinePath(AppConfig.getTempPath(), "yk_stage"));
								Utility.deleteFile(stageDir, true);
								stageDir.mkdirs();
								// Extracts into a scratch directory first, and only when that
								// succeeds removes the installed plugin and extracts again into
								// the real directory, so an archive that fails to unzip leaves the
								// current plugin in place.
								if (Utility.unZipFile(ykPlugin.getAbsolutePath(), stageDir.getAbsolutePath())) {
									Utility.deleteFile(new File(getPluginDir()), true);
									if (Utility.unZipFile(ykPlugin.getAbsolutePath(), getPluginDir())) {
										// The version is recorded only after the final extraction
										// succeeds, so a failed extraction makes the next init
										// download again.
										PreferenceHelper.setString(Utility.getContext(), "app", "key_yk_dex_version", String.valueOf(version));
									}
								}
								Utility.deleteFile(stageDir, true);
							}
							Utility.deleteFile(ykPlugin);
						}
					}
					// Loading runs even when nothing was downloaded, so an already installed dex
					// is still picked up.
					Utility.runInUIThread(new Runnable(){

						@Override
						public void run() {
							Utility.LogD("YK", "YKPluginManager loadPlugin");
							if (pluginInstance == null && pluginClass == null) {
								try {
									File dexFile = findDexFile();
									if (dexFile != null) {
										File dexOutputDir = new File(Utility.combinePath(Utility.getContext().getCacheDir().getAbsolutePath(), "dex/" + String.valueOf(System.currentTimeMillis())));
										if (!dexOutputDir.exists()) {
											dexOutputDir.mkdirs();
										}
										DexClassLoader loader = null;
										// ApplicationInfo.nativeLibraryDir exists only from API
										// level 9, so older devices pass null as the native
										// library path.
										if (Build.VERSION.SDK_INT >= 9) {
											loader = new DexClassLoader(dexFile.getAbsolutePath(), dexOutputDir.getAbsolutePath(), Utility.getContext().getApplicationInfo().nativeLibraryDir, ClassLoader.getSystemClassLoader());
										} else {
											loader = new DexClassLoader(dexFile.getAbsolutePath(), dexOutputDir.getAbsolutePath(), null, ClassLoader.getSystemClassLoader());
										}
										pluginClass = loader.loadClass("com.jalronor.plugins.YoukuSDKPlugin");
										Method m = pluginClass.getDeclaredMethod("getInstance", Context.class);
										pluginInstance = m.invoke(null, Utility.getContext());
									}
								} catch (Throwable e) {
									pluginClass = null;
									pluginInstance = null;
									e.printStackTrace();
								}
							}
							// Cleared only after the load attempt, so a play issued meanwhile is
							// deferred rather than sent to a missing instance.
							initializing = false;
							// Replays the last URL given to play during loading, provided pause or
							// stop did not clear the request and an instance was created.
							if (playRequested && !Utility.stringIsEmpty(pendingPlayUrl) && pluginInstance != null) {
								play(pendingPlayUrl);
							}
						}
					});
				}
			});
		}
	}

	private static String getPluginDir() {
		String path = Utility.combinePath(AppConfig.getPluginPath(), "yk");
		File fileDir = new File(path);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return path;
	}
	
	/**
	 * Returns the first entry ending in .dex in the order listFiles gives, or null when the
	 * directory is empty or cannot be listed; getPluginDir creates the directory if needed.
	 */
	private static File findDexFile() {
		File pluginFileDir = new File(getPluginDir());
		File[] files = pluginFileDir.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.getName().endsWith(".dex")) {
					return f;
				}
			}
		}
		return null;
	}

	public final void play(String url) {
		Utility.LogD("YK", "YKPluginManager play");
		// The URL is stored even when sent at once, so a deferred replay always uses the latest
		// one.
		pendingPlayUrl = url;
		if (initializing) {
			playRequested = true;
			return;
		} else {
			playRequested = false;
			try {
				if (pluginInstance != null && pluginClass != null) {
					if (!Utility.stringIsEmpty(url)) {
						Method m = pluginClass.getDeclaredMethod("start", String.class);
						m.invoke(pluginInstance, url);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public final void pause() {
		Utility.LogD("YK", "YKPluginManager pause");
		// Clearing the flag cancels a play that is waiting for init to finish; stop does the same.
		playRequested = false;
		try {
			if (pluginInstance != null && pluginClass != null) {
				Method m = pluginClass.getDeclaredMethod("pause");
				m.invoke(pluginInstance);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public final void stop() {
		Utility.LogD("YK", "YKPluginManager stop");
		playRequested = false;
		try {
			if (pluginInstance != null && pluginClass != null) {
				Method m = pluginClass.getDeclaredMethod("stop");
				m.invoke(pluginInstance);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
