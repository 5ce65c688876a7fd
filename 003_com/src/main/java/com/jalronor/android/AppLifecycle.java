package com.jalronor.android;

import android.content.Context;
import android.content.Intent;

import com.belnovio.android.util.Utility;
import com.jalronor.android.context.AppContext;

/**
 * The app's place in its life: once the home is ready the background service starts; the app is
 * in the background when it is not active or has no screen.
 */
public final class AppLifecycle {
	private AppLifecycle() {
	}

	/** Starts CommonService, which runs the refresh thread. */
	public static void startServices() {
		Context context = Utility.getContext();
		if (context != null) {
			try {
				context.startService(new Intent(context, CommonService.class));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isBackground() {
		return !AppContext.getInstance().isActivated() || Utility.getContextSize() == 0;
	}
}
