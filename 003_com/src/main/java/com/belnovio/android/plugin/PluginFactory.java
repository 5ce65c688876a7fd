package com.belnovio.android.plugin;

/**
 * The app's plugins by name ("dataplugin", "uiplugin", "video_parser", "P2P_Player") and the Lua
 * parser package; each is loaded when the factory is first used.
 */
public class PluginFactory {
	private static PluginFactory instance;

	private final PluginManager dataPluginManager = new PluginManager("DataPlugin.jar", "com.belnovio.android.plugin.DataPlugin");
	private final UIPluginManager uiPluginManager = new UIPluginManager();
	private final VideoParserPluginManager parserPluginManager = new VideoParserPluginManager();
	private final P2PPlayerPluginManager p2pPluginManager = new P2PPlayerPluginManager();
	private final PluginManager luaPkgManager = new PluginManager("LuaVideoParser.pkg", null);

	private PluginFactory() {
		dataPluginManager.reload();
		uiPluginManager.reload();
		parserPluginManager.reload();
		p2pPluginManager.reload();
	}

	public static synchronized PluginFactory single() {
		if (instance == null)
			instance = new PluginFactory();
		return instance;
	}

	/**
	 * The plugin of that name, null for a name that is none of them.
	 */
	public IPlugin create(String name) {
		if ("dataplugin".equals(name))
			return dataPluginManager;
		if ("uiplugin".equals(name))
			return uiPluginManager;
		if ("video_parser".equals(name))
			return parserPluginManager;
		if ("P2P_Player".equals(name))
			return p2pPluginManager;
		return null;
	}

	public boolean hasPlugin(String name) {
		IPlugin plugin = create(name);
		return plugin != null && plugin.isLoaded();
	}

	/**
	 * Null when no data plugin is loaded.
	 */
	public IDataPlugin getDataPlugin() {
		return dataPluginManager.plugin instanceof IDataPlugin ? (IDataPlugin) dataPluginManager.plugin : null;
	}

	public BaseUIPlugin getBaseUIPlugin(UIPluginManager.UIPluginType type) {
		return uiPluginManager.getPlugin(type);
	}

	public IPlayerUIPlugin getPlayerUIPlugin() {
		return uiPluginManager.plugin instanceof IPlayerUIPlugin ? (IPlayerUIPlugin) uiPluginManager.plugin : null;
	}

	public VideoParserPluginManager getParserPlugin() {
		return parserPluginManager;
	}

	public P2PPlayerPluginManager getP2PPlugin() {
		return p2pPluginManager;
	}

	public IPlugin getDataPluginManager() {
		return dataPluginManager;
	}

	public IPlugin getLuaPkgManager() {
		return luaPkgManager;
	}

	public UIPluginManager getUIPluginManager() {
		return uiPluginManager;
	}

	/**
	 * Lets go of every loaded plugin, e.g. before their files are deleted.
	 */
	public void destroyAll() {
		dataPluginManager.destroy();
		uiPluginManager.destroy();
		parserPluginManager.destroy();
		p2pPluginManager.destroy();
	}
}
