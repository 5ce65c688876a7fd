package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalronor.android.PlayerLauncher;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;
import com.jalronor.stub.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Play on the detail screen: the episode's source comes from the server, its page is parsed, the player opens. */
@RunWith(RobolectricTestRunner.class)
public class DetailPlayTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void playOnTheDetailScreenParsesTheEpisodesSourceAndOpensThePlayer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WebVideoActivity detail = WebVideoActivityTest.open(201);
		detail.findViewById(R.id.WebVideoInfoPlayBtn).performClick();
		WebVideoActivityTest.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WebVideoUrlParserActivity.class.getName(), started.getComponent().getClassName());

		Robolectric.buildActivity(WebVideoUrlParserActivity.class, started).setup();
		WebVideoActivityTest.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		PlayItem item = ((PlayListProvider) PlayerLauncher.getInstance().getLaunchData()).getStartItem();
		// the first episode's page, parsed: its best definition
		assertEquals("http://api.tv.sohu.com/media/201101_super.mp4?vid=201101&prod=app&sver=5.0.1&cv=5.0.1&pt=8", item.getCurrentSource().url);

		// played and left: the video is kept for the history list
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, player).setup().windowFocusChanged(true).get();
		WebVideoActivityTest.waitUntil(() -> activity.presenter.isPlaying());
		activity.presenter.stop();
		assertEquals("Quiet Street", WebVideo.getWebVideoById(201).name);
	}
}
