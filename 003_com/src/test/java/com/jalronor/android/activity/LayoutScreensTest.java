package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.jalronor.android.layout.LayoutParser;
import com.jalronor.android.link.ActivityNavigator;
import com.jalronor.android.link.MoliUri;
import com.jalronor.android.v2.R;
import com.jalronor.stub.ReplacementServer;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that show server pages and web pages, opened from app links as tiles and pages open them. */
@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		BaseSetting.setConfig("ntp_server", "127.0.0.1");
		server = ReplacementServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Follows the moli link that opens the screen with these extras and builds the screen it starts. */
	private static <T extends Activity> T open(Class<T> screen, JSONObject extras) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(ActivityNavigator.navigate(from, new MoliUri("moli://app.example/activity?activity=" + screen.getName()
				+ "&extras=" + URLEncoder.encode(extras.toString(), "UTF-8"))));
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Lets the page's request answer and the main looper run its result. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void serverPageOpensFromALinkAndItsTileOpensTheItem() throws Exception {
		CustomActivity activity = open(CustomActivity.class, new JSONObject().put("url", "http://api.jalronor.example/api/page?topic=501"));
		waitUntil(() -> activity.findViewById(LayoutParser.getViewId("@+id/page_title")) != null);
		assertEquals("Weekend Picks", ((TextView) activity.findViewById(LayoutParser.getViewId("@+id/page_title"))).getText().toString());
		// the second tile is video 201; its script logs the click and lets its moli:goto open the video
		activity.findViewById(LayoutParser.getViewId("@+id/tile2")).performClick();
		Intent video = started(activity);
		assertEquals(WebVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(201, video.getIntExtra("webVideoId", 0));
	}

	@Test
	public void inlinePageWinsOverUrlAndItsScriptClicksALink() throws Exception {
		CustomActivity activity = open(CustomActivity.class, new JSONObject().put("url", "http://api.jalronor.example/api/page?topic=502")
				.put("body", "<FrameLayout><Button android:id=\"more\" android:text=\"from body\" moli:onClick=\"click(viewId=star);return false\"/>"
						+ "<Button android:id=\"star\" moli:goto=\"moli://app.example/star/401\"/></FrameLayout>"));
		waitUntil(() -> activity.findViewById(LayoutParser.getViewId("more")) != null);
		assertEquals("from body", ((TextView) activity.findViewById(LayoutParser.getViewId("more"))).getText().toString());
		activity.findViewById(LayoutParser.getViewId("more")).performClick();
		Intent star = started(activity);
		assertEquals(StarInfoActivity.class.getName(), star.getComponent().getClassName());
		assertEquals(401, star.getIntExtra("starId", 0));
	}

	@Test
	public void dialogShowsTheLinkedPageAndFinishesWithoutAView() throws Exception {
		DialogActivity dialog = open(DialogActivity.class, new JSONObject().put("body", "<TextView android:id=\"ask\" android:text=\"Sure?\"/>"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Sure?", ((TextView) dialog.findViewById(LayoutParser.getViewId("ask"))).getText().toString());

		DialogActivity empty = open(DialogActivity.class, new JSONObject().put("body", "<NoSuchView/>"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(empty.isFinishing());
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.refresh_meg);
		assertEquals(empty.getString(R.string.failure_load_data), message.getText().toString());
	}

	@Test
	public void browserLoadsTheLinkedUrlAndFinishesOnAnEmptyOne() throws Exception {
		BrowserActivity browser = open(BrowserActivity.class, new JSONObject().put("url", "http://www.site.example/help.html"));
		assertEquals("http://www.site.example/help.html", shadowOf((WebView) browser.findViewById(R.id.WebView)).getLastLoadedUrl());

		BrowserActivity empty = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", "")).setup().get();
		assertTrue(empty.isFinishing());
	}
}
