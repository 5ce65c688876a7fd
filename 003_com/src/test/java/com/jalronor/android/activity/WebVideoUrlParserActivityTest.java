package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnovio.android.util.Utility;
import com.jalronor.android.PlayerLauncher;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.TransferData;
import com.jalronor.stub.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page-URL link opens the parser screen, which hands the page's best play URL to the player. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoUrlParserActivityTest {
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
	public void pageUrlLinkPlaysTheBestParsedUrl() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Utility.setContext(app);
		TransferData link = new TransferData(new JSONObject(
				"{type:10,title:'News',value:'http://tv.sohu.com/20140101/n123.shtml',arg:'playerType=2&stereoType=1'}"));
		TransferDispatcher.dispatchWithSource(app, link, null, null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WebVideoUrlParserActivity.class.getName(), started.getComponent().getClassName());

		WebVideoUrlParserActivity activity = Robolectric.buildActivity(WebVideoUrlParserActivity.class, started).setup().get();
		WebVideoActivityTest.waitUntil(() -> PlayerLauncher.getInstance().getLaunchData() != null);
		assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		PlayItem item = ((PlayListProvider) PlayerLauncher.getInstance().getLaunchData()).getStartItem();
		assertEquals("News", item.title);
		assertEquals("http://api.tv.sohu.com/media/123_super.mp4?vid=123&prod=app&sver=5.0.1&cv=5.0.1&pt=8", item.videoPath);
		assertEquals(2, item.playerType);
		assertEquals(1, item.stereoType);
		assertEquals(true, activity.isFinishing());
	}
}
