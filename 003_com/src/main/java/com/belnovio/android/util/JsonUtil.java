package com.belnovio.android.util;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Null-safe readers of org.json values: a missing key, a wrong type or a null container gives
 * null or the default instead of an exception.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /** Parses JSON object text; null when it is empty or not an object. */
    public static JSONObject getJsonObject(String text) {
        Object value = Utility.parseJSONObject(text);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static String getJsonString(JSONObject json, String key) {
        return getJsonString(json, key, null);
    }

    /** A JSON null or a missing key gives def; numbers and booleans come back as text. */
    public static String getJsonString(JSONObject json, String key, String def) {
        Object value = getObject(json, key);
        return value == null ? def : String.valueOf(value);
    }

    public static int getJsonInt(JSONObject json, String key, int def) {
        return Utility.parseInt(getObject(json, key), def);
    }

    public static Object getObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        Object value = json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    public static Object getObject(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        Object value = array.opt(index);
        return value == JSONObject.NULL ? null : value;
    }

    /** Numbers and booleans keep their type, nested objects and arrays are put as text; null for a null object. */
    public static Bundle toBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, getObject(json, key));
        }
        return Utility.mapToBundle(map);
    }

    /** Nested maps become objects and collections arrays. */
    public static JSONObject toJSONObject(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof Map) {
            return toJSONObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
