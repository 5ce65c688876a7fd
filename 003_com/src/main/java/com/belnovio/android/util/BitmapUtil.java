package com.belnovio.android.util;

import android.graphics.Bitmap;

/**
 * Decodes image files.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** null when the file is missing, not an image or too large to decode. */
    public static Bitmap decodeFile(String path) {
        return Utility.getBitmap(path);
    }
}
