package com.belnovio.android.net.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Synchronous HTTP calls on HttpURLConnection (which follows the JVM's proxy settings). Each call
 * answers null or false when the request fails or the server answers other than 2xx.
 */
public final class HttpRequest {
    private static final int TIMEOUT = 15000;

    private HttpRequest() {
    }

    /**
     * Sets the method, the time-outs and gzip transfer on a connection that is not yet connected.
     */
    public static void setMethod(HttpURLConnection connection, String method) throws IOException {
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setDoOutput("POST".equals(method));
    }

    /**
     * Reads the whole stream, unzipping it when the content encoding is gzip.
     */
    public static byte[] readInputStream(InputStream in, String contentEncoding) throws IOException {
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static String httpRequestString(String url) {
        byte[] data = request(url, "GET", null, null);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static JSONObject httpRequestJSONObject(String url) {
        Object json = JsonParser.parseJSONObject(httpRequestString(url));
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    public static boolean downloadFile(String url, String path) {
        byte[] data = request(url, "GET", null, null);
        if (data == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when a GET of the url answers 2xx.
     */
    public static boolean checkHttpConnected(String url) {
        return checkHttpConnected(url, null);
    }

    /**
     * True when a GET of the url with the given request headers answers 2xx.
     */
    public static boolean checkHttpConnected(String url, Map<String, String> headers) {
        return request(url, "GET", null, headers) != null;
    }

    /**
     * POSTs the file's content; true when the server answers 2xx.
     */
    public static boolean uploadFile(File file, String url) {
        try {
            return request(url, "POST", Files.readAllBytes(file.toPath()), null) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public static String syncPost(String url, byte[] body) {
        return syncPost(url, body, null);
    }

    /**
     * POSTs the body with the given request headers and returns the answer text.
     */
    public static String syncPost(String url, byte[] body, Map<String, String> headers) {
        byte[] data = request(url, "POST", body, headers);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * GETs the url in the background, dropping the answer.
     */
    public static void asyncGet(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url, "GET", null, null);
            }
        }, "HttpRequest").start();
    }

    private static byte[] request(String url, String method, byte[] body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            setMethod(connection, method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            return readInputStream(connection.getInputStream(), connection.getContentEncoding());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
