package com.jalronor.android;

import android.net.Uri;

import java.io.File;

/**
 * Start-up state that the network receiver records, and the local address of the user's avatar.
 */
public final class NetworkStateHolder {
	private static boolean prepared = false;

	private NetworkStateHolder() {
	}

	public static void setPrepared(boolean isPrepared) {
		prepared = isPrepared;
	}

	/** The downloaded avatar as a file URI. */
	public static String getUserAvatarUrl() {
		return Uri.fromFile(new File(UserSession.getAvatarPath())).toString();
	}
}
