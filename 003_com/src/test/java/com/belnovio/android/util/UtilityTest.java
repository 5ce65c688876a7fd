package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    @Test
    public void parsesServerValuesWithDefaults() throws Exception {
        assertEquals(12, Utility.parseInt(" 12 "));
        assertEquals(3, Utility.parseInt(3.7));
        assertEquals(-1, Utility.parseInt("x", -1));
        assertEquals(-1, Utility.parseInt(null, -1));
        assertEquals(1480000000000L, Utility.parseLong("1480000000000"));
        assertTrue(Utility.parseBoolean("1"));
        assertTrue(Utility.parseBoolean("TRUE"));
        assertFalse(Utility.parseBoolean(0));
        assertTrue(Utility.parseBoolean("maybe", true));

        JSONObject json = JsonUtil.getJsonObject("{\"n\":\"7\",\"s\":null,\"o\":{\"a\":[1]}}");
        assertEquals(7, JsonUtil.getJsonInt(json, "n", 0));
        assertEquals("def", JsonUtil.getJsonString(json, "s", "def"));
        assertEquals(1, JsonUtil.getObject(JsonUtil.getJsonArray(JsonUtil.getJsonObject(json, "o"), "a"), 0));
        assertNull(JsonUtil.getJsonObject("[1]"));
        assertNull(JsonUtil.getJsonArray(null, "a"));

        assertEquals("http://h/p?a=1", Utility.appendUrlQuery("http://h/p", "a=1"));
        assertEquals("http://h/p?a=1&b=2", Utility.appendUrlQuery("http://h/p?a=1", "b=2"));
        assertTrue(Utility.checkWebCacheStringIsEmpty(" [] "));
    }

    @Test
    public void realNetworkNeedsAConnectedActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        Utility.setContext(context);
        assertTrue(Utility.checkRealNetwork());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Utility.checkRealNetwork());
        assertFalse(Utility.checkNetwork());
    }
}
