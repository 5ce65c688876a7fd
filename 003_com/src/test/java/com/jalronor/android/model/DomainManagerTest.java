package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;

import com.belnovio.android.util.Utility;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DomainManagerTest {
    @Test
    public void domainThatAnsweredIsTriedFirst() {
        Utility.setContext(RuntimeEnvironment.getApplication());
        DomainManager manager = new DomainManager();
        String[] domains = RuntimeEnvironment.getApplication().getResources().getStringArray(com.jalronor.android.v2.R.array.serverdomain);
        assertEquals(Arrays.asList(domains), manager.getDomainList());
        manager.onUrlSuccess("http://" + domains[1] + "/api/video?id=1");
        assertEquals(domains[1], manager.getDomainList().get(0));
        assertEquals(domains.length, manager.getDomainList().size());
        manager.onUrlSuccess("http://elsewhere.example/x");
        assertEquals(domains[1], manager.getDomainList().get(0));
        manager.onUrlSuccess("http://" + domains[0] + "?a=1");
        assertEquals(domains[0], manager.getDomainList().get(0));
    }
}
