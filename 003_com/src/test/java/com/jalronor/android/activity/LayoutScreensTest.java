package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalronor.android.v2.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that show server pages and web pages. */
@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {
	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void customPageFromBodyWinsOverUrl() throws Exception {
		Intent intent = intent(CustomActivity.class).putExtra("url", "http://127.0.0.1:9/page")
				.putExtra("body", "<FrameLayout><TextView android:id=\"@+id/body\" android:text=\"from body\"/></FrameLayout>");
		CustomActivity activity = Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
		for (int i = 0; i < 50 && activity.findViewById(com.jalronor.android.layout.LayoutParser.getViewId("@+id/body")) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		TextView text = activity.findViewById(com.jalronor.android.layout.LayoutParser.getViewId("@+id/body"));
		assertEquals("from body", text.getText().toString());
	}

	@Test
	public void dialogWithoutAViewToastsAndFinishes() {
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class,
				intent(DialogActivity.class).putExtra("body", "<NoSuchView/>")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.refresh_meg);
		assertEquals(activity.getString(R.string.failure_load_data), message.getText().toString());
	}

	@Test
	public void browserFinishesOnAnEmptyUrl() {
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
				intent(BrowserActivity.class).putExtra("url", "")).setup().get();
		assertTrue(activity.isFinishing());
	}
}
