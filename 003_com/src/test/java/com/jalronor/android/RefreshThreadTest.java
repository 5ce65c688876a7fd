package com.jalronor.android;

import static com.jalronor.android.NetworkStatusChangeBroadcastReceiverTest.statFiles;
import static com.jalronor.android.NetworkStatusChangeBroadcastReceiverTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.log.LogItem;
import com.belnovio.android.log.LogStorage;
import com.belnovio.android.net.remote.ServerManager;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.android.activity.SettingActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.stub.ReplacementServer;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

/** The refresh thread that CommonService runs: its due steps against the replacement server, and the LAN remote. */
@RunWith(RobolectricTestRunner.class)
public class RefreshThreadTest {
	private ReplacementServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
		BaseSetting.setConfig("ntp_server", "127.0.0.1");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void dueStepsFetchSettingsAndChannelsWriteStatsSendLogsAndTellTheTime() throws Exception {
		final List<Object> times = new ArrayList<Object>();
		ObserverManager.getInstance().addObserver("notify_time_changed", new MRObserver() {
			@Override
			public void notify(String key, Object sender, Object data) {
				times.add(data);
			}
		});
		DomainStats.trackWithType(DomainStats.METRO_TYPE, "tile");
		LogStorage.save(new LogItem("http://" + AppConfig.getApiDomain() + "/api/stat/event?kind=1", null, 1));
		new RefreshThread(true).start();
		waitUntil(() -> AppConfig.getConfigInt("setting_version") > 0 && new File(LiveChannelManager.getDataFilePath()).exists()
				&& statFiles().length > 0 && LogStorage.getLog(10) == null && !times.isEmpty());
		assertTrue(Utility.readFile(statFiles()[0].getPath()).contains("\"tile\":1"));
	}

	/** The host's input dispatcher: an injected key goes to the focused window, as on a device. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
	public static class InputDispatcher extends ShadowInputManagerGlobal {
		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			FutureTask<Boolean> dispatch = new FutureTask<Boolean>(() -> ShadowUiAutomation.injectInputEvent(event));
			new Handler(Looper.getMainLooper()).post(dispatch);
			try {
				return dispatch.get();
			} catch (Exception e) {
				return false;
			}
		}
	}

	@Test
	@Config(shadows = InputDispatcher.class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void lanRemoteKeysReachTheScreenAndHomeBringsUpTheLauncher() throws Exception {
		Robolectric.buildService(CommonService.class, new Intent(app, CommonService.class)).create().startCommand(0, 1);
		new Instrumentation().setInTouchMode(false);
		final SettingActivity screen = Robolectric.buildActivity(SettingActivity.class,
				new Intent(app, SettingActivity.class).putExtra("title", "Settings")).setup().get();
		// the TV's own remote was used: the app counts as on a TV
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		Socket remote = null;
		for (int i = 0; i < 100 && remote == null; i++) {
			try {
				remote = new Socket("127.0.0.1", ServerManager.PORT);
			} catch (java.io.IOException e) {
				Thread.sleep(50);
			}
		}
		Writer writer = new OutputStreamWriter(remote.getOutputStream(), "UTF-8");
		writer.write("{\"type\":\"Hello\",\"model\":\"Phone\"}\n{\"type\":\"KeyEvent\",\"code\":" + KeyEvent.KEYCODE_BACK + "}\n");
		writer.flush();
		waitUntil(() -> screen.isFinishing());
		writer.write("{\"type\":\"KeyEvent\",\"code\":" + KeyEvent.KEYCODE_HOME + ",\"action\":" + KeyEvent.ACTION_UP + "}\n");
		writer.flush();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		remote.close();
	}
}
