package com.belnovio.videoparser;

import android.os.Build;

/**
 * The device the parser runs on, as its maker and model.
 */
final class DeviceInfo {
	static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
