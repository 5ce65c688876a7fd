package com.jalronor.android.activity;

import static com.jalronor.android.PushMessageReceiverTest.push;
import static com.jalronor.android.action.PlayControlAction.PlayOperation.PLAYOPERATION_CHANGESITENAME;
import static org.junit.Assert.assertEquals;

import com.jalronor.android.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen's Tucao tile by keys from the launcher: a Tucao page with no part number plays
 * part 1's URL, and the remote's site change, with no other site to go to, leaves it playing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomePageUrlTileTest {
	@Test
	public void aTucaoPageWithNoPartPlaysPartOne() throws Exception {
		TvHost host = TvHost.start();
		try {
			host.press("ENTER", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "DOWN", "RIGHT", "ENTER");
			PlayerActivity player = (PlayerActivity) host.top();
			assertEquals("Tucao", player.presenter.getPlayItem().getTitle());
			assertEquals("http://api.tucao.tv/media/tudou/40111.flv", player.presenter.getPlayItem().getCurrentSource().url);
			push("{\"opt\":1,\"type\":" + PLAYOPERATION_CHANGESITENAME.ordinal() + ",\"value\":0}");
			assertEquals(player, host.top());
			assertEquals("http://api.tucao.tv/media/tudou/40111.flv", player.presenter.getPlayItem().getCurrentSource().url);
		} finally {
			host.stop();
		}
	}
}
