package com.jalronor.android.statistic;

import static org.junit.Assert.assertEquals;

import com.belnovio.android.util.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stat switch list, fetched through the http proxy settings from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AutoStatConfigTest {
    @Test
    public void debugBuildLoadsSwitchListAndKeepsItOnBadAnswer() throws Exception {
        final String[] answer = {"{\"success\":true,\"array\":[[\"play\",true],[\"ad\",false]]}"};
        final int[] served = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v20/tv/stat.json", exchange -> {
            byte[] bytes = ("api2.tv.example".equals(exchange.getRequestURI().getHost()) ? answer[0] : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
            synchronized (served) {
                served[0]++;
            }
        });
        server.start();
        String oldHost = System.setProperty("http.proxyHost", "127.0.0.1");
        String oldPort = System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        boolean oldDebug = Utility.DEBUG;
        try {
            Utility.DEBUG = true;
            AutoStatConfig config = new AutoStatConfig();
            for (int i = 0; i < 250 && config.getList().size() < 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(Boolean.TRUE, config.getList().get("play"));
            assertEquals(Boolean.FALSE, config.getList().get("ad"));

            answer[0] = "{\"success\":true,\"array\":[[\"live\",true],[\"vip\"]]}";
            config.refresh();
            for (int i = 0; i < 250 && served[0] < 2; i++) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
            assertEquals(2, config.getList().size());
            assertEquals(null, config.getList().get("live"));
        } finally {
            Utility.DEBUG = oldDebug;
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
            server.stop(0);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
