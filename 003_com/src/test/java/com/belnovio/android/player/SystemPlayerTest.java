package com.belnovio.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.belnovio.android.util.ObserverManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The system player made by BasePlayer.Create plays a source from its start position to the end. */
@RunWith(RobolectricTestRunner.class)
public class SystemPlayerTest {
	private final List<String> calls = new ArrayList<String>();
	private final List<Integer> events = new ArrayList<Integer>();

	private final OnPlayerEventListener listener = new OnPlayerEventListener() {
		public void onCreateSurfaceView(SurfaceView surfaceView) { calls.add("surface"); }
		public void onPlayerPlay(BasePlayer player, String url) { calls.add("play " + url); }
		public void onPlayerPause() { calls.add("pause"); }
		public void onPlayerClose() { calls.add("close"); }
		public void onSetVideoAspect(BasePlayer player) { }
		public void onPlayerError(int errorCode) { calls.add("error " + errorCode); }
		public void handleMessage(Object message) { events.add(((Message) message).arg1); }
	};

	@Test
	public void playsFromStartPositionToCompletion() {
		String url = "http://127.0.0.1/ad.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 100));
		BasePlayer player = BasePlayer.Create(RuntimeEnvironment.getApplication(), url, "", 4000, false, false,
				listener, false, 1, false, null, false, null);
		assertTrue(player instanceof SystemPlayer);
		assertNotNull(player._videosurface);
		player.setPlayer(player);
		player.Play();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("[surface, play " + url + "]", calls.toString());
		assertTrue(player.GetPos() >= 4000);
		assertEquals(10000, player.GetDuration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertTrue(events.contains(PlayerConst.PLAYEVENT_COMPLETE));
		player.Close();
		assertEquals("close", calls.get(calls.size() - 1));
		assertSame(null, player._videosurface);
	}

	@Test
	public void listenerGetsUnaddressedEventsButNotOtherPlayersUntilClosed() {
		String url = "http://127.0.0.1/b.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		BasePlayer player = BasePlayer.Create(RuntimeEnvironment.getApplication(), url, "", 0, false, false,
				listener, false, 1, false, null, false, null);
		ObserverManager.getInstance().notify("notify_playevent", null, message(PlayerConst.PLAYEVENT_NETWORKLOST));
		ObserverManager.getInstance().notify("notify_playevent", new Object(), message(PlayerConst.PLAYEVENT_COMPLETE));
		player.Close();
		ObserverManager.getInstance().notify("notify_playevent", null, message(PlayerConst.PLAYEVENT_NETWORKCONNECTED));
		assertEquals("[508]", events.toString());
	}

	private static Message message(int event) {
		Message msg = new Message();
		msg.arg1 = event;
		return msg;
	}
}
