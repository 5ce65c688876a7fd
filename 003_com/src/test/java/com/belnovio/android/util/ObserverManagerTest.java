package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverManagerTest {
    private final List<String> calls = new ArrayList<String>();

    private MRObserver observer(final String name, final boolean removeSelf) {
        return new MRObserver() {
            @Override
            public void notify(String key, Object sender, Object data) {
                calls.add(name + ":" + key + "=" + data);
                if (removeSelf) {
                    ObserverManager.getInstance().removeObserver(this);
                }
            }
        };
    }

    @Test
    public void notifiesEachObserverOnceInOrderAndRemovesFromEveryKey() {
        ObserverManager manager = ObserverManager.getInstance();
        MRObserver a = observer("a", true);
        MRObserver b = observer("b", false);
        manager.addObserver("notify_x", a);
        manager.addObserver("notify_x", a);
        manager.addObserver("notify_x", b);
        manager.addObserver("notify_y", b);

        manager.notify("notify_x", this, 1);
        manager.notify("notify_x", this, 2);
        assertEquals("[a:notify_x=1, b:notify_x=1, b:notify_x=2]", calls.toString());

        manager.removeObserver(b);
        manager.notifyAsync("notify_y", this, 3);
        manager.notify("notify_x", this, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, calls.size());

        manager.addObserver("notify_y", b);
        manager.notifyAsync("notify_y", this, 5);
        assertEquals(3, calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b:notify_y=5", calls.get(3));
        manager.removeObserver(b);
    }
}
