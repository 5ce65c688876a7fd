package com.jalronor.android.activity;

import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.TvHost;
import com.jalronor.android.WxAuthManager;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.UserSession;
import com.jalronor.android.model.UserDataType;
import com.jalronor.android.v2.R;
import com.jalronor.stub.ReplacementServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The account page signs in by QR code or the sign-in SDK's code, syncs, clears and signs out. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
	private ReplacementServer server;
	private ActivityController<UserActivity> controller;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
		Utility.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		if (controller != null)
			controller.destroy();
		Utility.onTouchORKeyEvent(false);
		server.stop();
	}

	/** The account page as the home screen's user button starts it. */
	private UserActivity open() {
		controller = Robolectric.buildActivity(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		return controller.setup().get();
	}

	/** A GET, or a POST of body, as another device would send it. */
	private static String read(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static int favorites() {
		ArrayList<MyFavorite> favorites = MyFavorite.getAllFavorites(VideoDataType.WebVideo);
		return favorites == null ? 0 : favorites.size();
	}

	/** The phone scans the code that the page shows and binds it; that user keeps one favourite on the server. */
	static void bindOnThePhone() throws Exception {
		String code = new JSONObject(read(AppConfig.getQrcodeUrl(), null)).getString("code");
		read(AppConfig.getUserDataUrl(UserDataType.Fav, "bind-" + code, ""), "[{\"VideoId\":101,\"FavoriteTime\":1}]");
		read("http://" + AppConfig.getApiDomain() + "/bind?code=" + code, null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void qrCodeBoundOnThePhoneSignsInThenSyncClearAndSignOutByKeys() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the boot question, then Sign in below the tiles
			host.press("ENTER", "DOWN", "DOWN", "ENTER");
			final UserActivity activity = (UserActivity) host.top();
			final ImageView qrcode = (ImageView) activity.findViewById(R.id.QrcodeImageView);
			waitUntil(() -> qrcode.getDrawable() instanceof BitmapDrawable);
			assertFalse(WxAuthManager.isLoggedIn());
			assertEquals(View.GONE, activity.findViewById(R.id.UserContainer).getVisibility());

			bindOnThePhone();
			final TextView name = (TextView) activity.findViewById(R.id.UserNameTextView);
			waitUntil(() -> name.getText().length() > 0);
			assertTrue(name.getText().toString().startsWith("User bind-"));
			assertTrue(WxAuthManager.isLoggedIn());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.UserLoginTVContainer).getVisibility());
			final ImageView head = (ImageView) activity.findViewById(R.id.UserHeadImageView);
			waitUntil(() -> Utility.isFileExists(UserSession.getAvatarPath()) && head.getDrawable() != null
					&& !(head.getDrawable().getConstantState() == activity.getResources().getDrawable(R.drawable.icon_set).getConstantState()));
			// signing in brings the server's favourite down
			waitUntil(() -> favorites() == 1);
			// the whole name shows beside the avatar, left of the buttons
			assertTrue(name.getRight() <= ((View) activity.findViewById(R.id.UserSyncData).getParent()).getLeft());
			assertTrue(name.getLayout().getHeight() <= name.getHeight() && name.getBottom() <= head.getBottom());

			// Sync data has the focus; clear empties the local favourites, sync brings them back
			assertEquals(R.id.UserSyncData, host.focused().getId());
			host.press("RIGHT", "ENTER");
			assertEquals(0, favorites());
			host.press("LEFT", "ENTER");
			waitUntil(() -> favorites() == 1);
			// the sync's result replaces its progress message
			waitUntil(() -> activity.getString(R.string.user_data_sync_success).equals(
					((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.refresh_meg)).getText().toString()));

			// sign out: the session is gone and a new code is shown
			host.press("RIGHT", "RIGHT", "ENTER");
			waitUntil(() -> activity.findViewById(R.id.UserContainer).getVisibility() == View.GONE);
			assertFalse(WxAuthManager.isLoggedIn());
			assertEquals("", activity.getSharedPreferences("weixin_user", Context.MODE_PRIVATE).getString("name", ""));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.UserLoginTVContainer).getVisibility());
		} finally {
			host.stop();
		}
	}

	@Test
	public void phoneSignInSdkCodeRunsTheTokenChain() throws Exception {
		// a touch device signs in through the sign-in app instead of a QR code
		Utility.onTouchORKeyEvent(true);
		final UserActivity activity = open();
		waitUntil(() -> activity.findViewById(R.id.UserLoginPhoneContainer).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.LoginPhoneButton).performClick();
		// the code the sign-in app hands back
		ObserverManager.getInstance().notify("notify_wechat_authorization", null, "c42");
		final TextView name = (TextView) activity.findViewById(R.id.UserNameTextView);
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("User open-c42", name.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.UserContainer).getVisibility());
		assertEquals("access-c42", activity.getSharedPreferences("weixin_wechat", 0).getString("access_token", ""));

		// the account page opened again shows the user, and its loading goes away
		controller.destroy();
		final UserActivity again = open();
		waitUntil(() -> again.findViewById(R.id.UserContainer).getVisibility() == View.VISIBLE);
		waitUntil(() -> !again.isLoadingShowing());
	}
}
