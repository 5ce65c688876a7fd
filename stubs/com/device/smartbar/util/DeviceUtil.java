package com.device.smartbar.util;

/**
 * Stand-in for a device vendor's smart-bar utility (no registry serves it): no device here has one.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static boolean hasSmartBar() {
        return false;
    }
}
