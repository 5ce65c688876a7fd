package com.jalronor.android;

import static com.jalronor.android.PushMessageReceiverTest.push;
import static com.jalronor.android.action.PlayControlAction.PlayOperation.PLAYOPERATION_CHANGEDECODE;
import static com.jalronor.android.action.PlayControlAction.PlayOperation.PLAYOPERATION_CHANGEFRAME;
import static com.jalronor.android.action.PlayControlAction.PlayOperation.PLAYOPERATION_CHANGEVIDEODEFINITION;
import static com.jalronor.android.action.PlayControlAction.PlayOperation.PLAYOPERATION_PAUSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.player.M4KEPlayer;
import com.jalronor.android.action.PlayControlAction.PlayOperation;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.player.PlayerController2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The remote's player commands, pushed while an episode that the user started by keys plays: the
 * picture's shape, the definition, pause and the decoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayControlTest {
	private static String command(PlayOperation operation, int value) {
		return "{\"opt\":1,\"type\":" + operation.ordinal() + ",\"value\":" + value + "}";
	}

	@Test
	public void pushedCommandsChangeTheShapeDefinitionStateAndDecoderOfThePlayingEpisode() throws Exception {
		// the device's player finds a 640x480 video in every stream
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});
		TvHost host = TvHost.start();
		try {
			// the boot-start question, then Quiet Street's Play
			host.press("BACK", "DOWN", "RIGHT", "ENTER", "ENTER");
			PlayerController2 player = PlayerController2.getInstance();
			View surface = ((ViewGroup) host.top().findViewById(R.id.PlayerView)).getChildAt(0);
			assertEquals("fitted to the 1920x1080 screen", 1440, surface.getLayoutParams().width);
			push(command(PLAYOPERATION_CHANGEFRAME, 1));
			assertEquals("its own size", 640, surface.getLayoutParams().width);
			push(command(PLAYOPERATION_CHANGEFRAME, 3));
			assertEquals("the whole screen", 1080, surface.getLayoutParams().height);
			assertEquals(1920, surface.getLayoutParams().width);

			host.press("RIGHT");
			int position = player.getCurrentPosition();
			push(command(PLAYOPERATION_CHANGEVIDEODEFINITION, 1));
			assertEquals("the page's SD stream, from where it was", "http://api.tv.sohu.com/media/201101_nor.mp4?vid=201101&prod=app&sver=5.0.1&cv=5.0.1&pt=8",
					player.getPlayItem().getCurrentSource().url);
			// the stream prepares, then goes on from there
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertTrue(player.getCurrentPosition() >= position);
			push(command(PLAYOPERATION_PAUSE, 0));
			assertFalse(player.isPlaying());
			push(command(PLAYOPERATION_CHANGEDECODE, 1));
			assertTrue(player.getCurrentSource() instanceof M4KEPlayer);
		} finally {
			host.stop();
		}
	}
}
