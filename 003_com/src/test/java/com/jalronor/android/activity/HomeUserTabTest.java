package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.widget.ListView;

import com.jalronor.android.TvHost;
import com.jalronor.android.model.AppInfo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.LocalAppListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen's user tab by keys from the launcher: its tiles open the user and setting
 * screens, and the installed apps' list starts an app.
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
			// the apps list holds the TV's one app; ENTER starts it
			host.press("BACK", "UP");
			opens(host, LocalAppActivity.class);
			ListView apps = ((LocalAppListView) host.top().findViewById(R.id.AppListView)).getListView();
			assertEquals("Game", ((AppInfo) apps.getItemAtPosition(0)).name);
			host.press("ENTER");
			assertEquals(new ComponentName("org.example.game", "org.example.game.Main"), host.otherApp.getComponent());
			host.press("BACK", "RIGHT");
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
