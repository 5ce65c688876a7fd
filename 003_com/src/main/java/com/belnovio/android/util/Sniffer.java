package com.belnovio.android.util;

import android.content.Context;

/**
 * The network sniffer that AppContext starts when the server enables it. What it probes is not
 * visible in the app; here start only records its parameter in the debug log.
 */
public final class Sniffer {
    private static final Sniffer instance = new Sniffer();

    private Sniffer() {
    }

    public static Sniffer getInstance() {
        return instance;
    }

    public void start(String param, Context context) {
        Utility.LogD("Sniffer", "start " + param);
    }
}
