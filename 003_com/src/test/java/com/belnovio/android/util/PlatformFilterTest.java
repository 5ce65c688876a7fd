package com.belnovio.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.common.AppType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformFilterTest {
    @Test
    public void matchesPlatformAppTypeAndVersionBounds() throws Exception {
        Utility.setContext(RuntimeEnvironment.getApplication());
        Utility.setAppType(AppType.JalroNorBaby);
        int version = Utility.getVersionCode();
        assertTrue(PlatformFilter.matchesPlatform(null, "android"));
        assertTrue(PlatformFilter.isSupported(new JSONObject("{\"replace\":3}"), "android"));
        assertTrue(PlatformFilter.matchesCurrentPlatform(new JSONObject("{\"platform\":\"ios, Android\",\"app\":\"JalroNorBaby\"}")));
        assertFalse(PlatformFilter.matchesCurrentPlatform(new JSONObject("{\"platform\":\"ios\"}")));
        assertFalse(PlatformFilter.matchesCurrentPlatform(new JSONObject("{\"app\":\"JalroNor\"}")));
        assertTrue(PlatformFilter.matchesCurrentPlatform(new JSONObject("{\"minver\":" + version + ",\"maxver\":" + version + "}")));
        assertFalse(PlatformFilter.matchesCurrentPlatform(new JSONObject("{\"minver\":" + (version + 1) + "}")));

        assertTrue(ConditionEvaluator.evaluate(null));
        assertTrue(ConditionEvaluator.evaluate("{\"platform\":\"android\"}"));
        assertFalse(ConditionEvaluator.evaluate("{\"app\":\"MoliTVHD\"}"));
        assertFalse(ConditionEvaluator.evaluate("platform=android"));
        Utility.setAppType(AppType.JalroNor);
    }
}
