package com.quatevex.ad.appsdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.Base64;

import com.quatevex.ad.appsdk.component.AppSDkModel;
import com.quatevex.ad.appsdk.network.RequestInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad SDK manager's device report and ad fetch, sent through the http proxy settings to a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AppADSDKManagerTest {
    private final Map<String, String> received = new ConcurrentHashMap<String, String>();
    private HttpServer server;
    private String oldHost, oldPort;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.put(uri.substring(0, uri.indexOf('?') < 0 ? uri.length() : uri.indexOf('?')), uri + " " + body);
            String answer = uri.contains("/Campaign/getInfo") ? "{\"imageLink\":\"http://img.example/a.png\",\"monitoringCodeList\":"
                    + "[{\"monitoringType\":\"MZ\",\"urlTemplate\":\"http://track.example/mz?ip=__IP__&t=__TIME__&os=__OS__\"}]}" : "{}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        oldHost = System.setProperty("http.proxyHost", "127.0.0.1");
        oldPort = System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        server.stop(0);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void await(String key) throws InterruptedException {
        for (int i = 0; i < 250 && !received.containsKey(key); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(key, received.containsKey(key));
    }

    @Test
    public void initReportsDeviceAndAdModelIsFetchedAndMonitored() throws Exception {
        AppADSDKManager manager = AppADSDKManager.getInstance(RuntimeEnvironment.getApplication());
        manager.init("key1", "app1");
        await("http://ad.example/putData");
        String posted = received.get("http://ad.example/putData");
        String ticket = new JSONObject(posted.substring(posted.indexOf(' ') + 1)).getString("quatevex");
        assertTrue(ticket.startsWith("quatevex"));
        StringBuilder base64 = new StringBuilder();
        for (int i = "quatevex".length(); i + 1 < ticket.length(); i += 2) {
            base64.append(ticket.charAt(i + 1)).append(ticket.charAt(i));
        }
        JSONObject device = new JSONObject(new String(Base64.decode(base64.toString(), Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals(Build.MODEL, device.getString("model"));

        final AppSDkModel[] model = new AppSDkModel[1];
        manager.getModelFromRequest("space9", new RequestInterface.IADmodel() {
            @Override
            public void onAdModelBack(AppSDkModel m) {
                model[0] = m;
            }
        });
        await("http://track.example/mz");
        assertNotNull(model[0]);
        assertEquals("http://img.example/a.png", model[0].getImageLink());
        assertTrue(received.get("http://ad.example/Campaign/getInfo").contains("media=app1&seckey=key1&ad_space=space9&IPAddress="));
        String tracked = received.get("http://track.example/mz");
        assertTrue(tracked, tracked.matches("http://track\\.example/mz\\?ip=" + manager.getRawIpForButton().replace(".", "\\.") + "&t=\\d+&os= "));
    }
}
