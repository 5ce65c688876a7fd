package com.belnovio.android.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * View image helpers (the same as ImageDownloader.setBackgroundBitmap).
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    public static void setBackground(View view, Bitmap bitmap) {
        ImageDownloader.setBackgroundBitmap(view, bitmap);
    }
}
