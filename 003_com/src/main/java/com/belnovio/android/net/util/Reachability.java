package com.belnovio.android.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnovio.android.util.Utility;

/**
 * Kind of the active network connection.
 */
public final class Reachability {
    public enum NetworkStatus {
        NotReachable, WiFi, Ethernet, WWAN
    }

    private Reachability() {
    }

    public static NetworkStatus getNetworkStatus() {
        Context context = Utility.getContext();
        if (context == null) {
            return NetworkStatus.NotReachable;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NotReachable;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkStatus.WiFi;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkStatus.Ethernet;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkStatus.WWAN;
            default:
                return NetworkStatus.NotReachable;
        }
    }
}
