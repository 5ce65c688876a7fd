package com.jalronor.android.context;

import com.belnovio.android.util.Utility;

/**
 * The device type the QR sign-in reports: "tv" or "box".
 */
final class QRThread {
	private QRThread() {
	}

	static String getDeviceType() {
		return Utility.isTV() ? "tv" : "box";
	}
}
