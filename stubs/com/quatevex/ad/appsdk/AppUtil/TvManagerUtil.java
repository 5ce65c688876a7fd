package com.quatevex.ad.appsdk.AppUtil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the ad SDK's TV device helper: MAC and IPv4 address of the first network interface
 * that has a non-loopback IPv4 address ("" when there is none), the serial and the Android id.
 */
public class TvManagerUtil {
    private static TvManagerUtil instance;
    private final Context context;
    private String ip = "";
    private String mac = "";

    private TvManagerUtil(Context context) {
        this.context = context;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (ip.length() == 0 && address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ip = address.getHostAddress();
                        byte[] hardware = ni.getHardwareAddress();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; hardware != null && i < hardware.length; i++) {
                            sb.append(i == 0 ? "" : ":").append(String.format("%02X", hardware[i]));
                        }
                        mac = sb.toString();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static synchronized TvManagerUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TvManagerUtil(context.getApplicationContext());
        }
        return instance;
    }

    /** The MAC without separators. */
    public String getMacAdress() {
        return mac.replace(":", "");
    }

    /** The MAC as AA:BB:CC:DD:EE:FF. */
    public String getMacRawAdress() {
        return mac;
    }

    public String getIPAdress() {
        return ip;
    }

    public String getIPRawAddress() {
        return ip;
    }

    public String getDeviceID() {
        return Build.SERIAL;
    }

    public String getAndroidID() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
