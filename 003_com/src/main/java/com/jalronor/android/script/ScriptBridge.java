package com.jalronor.android.script;

import android.app.Activity;

import com.belnovio.android.plugin.DataPluginHelper;
import com.jalronor.android.context.AppContext;

import java.util.Map;

/**
 * Calls into the downloadable script plugin, through the data plugin's methods. Without a plugin
 * every call answers null, so a screen keeps its own key handling.
 */
public final class ScriptBridge {
	private static final ScriptBridge instance = new ScriptBridge();

	private ScriptBridge() {
	}

	public static ScriptBridge getInstance() {
		return instance;
	}

	public boolean isAppPrepared() {
		return AppContext.getInstance().isAppPrepared();
	}

	public Object callScript(Activity activity, String function, Object arg) {
		return DataPluginHelper.callMethod(function, new Object[]{activity, arg});
	}

	public Object callScriptWithParams(Activity activity, String function, String page, Map<String, Object> params) {
		return DataPluginHelper.callMethod(function, new Object[]{activity, page, params});
	}

	public Object callScriptWithArgs(Activity activity, String function, String page, String[] names, Object[] values) {
		return DataPluginHelper.callMethod(function, new Object[]{activity, page, names, values});
	}
}
