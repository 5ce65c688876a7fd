package com.youku.player.base.utils;

/**
 * Stand-in for the player SDK's P2P accelerator bridge (a native service that is not here): no
 * accelerator runs, so each address is handed back as given.
 */
public class P2PAcceleraterUtils {
    public static String p2pAccGetPCDNAddressLive(String url) {
        return url;
    }

    public static String p2pAccGetPCDNAddressVod(String url) {
        return url;
    }

    public static String p2pAccGetPCDNAddressVodPreload(String url) {
        return url;
    }
}
