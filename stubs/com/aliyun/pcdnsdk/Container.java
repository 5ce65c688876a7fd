package com.aliyun.pcdnsdk;

/**
 * Stand-in for the PCDN native container (a JNI library running the peer-to-peer CDN daemon): there
 * is no daemon here, so a start succeeds without peers, an address resolves to the resource itself
 * (played straight from its source) and a value lookup gives the default.
 */
public final class Container {
    /** Whether the native library is there; the stand-in always is. */
    public static boolean loaded = true;

    public static int pcdn_start(String deviceId, String resource, String mode, String key, String cacheDir,
                                 String appName, String appVersion, String osVersion, String tag) {
        return 0;
    }

    public static String pcdn_address(String input, String resource, int port, String tag) {
        return resource;
    }

    public static String pcdn_get(String key, String def, String resource) {
        return def;
    }
}
