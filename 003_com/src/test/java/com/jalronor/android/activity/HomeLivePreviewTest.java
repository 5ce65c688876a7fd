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

/** The home screen's inline live preview (setting config_innerlive 1) by keys from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeLivePreviewTest {
	@Test
	public void theInlineLivePreviewKeepsPlayingAndEnterOpensItsChannelFullScreen() throws Exception {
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
