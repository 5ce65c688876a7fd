package com.c.a.a.b;

/**
 * Stand-in for the UUID SDK's configuration under its obfuscated name: the debug switch.
 */
public class a_2 {
    public static boolean a = false;
}
