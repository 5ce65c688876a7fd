package com.c.a.a.e;

import com.c.a.a.util.LogUtil2;

/**
 * Stand-in for the UUID SDK's logger under its obfuscated name; hands on to LogUtil2.
 */
public class a_2 {
    public static void a(String msg) {
        LogUtil2.logDebug(msg);
    }

    public static void b(String msg) {
        LogUtil2.logDebugIfEnabled(msg);
    }
}
