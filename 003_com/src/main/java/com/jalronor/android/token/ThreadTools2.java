package com.jalronor.android.token;

import com.belnovio.android.util.Utility;

/**
 * The token housekeeping that the refresh thread runs once a minute.
 */
public final class ThreadTools2 {
	private ThreadTools2() {
	}

	public static void runPeriodicTask() {
		if (Utility.getContext() != null) TokenStore.removeExpired();
	}
}
