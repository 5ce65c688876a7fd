package com.belnovio.android.net.util;

import com.belnovio.android.util.Utility;

/**
 * Parses JSON text into a JSONObject or a JSONArray; the same as Utility.parseJSONObject.
 */
public final class JsonParser {
    private JsonParser() {
    }

    /**
     * Returns a JSONObject or a JSONArray, or null for empty text, invalid JSON or any other value.
     */
    public static Object parseJSONObject(String json) {
        return Utility.parseJSONObject(json);
    }
}
