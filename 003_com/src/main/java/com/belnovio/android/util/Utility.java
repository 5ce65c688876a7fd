package com.belnovio.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belnovio.android.common.AppType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The base library's shared static helpers: strings, parsing, threads, files, device and network.
 */
public final class Utility {
    private Utility() {
    }

    /** Turns on LogD/LogE output. */
    public static boolean DEBUG = false;
    public static boolean ACTIVATED = false;
    public static String SESSIONID_APP = null;

    /** Native library flavour loaded for this device, from its first supported ABI. */
    public enum LibType {
        Arm, Arm64, X86, X86_64
    }

    private static Context appContext = null;
    private static final List<Context> contextList = Collections.synchronizedList(new ArrayList<Context>());
    private static Handler mainHandler = null;
    private static ExecutorService backgroundExecutor = null;
    private static ExecutorService asyncExecutor = null;
    private static ExecutorService cachedExecutor = null;
    private static boolean touchMode = false;
    private static AppType appType = AppType.JalroNor;

    public static void LogD(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void LogE(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** True for null and for a string of white space only. */
    public static boolean stringIsEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String checkNullString(String s) {
        return s == null ? "" : s;
    }

    /** Cached web data counts as empty when blank or an empty JSON object or array. */
    public static boolean checkWebCacheStringIsEmpty(String s) {
        if (stringIsEmpty(s)) {
            return true;
        }
        String t = s.trim();
        return "{}".equals(t) || "[]".equals(t);
    }

    /** URL-encodes as UTF-8; null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Like JavaScript's encodeURIComponent: spaces as %20, and !'()~ left as they are. */
    public static String encodeURIComponent(String s) {
        return encode(s).replace("+", "%20").replace("%21", "!").replace("%27", "'")
                .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
    }

    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Appends the query after "?" or, when the url already has one, after "&". */
    public static String appendUrlQuery(String url, String query) {
        if (stringIsEmpty(query)) {
            return url;
        }
        if (stringIsEmpty(url)) {
            return query;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    /** Doubles single quotes for use inside an SQL string literal. */
    public static String getDBString(String s) {
        return s == null ? "" : s.replace("'", "''");
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return new String(bytes);
        }
    }

    /** 75 gives "01:15" and 3675 gives "1:01:15". */
    public static String getTimeString(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }

    public static String getFileSizeString(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2fKB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format("%.2fMB", bytes / (1024.0 * 1024));
        }
        return String.format("%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }

    public static int parseInt(Object o) {
        return parseInt(o, 0);
    }

    /** Numbers are truncated; other values are parsed from their trimmed text, else def. */
    public static int parseInt(Object o, int def) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long parseLong(Object o) {
        return parseLong(o, 0);
    }

    public static long parseLong(Object o, long def) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float parseFloat(Object o) {
        return parseFloat(o, 0f);
    }

    public static float parseFloat(Object o, float def) {
        if (o instanceof Number) {
            return ((Number) o).floatValue();
        }
        try {
            return Float.parseFloat(String.valueOf(o).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean parseBoolean(Object o) {
        return parseBoolean(o, false);
    }

    /** Accepts Boolean, a number (non-zero is true) or the text "true"/"false"/a number. */
    public static boolean parseBoolean(Object o, boolean def) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue() != 0;
        }
        if (o == null) {
            return def;
        }
        String s = String.valueOf(o).trim();
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        try {
            return Integer.parseInt(s) != 0;
        } catch (Exception e) {
            return def;
        }
    }

    /** Returns a JSONObject or JSONArray for JSON text, else null. */
    public static Object parseJSONObject(String text) {
        if (stringIsEmpty(text)) {
            return null;
        }
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static JSONObject toJSONObject(Map<?, ?> map) {
        return JsonUtil.toJSONObject(map);
    }

    public static Map<String, Object> bundleToMap(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }

    public static Bundle mapToBundle(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null || value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    /** Parses XML text; null when it is not well formed. */
    public static Document getDocument(String xml) {
        if (stringIsEmpty(xml)) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAttribute(Node node, String name) {
        if (node == null) {
            return null;
        }
        NamedNodeMap attrs = node.getAttributes();
        Node attr = attrs == null ? null : attrs.getNamedItem(name);
        return attr == null ? null : attr.getNodeValue();
    }

    public static Handler getMainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isInUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once on the main thread, else posts it there. */
    public static void runInUIThread(Runnable runnable) {
        if (isInUIThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void postInUIThread(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    /** Runs on one shared worker thread, in order. */
    public static synchronized void runInBackground(Runnable runnable) {
        if (backgroundExecutor == null) {
            backgroundExecutor = Executors.newSingleThreadExecutor();
        }
        backgroundExecutor.execute(runnable);
    }

    /** Runs on a small shared pool, so tasks may overlap. */
    public static synchronized void runInBackgroundAsync(Runnable runnable) {
        if (asyncExecutor == null) {
            asyncExecutor = Executors.newFixedThreadPool(4);
        }
        asyncExecutor.execute(runnable);
    }

    public static void runInBackgroundOnNewCachedThreadPool(Runnable runnable) {
        getCachedThreadPool().execute(runnable);
    }

    public static synchronized ExecutorService getCachedThreadPool() {
        if (cachedExecutor == null) {
            cachedExecutor = Executors.newCachedThreadPool();
        }
        return cachedExecutor;
    }

    /** Shows the dialog on the main thread unless its activity is finishing. */
    public static void showDialog(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        runInUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = dialog.getContext();
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /** Live activities, oldest first; the last one is the current context. */
    public static void addContext(Activity activity) {
        if (activity != null && !contextList.contains(activity)) {
            contextList.add(activity);
        }
    }

    public static void removeContext(Activity activity) {
        contextList.remove(activity);
    }

    public static int getContextSize() {
        return contextList.size();
    }

    public static Collection<Context> getContextList() {
        synchronized (contextList) {
            return new ArrayList<Context>(contextList);
        }
    }

    public static Context getCurrentContext() {
        synchronized (contextList) {
            return contextList.isEmpty() ? null : contextList.get(contextList.size() - 1);
        }
    }

    public static boolean isMainProcess() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static void setAppType(AppType type) {
        appType = type;
    }

    public static AppType getAppType() {
        return appType;
    }

    /** The version reported to the app's own servers. */
    public static String getMoliVersionName() {
        return getVersionName();
    }

    /** TV means remote-control input: true until a touch event is seen. */
    public static boolean isTV() {
        return !touchMode;
    }

    public static void onTouchORKeyEvent(boolean touch) {
        touchMode = touch;
    }

    public static void isViewInTouchMode(boolean inTouchMode) {
        touchMode = inTouchMode;
    }

    public static LibType getLibType() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("arm64")) {
            return LibType.Arm64;
        } else if (abi.startsWith("x86_64")) {
            return LibType.X86_64;
        } else if (abi.startsWith("x86")) {
            return LibType.X86;
        }
        return LibType.Arm;
    }

    public static boolean isAppInstalled(String packageName) {
        if (stringIsEmpty(packageName) || getContext() == null) {
            return false;
        }
        try {
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** A network is connected or connecting. */
    public static boolean checkNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /** A network is connected and usable now; every request is gated by it. */
    public static boolean checkRealNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.isAvailable();
    }

    /** The first IPv4 address that is not loopback, or null. */
    public static InetAddress getCurrentIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static TelephonyManager getTelephonyManager() {
        return getContext() == null ? null : (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** One of TelephonyManager.NETWORK_TYPE_*. */
    public static int getWWANNetworkType() {
        try {
            return getTelephonyManager().getNetworkType();
        } catch (Exception e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    public static String getAndroidId() {
        try {
            return checkNullString(Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI() {
        try {
            return checkNullString(getTelephonyManager().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI() {
        try {
            return checkNullString(getTelephonyManager().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String combinePath(String path1, String path2) {
        if (stringIsEmpty(path1)) {
            return path2;
        }
        if (stringIsEmpty(path2)) {
            return path1;
        }
        return new File(path1, path2).getPath();
    }

    public static boolean isFileExists(String path) {
        return !stringIsEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        return deleteFile(file, false);
    }

    /** With recursive set, a folder is deleted with everything in it. */
    public static boolean deleteFile(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child, true);
                }
            }
        }
        return file.delete();
    }

    public static boolean saveFile(String path, String content) {
        try {
            return saveFile(path, content == null ? new byte[0] : content.getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the whole file, creating its folder when missing. */
    public static boolean saveFile(String path, byte[] data) {
        if (stringIsEmpty(path) || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeStream(out);
        }
    }

    public static boolean writeFile(String path, String content) {
        return saveFile(path, content);
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The file's text as UTF-8, or null when it is missing or unreadable. */
    public static String readFile(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return new String(readStream(in), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeStream(in);
        }
    }

    public static String readAssets(String name) {
        InputStream in = null;
        try {
            in = getContext().getAssets().open(name);
            return new String(readStream(in), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            closeStream(in);
        }
    }

    /** Copies an asset to a file; an existing file is kept unless overwrite is set. */
    public static boolean copyAssets(Context context, String asset, String dest, boolean overwrite) {
        if (!overwrite && isFileExists(dest)) {
            return true;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(asset);
            return saveFile(dest, readStream(in));
        } catch (Exception e) {
            return false;
        } finally {
            closeStream(in);
        }
    }

    public static boolean copyAssets(String asset, String dest, boolean overwrite) {
        return copyAssets(getContext(), asset, dest, overwrite);
    }

    public static boolean copyFile(String src, String dest) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return saveFile(dest, readStream(in));
        } catch (IOException e) {
            return false;
        } finally {
            closeStream(in);
        }
    }

    public static boolean RenameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Deletes the files under dir last changed more than maxAge milliseconds ago. */
    public static void clearFolder(String dir, long maxAge) {
        if (stringIsEmpty(dir)) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isDirectory()) {
                clearFolder(file.getPath(), maxAge);
            } else if (now - file.lastModified() > maxAge) {
                file.delete();
            }
        }
    }

    public static boolean unZipFile(String zipPath, String dir) {
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (!saveFile(file.getPath(), readStream(zip))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeStream(zip);
        }
    }

    /** The size of a file, or of everything under a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    public static Bitmap getBitmap(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static final String[] SUBTITLE_EXTENSIONS = {".srt", ".ass", ".ssa", ".smi", ".sub"};

    /**
     * The subtitle files beside a local video that share its base name, after a first entry,
     * title, that stands for "no subtitle".
     */
    public static String[] getSubTitles(String videoPath, String title) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(title);
        File video = new File(videoPath);
        File[] files = video.getParentFile() == null ? null : video.getParentFile().listFiles();
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        String base = (dot > 0 ? name.substring(0, dot) : name).toLowerCase();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName().toLowerCase();
                for (String ext : SUBTITLE_EXTENSIONS) {
                    if (fileName.startsWith(base) && fileName.endsWith(ext)) {
                        list.add(file.getAbsolutePath());
                        break;
                    }
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /** 2017-01-01 UTC: a clock before it has not been set. */
    private static final long MIN_VALID_TIME = 1483228800000L;

    /** Whether a time in milliseconds is plausible, i.e. the device clock had been set. */
    public static boolean isValidTime(long millis) {
        return millis >= MIN_VALID_TIME;
    }
}
