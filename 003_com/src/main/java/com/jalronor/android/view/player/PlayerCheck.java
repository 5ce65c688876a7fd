/*
 * Declares a prepare step and a readiness check for implementers.
 */
package com.jalronor.android.view.player;

public interface PlayerCheck {
    public void prepare();
    public boolean isReady();
}
