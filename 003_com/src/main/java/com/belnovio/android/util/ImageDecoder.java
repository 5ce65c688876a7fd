package com.belnovio.android.util;

import android.graphics.Bitmap;

/**
 * Decodes an image from a local path or an http(s) URL (the same as ImageDownloader.getBitmap).
 */
public final class ImageDecoder {
    private ImageDecoder() {
    }

    public static Bitmap decode(String pathOrUrl, int sampleSize, Bitmap.Config config) {
        return ImageDownloader.getBitmap(pathOrUrl, sampleSize, config);
    }
}
