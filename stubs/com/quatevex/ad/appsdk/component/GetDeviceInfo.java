package com.quatevex.ad.appsdk.component;

import android.content.Context;
import android.os.Build;

import com.quatevex.ad.appsdk.AppUtil.TvManagerUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's device report: the device's addresses, ids and model as text pairs.
 */
public class GetDeviceInfo {
    public static Map<String, String> getDeviceInfo(Context context) {
        TvManagerUtil tv = TvManagerUtil.getInstance(context);
        Map<String, String> info = new HashMap<String, String>();
        info.put("mac", tv.getMacRawAdress());
        info.put("ip", tv.getIPRawAddress());
        info.put("deviceId", tv.getDeviceID());
        info.put("androidId", tv.getAndroidID());
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        return info;
    }
}
