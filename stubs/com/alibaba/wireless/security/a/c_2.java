package com.alibaba.wireless.security.a;

import android.content.Context;

import com.alibaba.wireless.security.a.e.a_2;

/**
 * Stand-in for the security guard SDK's manager (obfuscated name): hands out its static data store,
 * which holds no uuid here.
 */
public class c_2 {
    private static c_2 instance;
    private final a_2 dataStore = new a_2();

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /**
     * The static data store component.
     */
    public a_2 b() {
        return dataStore;
    }
}
