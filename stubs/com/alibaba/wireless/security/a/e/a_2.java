package com.alibaba.wireless.security.a.e;

/**
 * Stand-in for the security guard SDK's static data store component (obfuscated name): there is no
 * secure storage here, so no uuid is stored and saving does nothing.
 */
public class a_2 {
    /**
     * The stored uuid: none.
     */
    public String b() {
        return "";
    }

    /**
     * Saves the store: nothing to save.
     */
    public void a() {
    }
}
