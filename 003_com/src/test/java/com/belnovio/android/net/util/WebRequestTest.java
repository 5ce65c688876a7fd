package com.belnovio.android.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WebRequestTest {
    private HttpServer server;
    private String base;
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
    private final AsyncRequest callback = new AsyncRequest() {
        @Override
        public void RequestComplete(Object context, Object result) {
            answers.add(new Object[] {context, result});
        }

        @Override
        public void RequestError(Object context, int code, String message) {
            answers.add(new Object[] {context, code});
        }
    };

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getQuery().contains("label")) {
                    exchange.getResponseHeaders().add("time-label", "T 2");
                }
                byte[] body = "{\"total\":3}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object[] next() throws InterruptedException {
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no callback", answer != null);
        return answer;
    }

    @Test
    public void queuedRequestsCallBackWithBodyTimeLabelOrError() throws Exception {
        WebRequest request = new WebRequest("WEB");
        request.queue(base + "/list?page=1", callback, 1);
        Object[] answer = next();
        assertEquals(1, answer[0]);
        assertEquals(3, ((JSONObject) JsonParser.parseJSONObject(new String((byte[]) answer[1], "UTF-8"))).getInt("total"));

        request.queue(base + "/list?label=1&time-label=T%201", callback, 2);
        WebResponseData data = (WebResponseData) next()[1];
        assertEquals("T 2", data._timeLabel);
        assertTrue(data._outofDate);
        assertEquals("{\"total\":3}", new String((byte[]) data._data, "UTF-8"));

        request.queue(base + "/missing", callback, 3);
        assertEquals(404, next()[1]);

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        request.queue("http://127.0.0.1:" + closed.getLocalPort() + "/list", callback, 4);
        answer = next();
        assertEquals(4, answer[0]);
        assertEquals(0, answer[1]);
    }
}
