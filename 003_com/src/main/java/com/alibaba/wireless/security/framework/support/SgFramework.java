/*
 * Groups static initialize, shutdown and reset entry points with a private static framework name.
 */
package com.alibaba.wireless.security.framework.support;

/**
 * Security guard framework
 *
 */
public final class SgFramework {
    private static String frameworkName = "SGFramework";

    public static void initialize() {
    }

    public static void shutdown() {
    }

    public static void reset() {
    }
}
