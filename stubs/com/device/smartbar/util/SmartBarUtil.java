package com.device.smartbar.util;

import android.view.Window;

/**
 * Stand-in for a device vendor's smart-bar utility (no registry serves it): leaves the window as is.
 */
public final class SmartBarUtil {
    private SmartBarUtil() {
    }

    public static void setupWindow(Window window) {
    }
}
