package com.jalronor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.log.LogStorage;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PreferenceHelper;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.android.activity.SettingActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.stub.ReplacementServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Connectivity and boot broadcasts reach the manifest's receiver and do their work. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusChangeBroadcastReceiverTest {
	private ReplacementServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<SettingActivity> screen;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
		BaseSetting.setConfig("ntp_server", "127.0.0.1");
	}

	@After
	public void stopServer() {
		if (screen != null) screen.pause().stop().destroy();
		server.stop();
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	static File[] statFiles() {
		File[] files = new File(AppConfig.getAppLogPath()).listFiles((dir, name) -> name.startsWith("stat_"));
		return files == null ? new File[0] : files;
	}

	private void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void linkLostAndBackTellsThePlayerAndSendsWhatWaitedForIt() throws Exception {
		final List<Integer> notices = new ArrayList<Integer>();
		ObserverManager.getInstance().addObserver("notify_playevent", new MRObserver() {
			@Override
			public void notify(String key, Object sender, Object data) {
				notices.add(((Message) data).arg1);
			}
		});
		screen = Robolectric.buildActivity(SettingActivity.class,
				new Intent(app, SettingActivity.class).putExtra("title", "Settings")).setup();
		AppConfig.refreshSettings(true);
		waitUntil(() -> !BaseSetting.getConfig("stat_url", "").isEmpty());

		network(false);
		// a page event and a stat file wait for the network
		DomainStats.trackPageView("home", 1, "push", 2);
		DomainStats.trackWithType(DomainStats.METRO_TYPE, "tile");
		waitUntil(() -> {
			DomainStats.flush(true);
			return statFiles().length > 0 && LogStorage.getLog(10) != null;
		});
		network(true);
		waitUntil(() -> notices.size() == 2 && statFiles().length == 0 && LogStorage.getLog(10) == null);
		assertEquals(List.of(508, 507), notices);
		assertEquals(CommonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheLauncherWhenTheUserAskedForIt() {
		PreferenceHelper.saveString(app, "shared_jalronor", "key_bootstartup", "1");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
