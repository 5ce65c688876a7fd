package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;

import com.jalronor.android.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A star's screen, from the home screen's star tile by keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StarInfoActivityTest {
	@Test
	public void enterOpensTheSelectedVideoOfTheStar() throws Exception {
		TvHost host = TvHost.start();
		try {
			// answer the boot question; the Featured tab's fourth tile: Lin Wei
			host.press("ENTER", "DOWN", "RIGHT", "RIGHT", "RIGHT", "ENTER");
			assertEquals(StarInfoActivity.class, host.top().getClass());
			// the second of the star's videos: Night Train
			host.press("RIGHT", "ENTER");
			assertEquals(WebVideoActivity.class, host.top().getClass());
			assertEquals(103, host.top().getIntent().getIntExtra("webVideoId", 0));
		} finally {
			host.stop();
		}
	}
}
