package com.belnovio.android.context;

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

	public void clear() {
		synchronized (mValues) {
			mValues.clear();
		}
	}
}
