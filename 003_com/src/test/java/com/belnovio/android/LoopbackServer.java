package com.belnovio.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test http server on 127.0.0.1: answers paths under /ok/ with 200 and the bytes "image", every
 * other path with 404, and records each request (path?query and its M-Track header).
 */
public final class LoopbackServer implements HttpHandler {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public final List<String> trackHeaders = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String pathAndQuery) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits up to 5 s until count requests came in. */
    public void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 250 && requests.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getRawPath();
        requests.add(query == null ? path : path + "?" + query);
        String track = exchange.getRequestHeaders().getFirst("M-Track");
        if (track != null) trackHeaders.add(track);
        byte[] body = "image".getBytes("UTF-8");
        boolean ok = path.startsWith("/ok/");
        exchange.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
        if (ok) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
