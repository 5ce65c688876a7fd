package com.quatevex.ad.appsdk.AppUtil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad SDK's Base64 helper: the UTF-8 bytes of a text as Base64 without line breaks.
 */
public class Base64Utils {
    public static String getBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
