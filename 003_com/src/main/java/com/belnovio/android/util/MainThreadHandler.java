package com.belnovio.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the main looper, whatever thread creates it; subclasses override
 * handleMessage.
 */
public class MainThreadHandler extends Handler {
    public MainThreadHandler() {
        super(Looper.getMainLooper());
    }
}
