package com.belnovio.android.context;

import android.content.Context;

import com.belnovio.android.util.Utility;

import java.util.HashMap;

/**
 * Named values that belong to one context (the app, an activity or a layout).
 */
public class BaseContext {
	private final HashMap<String, Object> mValues = new HashMap<String, Object>();

	public void setContextValue(String key, Object value) {
		synchronized (mValues) {
			mValues.put(key, value);
		}
	}

	public Object getContextValue(String key) {
		synchronized (mValues) {
			return mValues.get(key);
		}
	}

	/** The application's Context. */
	public Context getContext() {
		return Utility.getContext();
	}

	public void clear() {
		synchronized (mValues) {
			mValues.clear();
		}
	}
}
