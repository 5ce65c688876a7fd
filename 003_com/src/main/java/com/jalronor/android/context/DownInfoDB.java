package com.jalronor.android.context;

/**
 * The download history of old versions: its database is no longer read, and the upgrade step
 * removes it.
 */
final class DownInfoDB {
	private DownInfoDB() {
	}

	static void getHistoryGroupList(AppContext app) {
		app.getContext().deleteDatabase("downinfo.db");
	}
}
