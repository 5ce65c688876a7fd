package com.belnovio.android.plugin;

import java.util.Map;

/**
 * The data plugin (DataPlugin.jar): answers data queries by type and runs named methods.
 */
public interface IDataPlugin {
	Object getData(int type, Map<String, Object> params);

	Object callMethod(String methodName, Object[] params);

	Object callMethodWithMap(String methodName, Map<String, Object> params);

	boolean hasMethod(String methodName);
}
