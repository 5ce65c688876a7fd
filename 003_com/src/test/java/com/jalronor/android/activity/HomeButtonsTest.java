package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.jalronor.android.TvHost;
import com.jalronor.android.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen's buttons by keys from the launcher: Sign in below the tiles, Search above them,
 * and BACK's exit question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeButtonsTest {
	@Test
	public void signInBelowTheTilesAndSearchAboveThemOpenTheirScreensAndBackAsksBeforeLeaving() throws Exception {
		TvHost host = TvHost.start();
		try {
			// from the tabs down to the tiles, and on below them to Sign in
			host.press("ENTER", "DOWN", "DOWN");
			assertEquals(R.id.UserBtn, host.focused().getId());
			host.press("ENTER");
			assertEquals(UserActivity.class, host.top().getClass());
			// back on Sign in: UP to the tile, the tabs, then Search
			host.press("BACK", "UP", "UP", "UP");
			assertEquals(R.id.SearchBtnLayout, host.focused().getId());
			host.press("ENTER");
			assertEquals(SearchActivity.class, host.top().getClass());

			// back from search the focus goes to the tabs; BACK then asks first, on Cancel: ENTER keeps
			// the app open
			host.press("BACK", "BACK", "BACK");
			assertNotNull(host.window().findViewById(R.id.ExitContentLayout));
			host.press("ENTER");
			assertEquals(HomeActivity.class, host.top().getClass());
			assertSame(host.top().getWindow().getDecorView(), host.window());
		} finally {
			host.stop();
		}
	}
}
