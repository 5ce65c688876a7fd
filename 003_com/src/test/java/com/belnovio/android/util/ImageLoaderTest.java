package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnovio.android.LoopbackServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private LoopbackServer server;
    private final List<String> results = new CopyOnWriteArrayList<String>();

    private final ImageLoader.ImageLoadListener listener = new ImageLoader.ImageLoadListener() {
        @Override
        public void onSuccess(String filePath) {
            results.add(filePath);
        }

        @Override
        public void onError() {
            results.add("error");
        }
    };

    @Before
    public void setUp() throws Exception {
        Utility.setContext(RuntimeEnvironment.getApplication());
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        ImageLoader.release();
        server.stop();
    }

    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 250 && results.size() < count; i++) {
            // Advancing the clock releases the loader thread's delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void sameImageRequestedTwiceIsDownloadedOnceForBothListeners() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene/poster.jpg");
        // As a scene does: no start() call before loadImage.
        ImageLoader.getInstance().loadImage(server.url("/ok/poster.jpg"), file.getPath(), listener);
        ImageLoader.getInstance().loadImage(server.url("/ok/poster.jpg"), file.getPath(), listener);
        awaitResults(2);
        assertEquals(2, results.size());
        assertEquals(file.getPath(), results.get(0));
        assertEquals(file.getPath(), results.get(1));
        assertEquals(1, server.requests.size());
        assertEquals("image", Utility.readFile(file.getPath()));
    }

    @Test
    public void failedDownloadReportsErrorAndLeavesNoFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene/none.jpg");
        ImageLoader.getInstance().loadImage(server.url("/missing.jpg"), file.getPath(), listener);
        awaitResults(1);
        assertEquals("error", results.get(0));
        assertFalse(file.exists());
    }
}
