package com.jalronor.android;

import com.belnovio.android.plugin.IPlugin;
import com.belnovio.android.plugin.PluginFactory;

/**
 * The start-up work deferred until the home screen is ready: loads the installed plugins and
 * sends the push alias.
 */
public final class AppInitializer {
	private static final String[] PLUGINS = {"dataplugin", "uiplugin", "video_parser", "P2P_Player"};

	private AppInitializer() {
	}

	public static void initLater() {
		for (String name : PLUGINS) {
			IPlugin plugin = PluginFactory.single().create(name);
			if (plugin != null && !plugin.isLoaded()) {
				plugin.reload();
			}
		}
		PushHelper.getInstance().addAlias();
	}
}
