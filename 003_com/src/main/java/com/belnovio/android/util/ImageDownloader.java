package com.belnovio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image downloads over HTTP and image decoding for the loaders. A download is written to
 * "&lt;path&gt;.tmp" and renamed when complete, so a file at path is always whole.
 */
public final class ImageDownloader {
    private static final int TIMEOUT = 15000;

    private ImageDownloader() {
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    /** Saves the image at url to path; throws when the server fails or the file can't be written. */
    public static void download(String url, String path) throws IOException {
        if (Utility.stringIsEmpty(url) || Utility.stringIsEmpty(path)) {
            throw new IOException("no url or path");
        }
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection connection = open(url);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Utility.closeStream(out);
            tmp.delete();
            throw e;
        } finally {
            Utility.closeStream(in);
            Utility.closeStream(out);
            connection.disconnect();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot rename " + tmp);
        }
    }

    /** Like download, but reports failure by returning false. */
    public static boolean downloadFile(String url, String path) {
        try {
            download(url, path);
            return true;
        } catch (IOException e) {
            Utility.LogD("ImageDownloader", "download failed: " + url + " " + e.getMessage());
            return false;
        }
    }

    private static BitmapFactory.Options options(int sampleSize, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        return options;
    }

    /** null when there is no file at path (or it does not decode). */
    public static Bitmap loadLocalBitmap(String path, int sampleSize, Bitmap.Config config) throws IOException {
        if (!Utility.isFileExists(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path, options(sampleSize, config));
    }

    /** Decodes the image straight from the server, without saving it. */
    public static Bitmap loadRemoteBitmap(String url, int sampleSize, Bitmap.Config config) throws IOException {
        if (Utility.stringIsEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = open(url);
        InputStream in = null;
        try {
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in, null, options(sampleSize, config));
        } finally {
            Utility.closeStream(in);
            connection.disconnect();
        }
    }

    /** Decodes a local path or an http(s) URL; null on any failure. */
    public static Bitmap getBitmap(String pathOrUrl, int sampleSize, Bitmap.Config config) {
        try {
            if (pathOrUrl != null && (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://"))) {
                return loadRemoteBitmap(pathOrUrl, sampleSize, config);
            }
            return loadLocalBitmap(pathOrUrl, sampleSize, config);
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Sets the bitmap as the view's background drawable; null clears it. */
    @SuppressWarnings("deprecation")
    public static void setBackgroundBitmap(View view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        view.setBackgroundDrawable(bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap));
    }
}
