package com.belnovio.android.net.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous GET on a worker pool per kind ("WEB"). On a worker thread the callback gets
 * RequestComplete(key, body bytes) - wrapped in WebResponseData when the server names the data's
 * time label in a "time-label" header - or RequestError(key, HTTP code or 0, reason).
 */
public class WebRequest {
    private static final String TIME_LABEL = "time-label";
    private static final Map<String, ExecutorService> pools = new HashMap<String, ExecutorService>();
    private final ExecutorService pool;

    public WebRequest(final String kind) {
        synchronized (pools) {
            ExecutorService kindPool = pools.get(kind);
            if (kindPool == null) {
                kindPool = Executors.newFixedThreadPool(4, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "WebRequest-" + kind);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                pools.put(kind, kindPool);
            }
            pool = kindPool;
        }
    }

    public void queue(String url, AsyncRequest callback, Object key) {
        queue(url, callback, key, 0, false);
    }

    /**
     * @param retries further tries after a failed one
     * @param binary  the body is handed on as bytes alone, without the time label
     */
    public void queue(final String url, final AsyncRequest callback, final Object key, final int retries, final boolean binary) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String reason = null;
                Object result = null;
                for (int i = 0; i <= retries && result == null; i++) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        HttpRequest.setMethod(connection, "GET");
                        code = connection.getResponseCode();
                        if (code / 100 != 2) {
                            reason = connection.getResponseMessage();
                            continue;
                        }
                        byte[] body = HttpRequest.readInputStream(connection.getInputStream(), connection.getContentEncoding());
                        String timeLabel = connection.getHeaderField(TIME_LABEL);
                        if (binary || timeLabel == null) {
                            result = body;
                        } else {
                            WebResponseData data = new WebResponseData();
                            data._data = body;
                            data._timeLabel = timeLabel;
                            String asked = getTimeLabel(url);
                            data._outofDate = asked != null && !asked.equals(timeLabel);
                            result = data;
                        }
                    } catch (Exception e) {
                        code = 0;
                        reason = e.toString();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                if (result != null) {
                    callback.RequestComplete(key, result);
                } else {
                    callback.RequestError(key, code, reason);
                }
            }
        });
    }

    /**
     * The time label that the url asks with (its last "time-label" parameter), or null.
     */
    private static String getTimeLabel(String url) throws Exception {
        int start = url.lastIndexOf("&" + TIME_LABEL + "=");
        if (start < 0) {
            return null;
        }
        start += TIME_LABEL.length() + 2;
        int end = url.indexOf('&', start);
        return URLDecoder.decode(end < 0 ? url.substring(start) : url.substring(start, end), "UTF-8");
    }
}
