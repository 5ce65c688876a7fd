package com.jalronor.android;

import android.content.Context;

/**
 * Once the home data is shown, asks for the dynamic tiles to be refreshed.
 */
public final class HomeDataRefresher {
	private HomeDataRefresher() {
	}

	public static void refresh(Context context) {
		RefreshThread.sendRefresh(true);
	}
}
