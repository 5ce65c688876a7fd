package com.belnovio.android.util;

import android.graphics.Bitmap;

/**
 * Scales bitmaps to a given size.
 */
public final class BitmapScaler {
    private BitmapScaler() {
    }

    /** A filtered copy of src at width x height; src itself when it already has that size. */
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null || (src.getWidth() == width && src.getHeight() == height)) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
