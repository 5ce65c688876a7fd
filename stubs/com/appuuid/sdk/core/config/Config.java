package com.appuuid.sdk.core.config;

/**
 * Stand-in for the UUID SDK's configuration: its debug-logging switch.
 */
public class Config {
    public static boolean debug = false;
}
