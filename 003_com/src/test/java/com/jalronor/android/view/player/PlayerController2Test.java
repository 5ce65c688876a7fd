package com.jalronor.android.view.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The presenter plays a list through the system player, driven by the controls' keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayerController2Test {
	private boolean ended;

	private static PlayItem item(String url, int lengthMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
		PlayItem item = new PlayItem();
		item.title = url;
		item.videoPath = url;
		return item;
	}

	private static KeyEvent down(int code) {
		return new KeyEvent(KeyEvent.ACTION_DOWN, code);
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void keysPauseSeekAndChangeItemUntilTheListEnds() {
		Application app = RuntimeEnvironment.getApplication();
		Utility.setContext(app);
		PlayList list = new PlayList();
		list.add(item("http://127.0.0.1/e1.mp4", 600000));
		list.add(item("http://127.0.0.1/e2.mp4", 3000));
		list.setCurrentPos(0);
		PlayerView view = new PlayerView(app);
		PlayerController controls = new PlayerController(app, null);
		PlayerController2 presenter = new PlayerController2(app, new PlayerCallback() {
			@Override
			public void onPlaybackEnded() {
				ended = true;
			}
		}, view);
		controls.setPlayer(presenter);
		presenter.setPlaySource(list, controls);
		presenter.onWindowFocused();
		idle(100);
		assertEquals(1, view.getChildCount());
		assertTrue(presenter.isPlaying());

		controls.handleKeyEvent(down(KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(presenter.isPlaying());
		controls.handleKeyEvent(down(KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(presenter.isPlaying());
		int before = presenter.getCurrentPosition();
		controls.handleKeyEvent(down(KeyEvent.KEYCODE_DPAD_RIGHT));
		idle(100);
		assertTrue(presenter.getCurrentPosition() >= before + 10000);

		controls.handleKeyEvent(down(KeyEvent.KEYCODE_DPAD_DOWN));
		idle(100);
		assertEquals("http://127.0.0.1/e2.mp4", presenter.getPlayItem().title);
		idle(4000);
		assertTrue("the last item ended the list", ended);
		assertEquals(1, list.getCurrentPos());
		presenter.release();
	}
}
