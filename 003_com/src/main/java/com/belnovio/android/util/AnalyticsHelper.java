package com.belnovio.android.util;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the app's analytics SDK wrapper (the SDK is an outside service that is not
 * rebuilt): events, sessions and errors only go to the debug log.
 */
public final class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";

    private AnalyticsHelper() {
    }

    public static void onEvent(Context context, String event) {
        Utility.LogD(TAG, event);
    }

    public static void onEvent(Context context, String event, String label) {
        Utility.LogD(TAG, event + " " + label);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        Utility.LogD(TAG, event + " " + values);
    }

    public static void onResume(Context context) {
        Utility.LogD(TAG, "resume " + context);
    }

    public static void onPause(Context context) {
        Utility.LogD(TAG, "pause " + context);
    }

    public static void onKillProcess(Context context) {
        Utility.LogD(TAG, "kill process");
    }

    public static void reportError(Context context, Throwable error) {
        Utility.LogD(TAG, "error " + error);
    }

    public static void resetSession(Context context) {
        Utility.LogD(TAG, "reset session");
    }
}
