package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalronor.android.TvHost;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.view.player.PlayerController2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The home screen's inline live preview (setting config_innerlive 1) by keys from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeLivePreviewTest {
	@Test
	public void theInlineLivePreviewKeepsPlayingAndEnterOpensItsChannelFullScreen() throws Exception {
		// Robolectric moves its clock on by a whole frame for each frame a view asks for; the home
		// logo turns without end, so ten minutes of stream would go by in seconds
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		AppConfig.setConfig("config_innerlive", "1");
		TvHost host = TvHost.start();
		try {
			// down from a tile right of the middle lands on the preview
			host.press("ENTER", "DOWN", "RIGHT", "RIGHT", "RIGHT", "DOWN");
			assertSame(((HomeActivity) host.top()).innerPlayerView, host.focused());
			assertTrue(PlayerController2.getInstance().isPlaying());

			host.press("ENTER");
			PlayerController2 player = ((PlayerActivity) host.top()).presenter;
			assertEquals("News 24", player.getPlayItem().title);
			assertTrue(player.isPlaying());
		} finally {
			host.stop();
		}
	}
}
