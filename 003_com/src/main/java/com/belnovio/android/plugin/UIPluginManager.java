package com.belnovio.android.plugin;

/**
 * The UI plugin (UIPlugin.jar), whose entry is the plugin of the player screen.
 */
public class UIPluginManager extends PluginManager {
	public enum UIPluginType {
		Player
	}

	UIPluginManager() {
		super("UIPlugin.jar", "com.belnovio.android.plugin.UIPlugin");
	}

	BaseUIPlugin getPlugin(UIPluginType type) {
		return type == UIPluginType.Player && plugin instanceof BaseUIPlugin ? (BaseUIPlugin) plugin : null;
	}
}
