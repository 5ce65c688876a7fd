package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoader2Test {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private FrameLayout container;
    private ImageView imageView;

    @Before
    public void setUp() throws Exception {
        Utility.setContext(RuntimeEnvironment.getApplication());
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                requests.incrementAndGet();
                boolean ok = exchange.getRequestURI().getPath().startsWith("/img/");
                exchange.sendResponseHeaders(ok ? 200 : 404, ok ? png.size() : -1);
                if (ok) exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            }
        });
        server.start();
        container = new FrameLayout(RuntimeEnvironment.getApplication());
        imageView = new ImageView(RuntimeEnvironment.getApplication());
        container.addView(imageView);
        ImageLoader2.getInstance().start();
    }

    @After
    public void tearDown() {
        ImageLoader2.destroy();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lets the main looper run until the view shows a bitmap or the time is up. */
    private void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end
                && !(imageView.getDrawable() instanceof BitmapDrawable); ) {
            // Advancing the clock also releases the loader thread's delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsToLocalPathAndShowsBitmapInTaggedView() throws Exception {
        String url = url("/img/a.png");
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        imageView.setTag(url + 3);
        ImageLoader2.getInstance().displayImage(container, imageView, url, local.getPath(), 3, 0, true, 1);
        runFor(5000);

        assertTrue(ImageLoader2.getInstance().isImageLoaded(imageView, url));
        assertTrue(imageView.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
        assertTrue(local.exists());
        assertEquals(1, requests.get());
    }

    @Test
    public void skipsIndexesOutsideVisibleRangeAndDropsFailedDownloads() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.png");
        ImageLoader2.getInstance().setVisibleRange(5, 10);
        imageView.setTag(url("/img/a.png") + 0);
        ImageLoader2.getInstance().loadImage(container, imageView, url("/img/a.png"), local.getPath(), 0);
        runFor(800);
        assertEquals(0, requests.get());

        imageView.setTag(url("/missing.png") + 6);
        ImageLoader2.getInstance().loadImage(container, imageView, url("/missing.png"), local.getPath(), 6);
        runFor(1500);
        assertEquals(1, requests.get());
        assertFalse(local.exists());
        assertFalse(new File(local.getPath() + ".tmp").exists());
        assertFalse(imageView.getDrawable() instanceof BitmapDrawable);
    }
}
