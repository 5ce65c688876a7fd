package com.jalronor.android;

import static com.jalronor.android.NetworkStatusChangeBroadcastReceiverTest.statFiles;
import static com.jalronor.android.NetworkStatusChangeBroadcastReceiverTest.waitUntil;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.log.LogItem;
import com.belnovio.android.log.LogStorage;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.stub.ReplacementServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The refresh thread that CommonService runs: its due steps against the replacement server (the LAN remote: LanRemoteTest). */
@RunWith(RobolectricTestRunner.class)
public class RefreshThreadTest {
	private ReplacementServer server;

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
}
