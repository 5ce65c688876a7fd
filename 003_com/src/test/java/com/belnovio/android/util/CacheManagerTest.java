package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.CacheManager.CacheType;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private static final String URL = "http://api.example/v20/list?page=1";

    @Before
    public void setUp() {
        Utility.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savesUnderMd5AndReadsBackWithinExpiry() {
        CacheManager.saveCache(URL, "{\"a\":1}", CacheType.WebVideoData);
        String md5 = MD5Util.getMD5String(URL);
        File file = new File(BaseSetting.getCachePath(), "WebVideoData/" + md5.charAt(0) + "/" + md5);
        assertEquals(file.getPath(), CacheManager.getCacheFile(URL, CacheType.WebVideoData));
        assertEquals("{\"a\":1}", Utility.readFile(file.getPath()));

        // "{}" keeps the earlier copy; the 900 s default expiry reads a fresh file.
        CacheManager.saveCache(URL, "{}", CacheType.WebVideoData);
        assertEquals("{\"a\":1}", CacheManager.loadCache(URL, CacheType.WebVideoData, true));

        file.setLastModified(System.currentTimeMillis() - 960 * 1000L);
        assertNull(CacheManager.loadCache(URL, CacheType.WebVideoData, true));
        assertEquals("{\"a\":1}", CacheManager.loadCache(URL, CacheType.WebVideoData, true, 1000));
        assertEquals("{\"a\":1}", CacheManager.loadCache(URL, CacheType.WebVideoData, false));

        CacheManager.deleteCache(URL, CacheType.WebVideoData);
        assertNull(CacheManager.loadCache(URL, CacheType.WebVideoData, false));

        // File names and download checks are lower-case 32-digit MD5 hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5String("abc"));
        Utility.saveFile(file.getPath(), "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getFileMD5Checksum(file));
    }

    @Test
    public void cleanCacheDropsOldFilesOncePerIntervalAndClearCacheDropsAll() {
        CacheManager.saveCache("old", "x", CacheType.WebVideoData);
        CacheManager.saveCache("new", "y", CacheType.WebVideoData);
        File old = new File(CacheManager.getCacheFile("old", CacheType.WebVideoData));
        old.setLastModified(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);

        assertTrue(CacheManager.cleanCache());
        assertFalse(old.exists());
        assertEquals("y", CacheManager.loadCache("new", CacheType.WebVideoData, false));

        // Within the 5-day interval a second run leaves an old file alone.
        CacheManager.saveCache("old", "x", CacheType.WebVideoData);
        old.setLastModified(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
        CacheManager.cleanCache();
        assertTrue(old.exists());

        CacheManager.clearCache();
        assertEquals(0, CacheManager.getCacheSize());
    }
}
