/*
 * Logging wrappers under the tag "APPUUID". logDebugIfEnabled writes only while Config.debug is
 * true, and logError(msg) passes a null Throwable.
 */
package com.c.a.a.util;

import android.util.Log;

import com.appuuid.sdk.core.config.Config;

public final class LogUtil2 {
	public static String TAG = "APPUUID";

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logDebugIfEnabled(String msg) {
		if (Config.debug)
			Log.d(TAG, msg);
	}

	public static void logError(String msg) {
		logError(msg, null);
	}

	public static void logError(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
