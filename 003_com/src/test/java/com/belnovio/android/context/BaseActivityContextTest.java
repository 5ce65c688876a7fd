package com.belnovio.android.context;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityContextTest {

    @Test
    public void keepsFiftyBitmapsPerActivityAndRecyclesDroppedOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ActivityContextManager.onActivityStatus(activity, 1);
        BaseActivityContext context = ActivityContextManager.getContext(activity);
        Bitmap[] bitmaps = new Bitmap[51];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            context.putToLruCache("k" + i, bitmaps[i]);
        }
        assertNull(context.getLruCache("k0"));
        assertTrue(bitmaps[0].isRecycled());
        context.putToLruCache("k1", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertSame(bitmaps[1], context.getLruCache("k1"));
        context.removeLruCache("k2");
        assertTrue(bitmaps[2].isRecycled());

        ActivityContextManager.onActivityStatus(activity, 7);
        assertNull(ActivityContextManager.getContext(activity));
        assertTrue(context.isDestroyed());
        assertTrue(bitmaps[50].isRecycled());
        context.putToLruCache("k1", bitmaps[1]);
        assertNull(context.getLruCache("k1"));
    }
}
