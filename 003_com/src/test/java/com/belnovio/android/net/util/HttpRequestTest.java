package com.belnovio.android.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestTest {
    private HttpServer server;
    private String base;

    /** Answers GET with a gzipped JSON text, POST with "method type body" as it came. */
    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                if ("GET".equals(exchange.getRequestMethod())) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                    gzip.write("{\"name\":\"tv\"}".getBytes("UTF-8"));
                    gzip.close();
                    body = zipped.toByteArray();
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                } else {
                    body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                            + new String(HttpRequest.readInputStream(exchange.getRequestBody(), null), "UTF-8")).getBytes("UTF-8");
                }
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

    @Test
    public void getPostDownloadAndFailures() throws Exception {
        assertEquals("tv", HttpRequest.httpRequestJSONObject(base + "/echo").getString("name"));
        assertEquals("POST multipart/form-data [1]",
                HttpRequest.syncPost(base + "/echo", "[1]".getBytes(), Collections.singletonMap("Content-Type", "multipart/form-data")));

        File file = File.createTempFile("download", ".json");
        assertTrue(HttpRequest.downloadFile(base + "/echo", file.getPath()));
        assertEquals("{\"name\":\"tv\"}", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(HttpRequest.uploadFile(file, base + "/echo"));
        file.delete();

        assertFalse(HttpRequest.checkHttpConnected(base + "/missing"));
        assertNull(HttpRequest.httpRequestString(base + "/missing"));
    }
}
