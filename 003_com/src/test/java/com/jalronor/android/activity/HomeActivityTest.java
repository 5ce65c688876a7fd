package com.jalronor.android.activity;

import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.v2.R;
import com.jalronor.android.TvHost;
import com.jalronor.stub.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The home screen: the server's tabs and tiles, D-pad focus over the tiles, ENTER opens a tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeActivityTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		TvHost.loadGraphicsOnMainThread();
		server = ReplacementServer.start();
		BaseSetting.setConfig("ntp_server", "127.0.0.1");
		new Instrumentation().setInTouchMode(false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static HomeActivity open() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** A key as the window delivers it; an arrow nothing handles moves the focus, as ViewRootImpl does. */
	static void press(android.app.Activity activity, int code, int direction) {
		View decor = activity.getWindow().getDecorView();
		if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && direction != 0) {
			View next = decor.findFocus().focusSearch(direction);
			if (next != null) next.requestFocus(direction);
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void tabsAndTilesFromTheServerAndEnterOpensTheFocusedTile() throws Exception {
		final HomeActivity activity = open();
		final ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.TabContainer);
		waitUntil(() -> tabs.getChildCount() > 0 && activity.getWindow().getDecorView().findFocus() != null
				&& activity.getWindow().getDecorView().findFocus().getId() == R.id.HorizontalScrollView);
		assertEquals("Featured", ((TextView) tabs.getChildAt(0).findViewById(R.id.tag)).getText().toString());
		// the view that held the focus during the start is out of the D-pad's way
		press(activity, KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
		press(activity, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
		assertNotSame(activity.findViewById(R.id.TempFocusableView), activity.getWindow().getDecorView().findFocus());

		press(activity, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
		View first = activity.getWindow().getDecorView().findFocus();
		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
		View second = activity.getWindow().getDecorView().findFocus();
		assertNotSame(first, second);

		press(activity, KeyEvent.KEYCODE_ENTER, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// the second tile of the first tab is the catalog's video 201
		assertEquals(WebVideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(201, next.getIntExtra("webVideoId", 0));
	}

	@Test
	public void userAndSearchButtonsOpenTheirScreens() throws Exception {
		final HomeActivity activity = open();
		final ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.TabContainer);
		waitUntil(() -> tabs.getChildCount() > 0);
		activity.findViewById(R.id.UserBtn).performClick();
		assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.SearchBtnLayout).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashAdScreenClosesWhenTheSplashHidesOrAfterSixSeconds() {
		AdActivity first = Robolectric.buildActivity(AdActivity.class).setup().get();
		ObserverManager.getInstance().notify("notify_splashview_hide", null, null);
		assertTrue(first.isFinishing());

		AdActivity second = Robolectric.buildActivity(AdActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
		assertFalse(second.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(second.isFinishing());
	}

	@Test
	public void innerLiveSettingShowsTheLastChannelInlineAndItsClickOpensTheFullPlayer() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		AppConfig.setConfig("config_innerlive", "1");
		Utility.saveFile(LiveChannelManager.getDataFilePath(), "{default:'news',channels:[{channelId:'news',title:'News',category:'1',list:[{url:'http://127.0.0.1/live/news'}]}]}");
		LiveChannelManager.getInstance().refresh();
		final HomeActivity activity = open();
		waitUntil(() -> activity.innerPlayerView != null && activity.innerPlayerView.isAttachedToWindow());

		activity.innerPlayerView.performClick();
		assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
