/*
 * Keeps a map of statistic keys to boolean flags loaded from a remote JSON endpoint. In debug
 * builds a daemon timer calls refresh at once and then every two hours. Each refresh downloads on
 * a new thread, parses [key, boolean] pairs into a fresh map, and swaps it in only if the reply
 * reports success and every pair parses. getList returns the current map.
 */
package com.jalronor.android.statistic;

import com.belnovio.android.util.Utility;
import com.belnovio.videoparser.HttpFetcher;
import com.belnovio.videoparser.ch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AutoStatConfig {
    /**
     * Volatile because refresh threads replace the whole map, and getList callers on other threads
     * must see the new reference.
     */
    volatile Map mStatList = Collections.synchronizedMap(new HashMap());
    private Timer mCheckTimer;
    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
     */
    private final static int kCheckInterval = 2 * 60 * 60 * 1000;
    private static final String kApiFormat = "http://api2.tv.example/v20/tv/stat.json";

    public AutoStatConfig() {
        // Periodic refresh only runs in debug builds
        if (Utility.DEBUG) {
            // A daemon timer does not keep the process alive, and a delay of 0 runs the first
            // refresh immediately.
            mCheckTimer = new Timer(true);
            mCheckTimer.schedule(new TimerTask() {
                public void run() {
                    refresh();
                }
            }, 0, kCheckInterval);
        }
    }

    final String downloadConfig() {
        String apiUrl = String.format(kApiFormat);
        HttpFetcher httpClient = new HttpFetcher();
        String prefString = null;
        try {
            prefString = ch.a(httpClient.request(apiUrl, null, null,null, "utf-8", false));
        } catch (Throwable e) {
            // Any failure is swallowed and null is returned, which refresh treats as no update.
            e.printStackTrace();
        }
        return prefString;
    }

    final void refresh() {
        (new Thread(new Runnable() {
            public void run() {
                String s = downloadConfig();
                Map statList = Collections.synchronizedMap(new HashMap());
                if (s != null && s.length() > 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        if (jsonObj != null && jsonObj.has("success") && jsonObj.getBoolean("success")) {
                            JSONArray categoryArray = jsonObj.getJSONArray("array");
                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONArray pairArray = categoryArray.getJSONArray(i);
                                if (pairArray != null) {
                                    String key = pairArray.getString(0);
                                    boolean value = pairArray.getBoolean(1);
                                    statList.put(key, value);
                                }
                            }
                            // This is assigned only after the loop completes, so a bad pair throws
                            // before this line and the previous map stays in place.
                            mStatList = statList;
                        }
                    } catch (Throwable e) {
                        if (Utility.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        })).start();
    }

    public synchronized Map getList() {
        return mStatList;
    }
}
