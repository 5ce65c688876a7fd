package com.jalronor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belnovio.android.common.AppType;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.StarInfoActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.model.DomainManager;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.stub.ReplacementServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The app shell: the API client, app links, and the lifecycle's type and upgrade steps. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	private static ArrayList<WebVideoItem> episodes(int collectionId) throws InterruptedException {
		return ((WebVideoItemCollection) answer(collectionId)).getItems();
	}

	private static Object answer(int collectionId) throws InterruptedException {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		ApiClient.requestVideoItemList(AppConfig.getEpisodeListUrl(collectionId), new AsyncRequest() {
			@Override
			public void RequestComplete(Object context, Object result) {
				answer.set(result);
			}

			@Override
			public void RequestError(Object context, int code, String message) {
				answer.set("error " + code);
			}
		}, null, false);
		for (int i = 0; i < 200 && answer.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer.get();
	}

	@Test
	public void apiAnswersAreParsedByTheirTypeAndServedFromTheCacheOffline() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		try {
			ArrayList<WebVideoItem> online = episodes(2011);
			assertEquals(2, online.size());
			assertEquals("Spring", online.get(0).title);
		} finally {
			server.stop();
		}
		// with the server gone every domain fails, and the configured one is still tried first
		assertTrue(String.valueOf(answer(2012)).startsWith("error"));
		assertEquals(AppConfig.getApiDomain(), DomainManager.getInstance().getDomainList().get(0));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("Summer", episodes(2011).get(1).title);
	}

	@Test
	public void aGotoLinkOpensTheScreenItsPathNames() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TransferDispatcher.dispatchWithSource(app, new TransferData(new JSONObject("{goto:'moli://app/star/5'}")), null, null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(StarInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("starId", 0));
	}

	@Test
	public void theAppTypeFollowsThePackageAndEachCrossedUpgradeStepRunsOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(AppType.JalroNor, Utility.getAppType());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 93;
		AppConfig.setConfig("config_appversion", "92");
		// step 93 removes the old error reports from the log folder
		File report = new File(AppConfig.getAppLogPath(), "1.report");
		report.getParentFile().mkdirs();
		report.createNewFile();
		new AppContext(app).prepareApp();
		assertFalse(report.exists());
		assertEquals("93", AppConfig.getConfig("config_appversion", "0"));

		report.createNewFile();
		new AppContext(app).prepareApp();
		assertTrue(report.exists());
	}
}
