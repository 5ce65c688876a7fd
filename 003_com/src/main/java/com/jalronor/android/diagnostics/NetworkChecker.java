/*
 * Runs a fixed sequence of connectivity diagnostics and reports each step to a Listener. The steps
 * check active network availability, DNS resolution of a public host and of the XMPP host, the
 * server list and each server on it, and installed plugin versions against the remote settings.
 * start walks the task list built in the constructor on the caller's thread. Each CheckTask calls
 * onStart with a negative code, waits about two seconds, runs its check and calls onResult with
 * the same code, while the checks send progress text through log to onMessage. All of them share
 * the volatile cancelled flag and poll it between steps, and setListener must come before start
 * because without a listener no task runs its check.
 */
package com.jalronor.android.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.plugin.IP2PPlayer;
import com.belnovio.android.plugin.IVideoParser;
import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络自检。
 * 检查项：WiFi、DNS(百度/XMPP)、Moli接口、插件。
 */
public final class NetworkChecker {

    /**
     * Task type ids are used only to pick a branch in CheckTask.run; the listener instead receives
     * negative codes: -1 network, -2 public DNS, -3 XMPP DNS, -4 server list, -5 plugins.
     */
    private static final int checkType_WIFI = 1;
    private static final int checkType_DNS_BAIDU = 3;
    private static final int checkType_DNS_XMPP = 4;
    private static final int checkType_Moli_Interface = 5;
    private static final int checkType_Plugins = 6;

    /**
     * All callbacks are invoked synchronously on the thread that called start; onStart and
     * onResult get the negative step codes, and onMessage gets the log lines.
     */
    public interface Listener {
        void onStart(int type);
        void onResult(int type, boolean result);
        void onMessage(String message);
    }

    /**
     * When null, every task skips its check and log drops its messages, so a run without a
     * listener does no network work.
     */
    private Listener listener;

    public NetworkChecker() {
        // 创建检测任务
        tasks = new ArrayList<>();
        // The insertion order here fixes the order in which start runs the steps.
        tasks.add(new CheckTask(checkType_WIFI));
        tasks.add(new CheckTask(checkType_DNS_BAIDU));
        // This task also runs the server-list check (-4) right after its DNS check, so both
        // results come from it.
        tasks.add(new CheckTask(checkType_DNS_XMPP));
        tasks.add(new CheckTask(checkType_Moli_Interface));
        tasks.add(new CheckTask(checkType_Plugins));
    }

    /**
     * Volatile so that a cancel() from another thread is seen by the loop in start and by the
     * checks without locking.
     */
    private volatile boolean cancelled = false;

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /** 取消检测 */
    public final void cancel() {
        // Only sets the flag: a blocking network call already in progress runs to its end, and the
        // run stops at the next point that reads the flag.
        cancelled = true;
    }

    private ArrayList<CheckTask> tasks = null;

    /**
     * Blocks the calling thread for the whole run, which is about two seconds of waiting per step
     * plus network time.
     */
    public final void start() {
        // Clearing the flag here lets one instance be run again after a cancel, but it also means
        // a cancel() made before start has no effect.
        cancelled = false;
        if (tasks != null && tasks.size() > 0) {
            for (CheckTask task : tasks) {
                if (task != null && !cancelled) {
                    task.run();
                }
                // Checked again after the task so that a cancel inside one step skips the
                // remaining tasks and the final onResult.
                if (cancelled) break;
            }
        }
        // A code outside -1..-5 tells the listener that the run has ended.
        if (listener != null && !cancelled) listener.onResult(0, true);
    }

    /************************************** 检测项 **********************************************************/
    /**
     * 检查WIFI
     */
    private boolean checkWifi() {
        // Reports true whenever the active network of any type is available, not only Wi-Fi. A
        // missing ConnectivityManager or no active network gives false, and any exception is
        // logged and gives false.
        try {
            boolean result = false;
            log("start to check WIFI/WLAN");
            Context context = Utility.getContext();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (manager != null) {
                networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.isAvailable()) {
                        result = true;
                        log("ActiveNetworkInfo is available");
                    } else {
                        log("ActiveNetworkInfo is unavailable");
                    }
                } else {
                    log("ActiveNetworkInfo is null");
                }
            }
            return result;
        } catch (Exception e) {
            Utility.LogE("error",e.toString());
            log("error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 检查DNS
     */
    public final boolean checkDns(String urlStr) {
        try {
            boolean result = false;
            log("start to check DNS for " + urlStr);
            if (!cancelled) {
                if (!Utility.stringIsEmpty(urlStr)) {
                    String host = null;
                    InetAddress inetAddress = InetAddress.getByName(urlStr);
                    if (inetAddress != null) {
                        host = inetAddress.getHostAddress();
                    }
                    log("host:  " + (host != null ? host : ""));
                    if (!cancelled) {
                        if (!cancelled) {
                            if (!Utility.stringIsEmpty(host)) {
                                result = true;
                            }
                        }
                    }
                }

            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            log("error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 检查Moli接口
     */
    public final boolean checkMoliInterface() {
        // Stays false unless the block after the fetch runs without a cancel, so a cancel at any
        // point makes this step fail.
        boolean result = false;
        try {
            log("start to check moli interface");
            String urlStr = AppConfig.getServerListUrl();
            log("try to request " + urlStr);
            URL url = new URL(urlStr);
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            ArrayList<String> servers = null;
            try {
                // do/while(false) serves as a block that break can leave. Each break jumps to the
                // finally, which closes the stream and disconnects, and servers keeps what was
                // built so far (null if the break came before parsing).
                do {
                    if (cancelled) break;
                    connection = (HttpURLConnection) url.openConnection();
                    if (cancelled) break;
                    HttpRequest.setMethod(connection, "GET");
                    if (cancelled) break;
                    int code = connection.getResponseCode();
                    log("responseCode = " + code);
                    // Any code other than 200 returns false at once; the finally still releases
                    // the stream and connection.
                    if (code == 200) {
                        inputStream = connection.getInputStream();
                        if (cancelled) break;
                        String encoding = connection.getContentEncoding();
                        byte[] dataRaw = HttpRequest.readInputStream(inputStream, encoding);
                        if (cancelled) break;
                        if (dataRaw != null && dataRaw.length != 0) {
                            String jsonString = new String(dataRaw, "UTF-8");
                            log("response: " + jsonString);
                            if (cancelled) break;
                            if (!Utility.stringIsEmpty(jsonString)) {
                                // Entries must be separated by CRLF. Trailing empty pieces are
                                // dropped by split and blank inner ones by the check below, so
                                // "a\r\nb\r\n\r\nc\r\n" yields servers a, b, c; lines separated by
                                // a bare LF stay one entry.
                                String[] lines = jsonString.split("\r\n");
                                if (lines != null && lines.length > 0) {
                                    servers = new ArrayList<>();
                                    for (String line : lines) {
                                        if (!Utility.stringIsEmpty(line)) {
                                            servers.add(line);
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty body leaves servers null, which the code after the fetch
                            // treats as success.
                            log("response data is null or empty");
                            break;
                        }
                    } else {
                        return false;
                    }
                } while (false);
            } catch (Throwable t) {
                log("error: " + t.getMessage());
                return false;
            } finally {
                Utility.closeStream(inputStream);
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                    }
                }
            }
            if (!cancelled) {
                // A 200 reply with no usable lines passes. Otherwise every listed server must
                // answer 200, in list order, and the first failure or a cancel ends the loop with
                // false.
                if (servers == null || servers.size() == 0) {
                    result = true;
                } else {
                    result = true;
                    for (String server : servers) {
                        if (cancelled) {
                            result = false;
                            break;
                        }
                        log("try to request " + server);
                        boolean reachable = checkUrl(server);
                        if (cancelled || !reachable) {
                            result = false;
                            log("failed");
                            break;
                        } else {
                            log("success");
                        }
                    }
                }

            }
        } catch (Throwable e) {
            log("error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Sends one GET and returns true only for status 200. An empty string, a malformed URL, a
     * connection error or any other status gives false, and an opened connection is disconnected
     * in finally.
     */
    private boolean checkUrl(String urlStr) {
        boolean result = false;
        if (!Utility.stringIsEmpty(urlStr)) {
            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                HttpRequest.setMethod(connection, "GET");
                connection.connect();
                int responseCode = connection.getResponseCode();
                log("responseCode = " + responseCode);
                result = responseCode == 200;
            } catch (Exception e) {
                log("error: " + e.getMessage());
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e2) {
                    }
                }
            }

        }
        return result;
    }

    /**
     * 检查插件
     */
    public final boolean checkPlugins() {
        // Overwritten by the two flags below, so true comes back only when both plugins pass. This
        // method never reads cancelled, so a cancel during this step only takes effect after it
        // returns.
        boolean result = true;

        // The locally stored settings version, 0 when unset, goes into the settings URL. The reply
        // must parse to a JSON object holding a "plugin" array, otherwise the step fails.
        int localVersion = AppConfig.getConfigInt("setting_version",0);
        String urlStr = AppConfig.getSettingUrl(localVersion,false);
        String jsonString = HttpRequest.httpRequestString(urlStr);
        Object json = JsonParser.parseJSONObject(jsonString);
        if (json != null && json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            if (!jsonObject.has("plugin")) {
                log("jsonString = " + jsonString);
                log("error: no settings for plugin.");
                return false;
            }
            try {
                JSONArray array = jsonObject.getJSONArray("plugin");
                boolean videoPluginOK = false;
                boolean p2pPluginOK = false;
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null) {
                        // Entries without version, name and url are skipped without affecting the
                        // result.
                        if (object.has("version") && object.has("name") && object.has("url")) {
                            String name = null;
                            String targetUrlStr = null;
                            long version = Utility.parseLong(object.get("version"));
                            int minAppVersion = 0;
                            // The app-version range is inclusive, defaulting to 0 and
                            // Integer.MAX_VALUE. For example, minAppVersion 100 with no max admits
                            // app version 100 and above, while app version 99 skips the entry.
                            int maxAppVersion = Integer.MAX_VALUE;
                            if (object.has("minAppVersion")) {
                                minAppVersion = Utility.parseInt(object.get("minAppVersion"));
                            }
                            if (object.has("maxAppVersion")) {
                                maxAppVersion = Utility.parseInt(object.get("maxAppVersion"));
                            }
                            int appVersion = Utility.getVersionCode();
                            if (appVersion >= minAppVersion && appVersion <= maxAppVersion) {
                                name = object.getString("name");
                                targetUrlStr = object.getString("url");
                                // Names are matched case-sensitively and other names are ignored.
                                // A plugin passes when its installed version is at least the
                                // required one: installed 12 against required 12 passes, 11 fails.
                                if ("video_parser".equals(name)) {
                                    log(String.format("%s version=%d", name, version));
                                    VideoParserPluginManager videoParserPluginManager = PluginFactory.single().getParserPlugin();
                                    if (videoParserPluginManager != null) {
                                        IVideoParser videoParser = videoParserPluginManager.getParser();
                                        if (videoParser != null) {
                                            int pluginVersion = videoParser.getVersion();
                                            if (pluginVersion >= version) {
                                                videoPluginOK = true;
                                                log("video_parser version is latest. version = " + pluginVersion);
                                            } else {
                                                log("video_parser version is old. version = " + pluginVersion);
                                            }
                                        } else {
                                            log("video_parser plugin is null.");
                                        }
                                    } else {
                                        log("video_parser manager is null.");
                                    }

                                } else if ("P2P_Player".equals(name)) {
                                    log(String.format("%s version=%d", name, version));
                                    P2PPlayerPluginManager p2pPlayerPluginManager = PluginFactory.single().getP2PPlugin();
                                    if (p2pPlayerPluginManager != null) {
                                        IP2PPlayer p2pPlayer = p2pPlayerPluginManager.getP2PPlayer();
                                        if (p2pPlayer != null) {
                                            int pluginVersion = p2pPlayer.getVersion();
                                            if (pluginVersion >= version) {
                                                p2pPluginOK = true;
                                                log("P2P_Player version is latest. version = " + pluginVersion);
                                            } else {
                                                log("P2P_Player version is old. version = " + pluginVersion);
                                            }
                                        } else {
                                            log("P2P_Player plugin is null.");
                                        }
                                    } else {
                                        log("P2P_Player manager is null.");
                                    }
                                }
                            }
                        }
                    }
                }
                // A name absent from the array, a null manager or plugin, or an older installed
                // version leaves that flag false. A flag set by one entry stays set even if a
                // later entry with the same name fails.
                result = p2pPluginOK && videoPluginOK;
            } catch (Exception e) {
                // JSON errors, such as a non-object array element or a non-string name, end the
                // step with false.
                log("error: " + e.getMessage());
                result = false;
            }
        } else {
            log("jsonString = " + jsonString);
            log("error: setting json is invalid.");
            return false;
        }
        return result;
    }

    /**********************************************************************************************/
    final class CheckTask {
        /**
         * One of the checkType_ ids, fixed at construction, on which run dispatches.
         */
        private int type;

        public CheckTask(int type) {
            this.type = type;
        }

        /**
         * Every branch is skipped unless the run is not cancelled and a listener exists. A branch
         * then calls onStart(code), waits, runs its check and reports onResult(code, outcome). A
         * cancel during the wait ends the sleep early, but the check and its onResult still
         * follow; checkDns and checkMoliInterface then return false at their own cancel checks.
         */
        public final boolean run() {
            boolean result = false;
            if (!cancelled) {
                if (type == checkType_WIFI) {
                    if (!cancelled && listener != null) {
                        listener.onStart(-1);
                        try {
                            // Up to 20 sleeps of 100 ms (two seconds) when not cancelled. Slicing
                            // the wait lets a cancel cut it short, and an interrupt is printed and
                            // the check still runs.
                            for (int i = 0; !cancelled && i < 20; i++) {
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (checkWifi()) {
                            listener.onResult(-1, true);
                        } else {
                            listener.onResult(-1, false);
                        }
                    }
                } else if (type == checkType_DNS_BAIDU) {
                    if (!cancelled && listener != null) {
                        listener.onStart(-2);
                        try {
                            for (int i = 0; !cancelled && i < 20; i++) {
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String urlStr = "www.baidu.com";
                        if (checkDns(urlStr)) {
                            listener.onResult(-2, true);
                        } else {
                            listener.onResult(-2, false);
                        }
                    }
                } else if (type == checkType_DNS_XMPP) {
                    if (!cancelled && listener != null) {
                        listener.onStart(-3);
                        try {
                            for (int i = 0; !cancelled && i < 20; i++) {
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String urlStr = AppConfig.getXmppHost();
                        if (checkDns(urlStr)) {
                            listener.onResult(-3, true);
                        } else {
                            listener.onResult(-3, false);
                        }
                    }
                    // The flag is re-checked here so that a cancel during the XMPP DNS step skips
                    // the server-list step.
                    if (!cancelled && listener != null) {
                        listener.onStart(-4);
                        try {
                            for (int i = 0; !cancelled && i < 20; i++) {
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (checkMoliInterface()) {
                            listener.onResult(-4, true);
                        } else {
                            listener.onResult(-4, false);
                        }
                    }
                } else if (type == checkType_Plugins) {
                    if (!cancelled && listener != null) {
                        listener.onStart(-5);
                        try {
                            for (int i = 0; !cancelled && i < 20; i++) {
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (checkPlugins()) {
                            listener.onResult(-5, true);
                        } else {
                            listener.onResult(-5, false);
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * All progress text from the checks passes through here and is dropped when no listener is
     * set.
     */
    private void log(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }
}
