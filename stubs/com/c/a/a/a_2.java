package com.c.a.a;

/**
 * Stand-in for the UUID SDK's callback (obfuscated name), told when an asynchronous uuid generation ends.
 */
public interface a_2 {
    void onCompleted(int error, float time);
}
