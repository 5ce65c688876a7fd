package com.jalronor.android.context;

import android.content.Context;

/**
 * The download history of old versions: its database is no longer read, and the upgrade step
 * removes it.
 */
final class DownInfoDB {
	private DownInfoDB() {
	}

	static void getHistoryGroupList(Context context) {
		context.deleteDatabase("downinfo.db");
	}
}
