package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExpiringCacheTest {
    @Test
    public void entriesExpireAfterTtlAndLeastRecentlyUsedIsEvicted() throws Exception {
        ExpiringCache<String, String> cache = new ExpiringCache<String, String>(2);
        cache.putWithTtl("a", "1", 50);
        cache.put("b", "2");
        assertEquals("1", cache.get("a"));
        Thread.sleep(80);
        assertNull(cache.get("a"));

        cache.put("c", "3");
        cache.get("b");
        cache.put("d", "4");
        assertNull(cache.get("c"));
        assertEquals("2", cache.get("b"));
        assertEquals("2", cache.put("b", "5"));
        assertEquals("5", cache.remove("b"));
        cache.clear();
        assertNull(cache.get("d"));
    }
}
