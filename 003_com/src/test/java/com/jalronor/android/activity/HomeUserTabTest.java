package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalronor.android.TvHost;
import com.jalronor.android.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's user tab by keys from the launcher: its tiles open the user and setting
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeUserTabTest {
	@Test
	public void theMyTabsTilesOpenTheUserAndSettingScreens() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the last tab's tiles, two to a column: history, favourites | apps, settings | live settings,
			// network test | account
			host.press("ENTER", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "DOWN");
			opens(host, LocalRecordVideoListActivity.class);
			assertEquals(-99, host.top().getIntent().getIntExtra("categoryId", 0));
			host.press("BACK", "DOWN");
			opens(host, LocalRecordVideoListActivity.class);
			assertEquals(-98, host.top().getIntent().getIntExtra("categoryId", 0));
			host.press("BACK", "RIGHT");
			opens(host, SettingActivity.class);
			assertEquals(0, host.top().getIntent().getIntExtra("index", -1));
			// the apps list closes at once with a notice: this host has no apps of the user
			host.press("BACK", "UP", "ENTER");
			TextView notice = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.refresh_meg);
			assertEquals(host.top().getString(R.string.no_result), notice.getText().toString());
			host.press("RIGHT");
			opens(host, SettingActivity.class);
			assertEquals(1, host.top().getIntent().getIntExtra("index", -1));
			host.press("BACK", "DOWN");
			opens(host, NetworkTestActivity.class);
			host.press("BACK", "RIGHT");
			opens(host, AccountBindAcitvity.class);
		} finally {
			host.stop();
		}
	}

	private static void opens(TvHost host, Class<?> screen) throws InterruptedException {
		host.press("ENTER");
		assertEquals(screen, host.top().getClass());
	}
}
