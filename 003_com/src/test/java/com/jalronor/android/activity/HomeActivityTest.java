package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.TvHost;
import com.jalronor.android.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The home screen: by keys from the launcher, the server's tabs and tiles (a JVM per class: the
 * app's screens are kept in static lists, so one start from the launcher per class); the splash-ad
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeActivityTest {
	@Test
	public void everyTabShowsItsTileTitlesOnEveryVisitAndEnterOpensTheFocusedTile() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the boot question first, then the tabs
			host.press("ENTER");
			ViewGroup tabs = (ViewGroup) host.top().findViewById(R.id.TabContainer);
			assertEquals("Featured", ((TextView) tabs.getChildAt(0).findViewById(R.id.tag)).getText().toString());
			// to the last tab and back: the tiles come recycled from the tabs before and keep their titles
			for (String key : new String[] {"RIGHT", "RIGHT", "RIGHT", "RIGHT", "LEFT", "LEFT", "LEFT", "LEFT"}) {
				host.press(key);
				assertTrue(titles(host.top().findViewById(R.id.HomeListContainerLayout)) > 0);
			}
			// the view that held the focus during the start is out of the D-pad's way
			host.press("LEFT", "UP");
			assertNotSame(host.top().findViewById(R.id.TempFocusableView), host.focused());

			host.press("DOWN", "RIGHT", "ENTER");
			// the second tile of the first tab is the catalog's video 201
			assertEquals(WebVideoActivity.class, host.top().getClass());
			assertEquals(201, host.top().getIntent().getIntExtra("webVideoId", 0));
		} finally {
			host.stop();
		}
	}

	/** The tile titles with a text on the shown tab; each must show. */
	private static int titles(View view) {
		if (view.getId() == R.id.TileTitleTextView) {
			TextView title = (TextView) view;
			assertTrue(title.getText() + " hidden", title.length() == 0 || title.getVisibility() == View.VISIBLE);
			return title.length() > 0 ? 1 : 0;
		}
		int count = 0;
		if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += titles(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}

	@Test
	public void splashAdScreenClosesWhenTheSplashHidesOrAfterSixSeconds() {
		AdActivity first = Robolectric.buildActivity(AdActivity.class).setup().get();
		ObserverManager.getInstance().notify("notify_splashview_hide", null, null);
		assertTrue(first.isFinishing());

		AdActivity second = Robolectric.buildActivity(AdActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertFalse(second.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(second.isFinishing());
	}
}
