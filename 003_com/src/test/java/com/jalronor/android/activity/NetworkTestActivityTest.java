package com.jalronor.android.activity;

import static com.jalronor.android.activity.SettingScreensTest.myTab;
import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalronor.android.TvHost;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The network test, from the My tab's tile by keys: its checks run against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NetworkTestActivityTest {
	private static int iconOf(NetworkTestActivity activity, int rowId) {
		ImageView icon = (ImageView) ((ViewGroup) activity.findViewById(rowId)).getChildAt(1);
		return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void runsTheFiveChecksShowsEachResultAndWritesItsLog() throws Exception {
		TvHost host = TvHost.start();
		try {
			host.press(myTab("DOWN", "RIGHT", "RIGHT", "ENTER"));
			final NetworkTestActivity activity = (NetworkTestActivity) host.top();
			// a TV shows no back arrow to focus: its BACK key leaves
			assertFalse(activity.findViewById(R.id.BackSet).isShown());
			final File logs = new File(AppConfig.getAppLogPath());
			// each check pauses 2 s first
			for (int i = 0; i < 5; i++)
				Thread.sleep(2000);
			waitUntil(() -> logs.list() != null && logs.list((dir, name) -> name.startsWith("diagnosis_")).length == 1);
			assertEquals(R.drawable.icon_ok, iconOf(activity, R.id.checkout_wifi));
			for (int row : new int[] {R.id.checkout_dns, R.id.checkout_server}) {
				int icon = iconOf(activity, row);
				assertTrue(icon == R.drawable.icon_ok || icon == R.drawable.icon_error);
			}
			// every server of the server list answers
			assertEquals(R.drawable.icon_ok, iconOf(activity, R.id.checkout_interface));
			// the catalog's settings list no plugin versions; the last row shows whole on the screen
			assertEquals(R.drawable.icon_error, iconOf(activity, R.id.checkout_plugin));
			Rect shown = new Rect();
			View plugin = activity.findViewById(R.id.checkout_plugin);
			assertTrue(plugin.getGlobalVisibleRect(shown) && shown.height() == plugin.getHeight());
		} finally {
			host.stop();
		}
	}
}
