package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.belnovio.android.util.Utility;
import com.jalronor.android.PlayerLauncher;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoPlayItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An episode handed to the launcher opens the player screen; ENTER pauses, BACK leaves with the position in the history. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void press(PlayerActivity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(10);
	}

	@Test
	public void launchedEpisodePlaysPausesAndLeavesWithItsPositionSaved() {
		Application app = RuntimeEnvironment.getApplication();
		Utility.setContext(app);
		String url = "http://127.0.0.1/v42e3.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
		WebVideoItem episode = new WebVideoItem();
		episode.videoId = 42;
		episode.collectionId = 1;
		episode.episodeId = 7;
		episode.number = 3;
		episode.title = "e3";
		WebVideoPlayItem item = new WebVideoPlayItem(episode);
		item.videoPath = url;

		PlayerLauncher.getInstance().launchPlay(item);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, started).setup().windowFocusChanged(true).get();
		idle(3000);
		assertTrue(activity.presenter.isPlaying());
		assertEquals(item, activity.presenter.getPlayItem());

		press(activity, KeyEvent.KEYCODE_ENTER);
		assertFalse(activity.presenter.isPlaying());
		int position = activity.presenter.getCurrentPosition();
		assertTrue(position > 0);

		idle(6000);
		press(activity, KeyEvent.KEYCODE_BACK);
		assertFalse("the first BACK only shows the exit tip", activity.isFinishing());
		press(activity, KeyEvent.KEYCODE_BACK);
		idle(200);
		assertTrue(activity.isFinishing());
		WebPlayHistory history = WebPlayHistory.getHistory(42);
		assertEquals(position, history.position);
		assertEquals(3, history.episode);
	}
}
