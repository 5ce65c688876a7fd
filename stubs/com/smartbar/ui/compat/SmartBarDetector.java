package com.smartbar.ui.compat;

/**
 * Stand-in for a device vendor's smart-bar utility (no registry serves it): no device here has one.
 */
public final class SmartBarDetector {
    private SmartBarDetector() {
    }

    public static boolean hasSmartBar() {
        return false;
    }
}
