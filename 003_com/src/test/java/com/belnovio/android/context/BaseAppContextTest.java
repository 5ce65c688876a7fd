package com.belnovio.android.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAppContextTest {

    @Test
    public void reportsLaunchPauseResumeAndDestroyOfTheWholeApp() {
        final List<Object> statuses = new ArrayList<Object>();
        MRObserver observer = new MRObserver() {
            @Override
            public void notify(String key, Object sender, Object data) {
                statuses.add(data);
            }
        };
        ObserverManager.getInstance().addObserver("notify_app_status_changed", observer);
        BaseAppContext app = new BaseAppContext(RuntimeEnvironment.getApplication());
        assertEquals(Utility.SESSIONID_APP, app.getAppSessionId());
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();

        app.onActivityStatus(first, 1);
        assertTrue(app.isActivated());
        assertNotNull(ActivityContextManager.getContext(first));
        app.onActivityStatus(first, 5);
        app.onActivityStatus(second, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(app.isActivated());

        app.onActivityStatus(second, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(app.isActivated());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(app.isActivated());
        assertFalse(Utility.ACTIVATED);
        app.onActivityStatus(second, 4);
        assertTrue(Utility.ACTIVATED);

        app.onActivityStatus(second, 7);
        app.onActivityStatus(first, 7);
        assertNull(ActivityContextManager.getContext(first));
        assertFalse(app.isActivated());
        assertEquals(0, app.getLaunchDuration());
        assertEquals(Arrays.<Object>asList(1, 2, 4, 3, 5), statuses);
        ObserverManager.getInstance().removeObserver(observer);
    }

    @Test
    public void preparesOnceAndNotifiesWhenPrepared() {
        final int[] counts = new int[2];
        final BaseAppContext app = new BaseAppContext(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onPrepare() {
                counts[0]++;
            }
        };
        MRObserver observer = new MRObserver() {
            @Override
            public void notify(String key, Object sender, Object data) {
                if (sender == app && app.isAppPrepared()) counts[1]++;
            }
        };
        ObserverManager.getInstance().addObserver("notify_app_prepared", observer);
        app.prepareApp();
        app.prepareApp();
        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
        ObserverManager.getInstance().removeObserver(observer);
    }
}
