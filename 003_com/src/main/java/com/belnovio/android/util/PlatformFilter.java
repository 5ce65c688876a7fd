package com.belnovio.android.util;

import org.json.JSONObject;

/**
 * Tests a server item's condition object ("cd") against this client. A null cd, or a cd without
 * the keys below, matches. Keys: "platform" (comma-separated names, e.g. "android,ios"), "app"
 * (comma-separated AppType names), "minver"/"maxver" (inclusive bounds of the version code).
 */
public final class PlatformFilter {
    private PlatformFilter() {
    }

    public static boolean matchesPlatform(JSONObject cd, String platform) {
        if (cd == null) {
            return true;
        }
        if (!listContains(JsonUtil.getJsonString(cd, "platform"), platform)
                || !listContains(JsonUtil.getJsonString(cd, "app"), Utility.getAppType().name())) {
            return false;
        }
        int version = Utility.getVersionCode();
        return version >= JsonUtil.getJsonInt(cd, "minver", Integer.MIN_VALUE)
                && version <= JsonUtil.getJsonInt(cd, "maxver", Integer.MAX_VALUE);
    }

    public static boolean isSupported(JSONObject cd, String platform) {
        return matchesPlatform(cd, platform);
    }

    public static boolean matchesCurrentPlatform(JSONObject cd) {
        return matchesPlatform(cd, "android");
    }

    /** An empty list allows every value; names are compared without case. */
    private static boolean listContains(String list, String value) {
        if (Utility.stringIsEmpty(list)) {
            return true;
        }
        for (String item : list.split(",")) {
            if (item.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
