package com.jalronor.android.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.TileData.TileDataType;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.player.PlayerController2;
import com.jalronor.stub.ReplacementServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxDirector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The scene-mode home over the engine stand-in, started by the launcher's route in scene mode: the
 * index scene opens in the engine, BACK on it asks before quitting, a native event opens the screen
 * it names, whose play event then resumes an episode from its history, an image a scene asks for
 * is downloaded, cached and handed to
 * the engine, and a play list tile opens the player scene, which plays it.
 */
@RunWith(RobolectricTestRunner.class)
// no native library here: Robolectric makes the activity's native methods answer their defaults
@Config(instrumentedPackages = "com.jalronor.android.activity.Cocos2dRootActivity")
public class SceneModeTest {
	private ReplacementServer server;
	private ActivityController<Cocos2dRootActivity> controller;
	private Cocos2dRootActivity activity;

	@Before
	public void setUp() throws Exception {
		BaseSetting.setConfig("ntp_server", "127.0.0.1");
		server = ReplacementServer.start();
		// the launcher's route picks the scene-mode home when the app is set to scene mode
		AppConfig.setConfig("config_scene_mode", "1");
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent home = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Cocos2dRootActivity.class.getName(), home.getComponent().getClassName());
		controller = Robolectric.buildActivity(Cocos2dRootActivity.class, home).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
		server.stop();
	}

	/** Lets the main looper (the stand-in's GL thread) and the app's threads run until done. */
	private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private IndexScene awaitIndexScene() throws InterruptedException {
		await(() -> SceneManager.instance.getIndexScene() != null && SceneManager.instance.getIndexScene().isEnterFinished());
		return SceneManager.instance.getIndexScene();
	}

	@Test
	public void startOpensTheIndexSceneInTheEngine() throws Exception {
		IndexScene index = awaitIndexScene();
		assertEquals(index.getSceneId(), SceneManager.instance.GetRunningSceneKey());
		assertEquals(activity, SceneManager.instance.getRootActivity());
	}

	@Test
	public void backOnTheHomeSceneAsksBeforeQuitting() throws Exception {
		awaitIndexScene();
		assertBackAsksBeforeQuitting();
	}

	private void assertBackAsksBeforeQuitting() throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.DialogTitleText);
		assertEquals(activity.getString(R.string.exit_tip_title, activity.getString(R.string.app_name)), title.getText().toString());
	}

	@Test
	public void nativeEventOpensTheVideoItNamesWhosePlayEventResumesFromTheHistory() throws Exception {
		awaitIndexScene();
		// event 3 on the running scene (key -1): open the detail of video 201
		activity.OnNativeEvent(3, 201, 0, -1);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(201, started.getIntExtra("webVideoId", 0));
		// the detail makes 201 the current video; the play event (13) plays its first episode for a while,
		// and played again that episode starts where its history stopped (every stream lasts 10 minutes)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 200));
		Robolectric.buildActivity(WebVideoActivity.class, started).setup();
		await(() -> WebVideoContext.shareInstance.getCurrentWebVideo() != null && WebVideoContext.shareInstance.getCurrentWebVideo().getVideoInfo() != null);
		activity.OnNativeEvent(13, -1, 0, -1);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		ActivityController<PlayerActivity> playing = Robolectric.buildActivity(PlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().windowFocusChanged(true);
		await(() -> PlayerController2.getInstance().getCurrentPosition() > 5000);
		playing.pause().stop().destroy();
		activity.OnNativeEvent(13, -1, 0, -1);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		playing = Robolectric.buildActivity(PlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertTrue(WebPlayHistory.getHistory(201).position > 5000);
		assertEquals(WebPlayHistory.getHistory(201).position, PlayerController2.getInstance().getPlayItem().position);
		playing.destroy();
	}

	@Test
	public void requestedImageIsDownloadedCachedAndHandedToTheEngine() throws Exception {
		awaitIndexScene();
		// the engine asks the running scene for a poster (data type 9) of its item 42
		activity.onRequestData(-1, 7L, 42, 0, 9, 0, 0, "http://api.jalronor.example/img/poster/201.png");
		await(() -> Cocos2dxDirector.getHanded(42) != null);
		byte[] image = Files.readAllBytes(new File(Cocos2dxDirector.getHanded(42)).toPath());
		assertEquals("PNG", new String(image, 1, 3, "US-ASCII"));
	}

	@Test
	public void playListTileOpensThePlayerSceneWhichPlaysItAndEnds() throws Exception {
		IndexScene index = awaitIndexScene();
		TransferDispatcher.dispatch(activity, new TransferData(TileDataType.VodPlayListInfo.ordinal(), 601));
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(601, player.getIntExtra("playlistId", 0));
		// the player scene has handed over and ended: once the player closes, BACK asks before quitting
		assertSame(index, SceneManager.instance.getCurrentScene());
		assertEquals(index.getSceneId(), SceneManager.instance.GetRunningSceneKey());
		controller.pause().stop();
		ActivityController<PlayerActivity> playing = Robolectric.buildActivity(PlayerActivity.class, player).setup();
		playing.get().finish();
		playing.pause().stop().destroy();
		controller.restart().resume();
		assertBackAsksBeforeQuitting();
	}

}
