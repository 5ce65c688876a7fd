package com.youku.player.base.utils;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the player SDK's quiet close helpers.
 */
public class CloseUtil {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void close(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
