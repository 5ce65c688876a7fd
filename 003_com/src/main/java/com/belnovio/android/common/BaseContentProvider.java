package com.belnovio.android.common;

import com.belnovio.android.ad.action.AdActionFactory;
import com.belnovio.android.util.Database;

/**
 * What the app hands to the base library: its own ad action factory and its database. The app
 * sets Default to its subclass; this base supplies neither.
 */
public class BaseContentProvider {
	public static BaseContentProvider Default = null;

	/**
	 * Null keeps AdActionFactory's default factory.
	 */
	public AdActionFactory getCustomAdActionFactory() {
		return null;
	}

	public Database getDB() {
		return null;
	}
}
