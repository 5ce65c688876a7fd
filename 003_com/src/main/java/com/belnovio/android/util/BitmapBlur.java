package com.belnovio.android.util;

import android.graphics.Bitmap;

/**
 * Blurred copies of images, used as screen backgrounds: the image is shrunk by SCALE, box-blurred
 * (three passes, close to a Gaussian) and left small; the view stretches it.
 */
public final class BitmapBlur {
    private static final int SCALE = 4;
    private static final int RADIUS = 4;

    private BitmapBlur() {
    }

    /** A new blurred bitmap; null for null. */
    public static Bitmap blur(Bitmap src) {
        if (src == null) {
            return null;
        }
        int w = Math.max(1, src.getWidth() / SCALE);
        int h = Math.max(1, src.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, true);
            boxBlur(tmp, pixels, w, h, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /** One box pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = horizontal ? src[line * w + k] : src[k * w + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                dst[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /** Decodes the file and blurs it; null when it cannot be decoded. */
    public static Bitmap loadBitmap(String path) {
        Bitmap bitmap = Utility.getBitmap(path);
        if (bitmap == null) {
            return null;
        }
        Bitmap blurred = blur(bitmap);
        bitmap.recycle();
        return blurred;
    }

    public static Bitmap load(String path) {
        return loadBitmap(path);
    }
}
