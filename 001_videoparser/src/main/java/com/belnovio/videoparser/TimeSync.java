/*
 * Estimates server time in seconds by keeping an offset between a remote clock and the local
 * clock, stored in a lazily created singleton. getServerTime refreshes that offset when unsynced
 * or after an hour. It tries a web server's Date header, then a JSON time API, then SNTP, and
 * falls back to local time if all three fail. formatTime renders the resulting value in the
 * Asia/Shanghai zone.
 */
package com.belnovio.videoparser;

import android.text.TextUtils;

import com.belnovio.android.net.util.SntpClient;
import com.belnovio.android.plugin.ParserException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public final class TimeSync
{
  private static TimeSync instance = null;
  private static HttpFetcher httpFetcher = new HttpFetcher();

  private long offset = 0L;
  private long lastSyncTime = 0L;
  private boolean synced = false;

  private TimeSync()
  {
  }

  public static long getServerTime()
  {
    TimeSync ts = getInstance();
    long local = System.currentTimeMillis() / 1000L;

    // A resync happens when never synced, or when local time differs from the last sync by more
    // than 3600 s in either direction, so a clock moved backward also triggers one. synced is
    // cleared first, so a failed attempt falls back to local time.
    if ((!ts.synced) || (local == 0L) || (Math.abs(ts.lastSyncTime - local) > 3600L)) {
      long remote = 0L;
      ts.synced = false;

      remote = fetchBaiduTime();
      if (remote <= 0L) {
        remote = fetchLetvTime();
      }
      if (remote <= 0L) {
        remote = SntpClient.getNow() / 1000L;
      }

      if (remote > 0L) {
        ts.lastSyncTime = (System.currentTimeMillis() / 1000L);
        // The offset is measured against the time after the fetches; e.g. remote 1000 and local
        // 990 give offset 10, and a later local 1200 returns 1210.
        ts.offset = (remote - ts.lastSyncTime);
        ts.synced = true;
      }
    }

    return ts.synced ? local + ts.offset : local;
  }

  public static String formatTime(String format) {
    String time = null;

    try {
      // Returns null for an empty pattern or when formatting throws, e.g. on an invalid pattern.
      if (!TextUtils.isEmpty(format)) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        time = sdf.format(new Date(getServerTime() * 1000L));
      }
    }
    catch (Exception localException)
    {
    }
    return time;
  }

  private static synchronized TimeSync getInstance() {
    if (instance == null) {
      instance = new TimeSync();
    }
    return instance;
  }

  private static long fetchLetvTime()
  {
    String info = null;
    HashMap httpHeader = new HashMap();
    httpHeader.put("Accept", "*/*");
    httpHeader.put("Connection", "close");
    String api = String.format("http://api.letv.com/time?timestamp=%d", new Object[] { Long.valueOf(System.currentTimeMillis() / 1000L) });
    try {
      info = httpFetcher.request(api, "Dalvik/1.6.0 (Linux; U; Android 4.2.2; MiBOX1S Build/CADEV)", httpHeader, null, "utf-8", false);
    }
    catch (ParserException e) {
      e.printStackTrace();
      info = null;
    }
    if (!TextUtils.isEmpty(info)) {
      try {
        // The reply must be a JSON object with a numeric stime in seconds; anything else yields
        // -1.
        return new JSONObject(info).getLong("stime");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return -1L;
  }

  private static long fetchBaiduTime()
  {
    long time = -1L;
    HttpURLConnection conn = null;

    try
    {
      conn = (HttpURLConnection)new URL("http://www.baidu.com/").openConnection();
      conn.setReadTimeout(3000);
      conn.setConnectTimeout(2000);
      // Redirects are not followed, so the Date header of the first response is used. With no Date
      // header, getDate returns 0, which getServerTime treats as a failure just like -1.
      conn.setInstanceFollowRedirects(false);
      time = conn.getDate() / 1000L;
    }
    catch (Throwable localThrowable) {
    }
    finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    return time;
  }
}
