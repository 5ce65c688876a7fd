package com.jalronor.android;

import static com.jalronor.android.NetworkStatusChangeBroadcastReceiverTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.PreferenceHelper;
import com.jalronor.android.activity.HomeActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.UserDataType;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.service.WebViewService;
import com.jalronor.stub.ReplacementServer;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A message from the push service becomes the command its op names (1-7, or a legacy tag). */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
	private ReplacementServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
		BaseSetting.setConfig("ntp_server", "127.0.0.1");
		AppContext.getInstance().prepareApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The push service hands a custom message to the handler that the app gave the SDK. */
	public static void push(String custom) throws Exception {
		UmengMessageHandler handler = ReflectionHelpers.getField(PushAgent.getInstance(RuntimeEnvironment.getApplication()), "messageHandler");
		handler.dealWithCustomMessage(RuntimeEnvironment.getApplication(), new UMessage(new JSONObject("{\"body\":{\"custom\":" + custom + "}}")));
		// the app handles it while the display goes on drawing frames, as on a device
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void pushedOpsOpenHomeSetATagSaveAFavouriteAndAMessageSyncAndLoadAPage() throws Exception {
		UserSession.saveUserInfo(new JSONObject("{\"id\":\"u7\",\"sessionId\":\"s7\"}"));

		push("{\"opt\":2}");
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		push("{\"opt\":3,\"tag\":5017,\"value\":1}");
		assertEquals("1", PreferenceHelper.getString(app, "shared_jalronor", "key_bootstartup"));
		// a number and a true/false keep their type
		push("{\"opt\":3,\"tag\":5004,\"value\":2}");
		assertEquals("2", AppConfig.getConfig("config_frame"));
		push("{\"opt\":3,\"tag\":5006,\"value\":true}");
		assertEquals("true", AppConfig.getConfig("config_switchsource"));

		push("{\"opt\":4,\"vid\":201,\"isFavorite\":true}");
		waitUntil(() -> MyFavorite.getFavoriteByWebVideoId(201, VideoDataType.WebVideo) != null);

		push("{\"opt\":5,\"action\":\"upload\"}");
		final String all = AppConfig.getUserDataUrl(UserDataType.Getall, "u7", "s7");
		waitUntil(() -> String.valueOf(HttpRequest.httpRequestString(all)).contains("\"VideoId\":201"));

		// a legacy tag 4 is a message to keep
		push("{\"tag\":4,\"Title\":\"Renewed\",\"Desc\":\"Your plan\"}");
		waitUntil(() -> UserMessage.obtainLastUserMessageFromDb() != null);
		assertEquals("Renewed", UserMessage.obtainLastUserMessageFromDb().getTitle());

		push("{\"opt\":7,\"url\":\"http://www.site.example/hit\",\"js\":\"javascript:count()\"}");
		Intent service = shadowOf(app).getNextStartedService();
		while (!WebViewService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		assertEquals("http://www.site.example/hit", service.getStringExtra("url"));
	}
}
