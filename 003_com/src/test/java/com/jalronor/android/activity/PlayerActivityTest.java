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
import com.cibn.paidsdk.sdk.PaidBilling;
import com.belnovio.android.util.PreferenceHelper;
import com.jalronor.android.PlayerLauncher;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.v2.R;
import com.jalronor.stub.ReplacementServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * An episode or a list handed to the launcher opens the player screen; keys pause, seek and change
 * the episode, BACK leaves with the position in the history; pages are parsed before they play; a
 * paid episode stays locked until the billing service says it is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	private static final String PARSED = "http://api.tv.sohu.com/media/%d_super.mp4?vid=%d&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
	private final Application app = RuntimeEnvironment.getApplication();
	private ReplacementServer server;
	private ActivityController<PlayerActivity> player;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Utility.setContext(app);
		// every stream lasts 10 minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void tearDown() {
		if (player != null)
			player.destroy();
		PaidBilling.install(false);
		server.stop();
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void press(PlayerActivity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(10);
	}

	/** Starts the player screen that the launcher asked for, and lets it play. */
	private PlayerActivity startPlayer() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		player = Robolectric.buildActivity(PlayerActivity.class, started).setup().windowFocusChanged(true);
		idle(3000);
		return player.get();
	}

	private static PlayItem item(String name) {
		PlayItem item = new PlayItem();
		item.title = name;
		item.videoPath = "http://127.0.0.1/" + name + ".mp4";
		return item;
	}

	@Test
	public void launchedEpisodePlaysPausesAndLeavesWithItsPositionSaved() {
		WebVideoItem episode = new WebVideoItem();
		episode.videoId = 42;
		episode.collectionId = 1;
		episode.episodeId = 7;
		episode.number = 3;
		episode.title = "e3";
		WebVideoPlayItem item = new WebVideoPlayItem(episode);
		item.videoPath = "http://127.0.0.1/v42e3.mp4";

		PlayerLauncher.getInstance().launchPlay(item);
		PlayerActivity activity = startPlayer();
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

	@Test
	public void dpadAndMediaKeysSeekAndChangeTheEpisodeOfTheLaunchedList() {
		PlayList list = new PlayList();
		list.add(item("e1"));
		list.add(item("e2"));
		list.setCurrentPos(0);
		PlayerLauncher.getInstance().launchPlay(list);
		PlayerActivity activity = startPlayer();
		int before = activity.presenter.getCurrentPosition();
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		idle(100);
		assertTrue(activity.presenter.getCurrentPosition() >= before + 10000);

		press(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("e2", activity.presenter.getPlayItem().title);
		press(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("e1", activity.presenter.getPlayItem().title);
		idle(100);
		assertTrue(activity.presenter.isPlaying());
		press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(activity.presenter.isPlaying());
	}

	@Test
	public void episodesOfAPlayListPlayFromTheirParsedPages() throws Exception {
		// play list 601 starts with episode 103101, a catalogue episode known only by its ids
		PlayerLauncher.getInstance().playPlaylist(app, 601, false);
		final PlayerActivity activity = startPlayer();
		WebVideoActivityTest.waitUntil(() -> activity.presenter.isPlaying());
		PlayItem item = activity.presenter.getPlayItem();
		assertTrue(item instanceof WebVideoPlayItem);
		assertEquals(String.format(PARSED, 103101, 103101), item.getCurrentSource().url);

		// leaving keeps the position of this entry's episode in the play list's history
		idle(6000);
		activity.presenter.stop();
		int entry = ((WebVideoPlayList) activity.presenter.getPlayList()).getPlayList(0).getId();
		assertTrue(VodPlayListHistory.getHistory(601, entry, 103101).position > 0);
	}

	@Test
	public void paidEpisodeStaysLockedUntilItIsPaid() throws Exception {
		// the catalog sells video 104 through the billing partner
		WebVideoActivity detail = WebVideoActivityTest.open(104);
		detail.findViewById(R.id.WebVideoInfoPlayBtn).performClick();
		WebVideoActivityTest.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent payment = shadowOf(app).getNextStartedActivity();
		assertEquals("the payment page, not the player", UserActivity.class.getName(), payment.getComponent().getClassName());
		assertTrue(payment.getBooleanExtra("fromPay", false));

		// paid; a day later the stored answer has expired, and a new visit finds the video paid
		PaidBilling.install(true);
		PreferenceHelper.putString(app, "cibnpaid", "key_cibnpaid_packageid_time_p1", "0");
		detail.finish();
		WebVideoContext.shareInstance.setCurrentWebVideo(null);
		detail = WebVideoActivityTest.open(104);
		detail.findViewById(R.id.WebVideoInfoPlayBtn).performClick();
		WebVideoActivityTest.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		final PlayerActivity activity = startPlayer();
		WebVideoActivityTest.waitUntil(() -> activity.presenter.isPlaying());
		assertEquals(String.format(PARSED, 104101, 104101), activity.presenter.getPlayItem().getCurrentSource().url);
	}
}
