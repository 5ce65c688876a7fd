package com.aliyun.pcdnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PcdnClientTest {
    @Test
    public void startsContainerOnItsOwnThreadAndResolvesThroughIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File cacheDir = new File(root, "aliyunpcdn");
        assertEquals(-1, PcdnClient.startPcdn(context, null, "vod", "k", null, null));
        assertEquals(0, PcdnClient.startPcdn(context, "device1", "vod", "k", null, null));
        for (int i = 0; i < 100 && !cacheDir.isDirectory(); i++) {
            Thread.sleep(20);
        }
        assertTrue(cacheDir.isDirectory());
        assertEquals("http://video.example/a.m3u8", PcdnClient.resolveAddress("a", "http://video.example/a.m3u8", 8080));
        assertEquals("def", PcdnClient.fetchPcdnValue("peers", "def", "vod"));
    }
}
