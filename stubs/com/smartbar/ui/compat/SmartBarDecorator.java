package com.smartbar.ui.compat;

import android.view.Window;

/**
 * Stand-in for a device vendor's smart-bar utility (no registry serves it): leaves the window as is.
 */
public final class SmartBarDecorator {
    private SmartBarDecorator() {
    }

    public static void apply(Window window) {
    }
}
