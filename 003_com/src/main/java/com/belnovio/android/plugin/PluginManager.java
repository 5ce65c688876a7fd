package com.belnovio.android.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * One downloadable plugin: its file under the app data folder, the version installed (kept in the
 * "plugin" preferences under the file name) and the object made from its entry class. The entry
 * class comes from the downloaded file, or, with no file, from the app itself when it is built in
 * (as the video parser is).
 */
public class PluginManager implements IPlugin {
	private final String fileName;
	private final String entryClass;
	protected Object plugin;

	PluginManager(String fileName, String entryClass) {
		this.fileName = fileName;
		this.entryClass = entryClass;
	}

	private File getFile() {
		return new File(Utility.combinePath(AppConfig.getAppDataPath(), fileName));
	}

	private static SharedPreferences getPreferences() {
		return Utility.getContext().getSharedPreferences("plugin", Context.MODE_PRIVATE);
	}

	@Override
	public boolean isLoaded() {
		return plugin != null;
	}

	@Override
	public void reload() {
		plugin = null;
		if (entryClass == null)
			return;
		try {
			ClassLoader loader = PluginManager.class.getClassLoader();
			File file = getFile();
			if (file.exists()) {
				loader = new DexClassLoader(file.getAbsolutePath(), PluginHelper.getOutputFolder(Utility.getContext()).getAbsolutePath(), null, loader);
			}
			plugin = loader.loadClass(entryClass).newInstance();
		} catch (Throwable e) {
			Utility.LogE("PluginManager", fileName + " not loaded: " + e);
		}
	}

	@Override
	public boolean sync(long version, String url) {
		File file = getFile();
		if (version <= getCurrentVersion() && file.exists())
			return true;
		File tmp = new File(file.getPath() + ".tmp");
		if (!HttpRequest.downloadFile(url, tmp.getPath()) || !tmp.renameTo(file))
			return false;
		getPreferences().edit().putLong(fileName, version).commit();
		reload();
		return true;
	}

	@Override
	public long getCurrentVersion() {
		return getPreferences().getLong(fileName, 0);
	}

	void destroy() {
		plugin = null;
	}
}
