package com.belnovio.android.util;

/**
 * Evaluates a layout node's "moli:cd" condition: JSON text with PlatformFilter's keys, e.g.
 * {"app":"JalroNor","minver":200}. No condition is true; text that is not a JSON object is false.
 */
public final class ConditionEvaluator {
    private ConditionEvaluator() {
    }

    public static boolean evaluate(String cd) {
        if (Utility.stringIsEmpty(cd)) {
            return true;
        }
        Object json = Utility.parseJSONObject(cd);
        return json instanceof org.json.JSONObject && PlatformFilter.matchesCurrentPlatform((org.json.JSONObject) json);
    }
}
