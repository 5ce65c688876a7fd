package com.belnovio.android.util;

/**
 * Receives the notifications that ObserverManager sends under the keys it was added for.
 */
public interface MRObserver {
    void notify(String key, Object sender, Object data);
}
