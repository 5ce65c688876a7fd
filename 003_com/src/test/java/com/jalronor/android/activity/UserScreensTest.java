package com.jalronor.android.activity;

import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.TvHost;
import com.jalronor.android.action.ActionRouter;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.UserMessageListView;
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

/** The user tiles' screens, the purchase history and the message inbox. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
		Utility.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void localAppsListsTheInstalledAppAndEnterStartsIt() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "org.example.game";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.nonLocalizedLabel = "Game";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		ComponentName main = new ComponentName(app.packageName, app.packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);

		TransferDispatcher.dispatch(RuntimeEnvironment.getApplication(), new TransferData(TileData.TileDataType.User.ordinal(), -84, null, "Apps"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final LocalAppActivity activity = Robolectric.buildActivity(LocalAppActivity.class, intent).setup().get();
		final ListView list = ((com.jalronor.android.view.LocalAppListView) activity.findViewById(R.id.AppListView)).getListView();
		waitUntil(() -> list.getCount() == 1);
		list.requestFocus();
		list.setSelection(0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(main, started.getComponent());
	}

	@Test
	public void purchaseHistoryIsEmptyWhileNothingIsPaid() throws Exception {
		final PayHistoryActivity activity = Robolectric.buildActivity(PayHistoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PayHistoryActivity.class)).setup().get();
		waitUntil(() -> activity.findViewById(R.id.EmptyView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.HistoryListView).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void pushedMessageIsListedOpenedByKeysMarkedReadAndItsActionRuns() throws Exception {
		TvHost host = TvHost.start();
		try {
			host.press("ENTER");
			// a push message comes; its action adds video 201 to the favourites
			Bundle push = new Bundle();
			push.putInt("opt", 6);
			push.putString("Title", "New season");
			push.putString("Desc", "Episode 1 is out");
			push.putString("Behavior", "{\"opt\":4,\"vid\":201,\"isFavorite\":true}");
			ActionRouter.routeBundle(host.top(), push);
			waitUntil(() -> UserMessage.getUnReadMessageCounts() == 1);

			// the inbox is on the signed-in user's page, below its buttons
			host.press("DOWN", "DOWN", "ENTER");
			UserActivityTest.bindOnThePhone();
			final ListView list = ((UserMessageListView) host.top().findViewById(R.id.UserMessageListView)).getListView();
			waitUntil(() -> list.isShown());
			assertEquals("New season", ((UserMessage) list.getItemAtPosition(0)).getTitle());
			host.press("DOWN", "ENTER");
			assertEquals(0, UserMessage.getUnReadMessageCounts());
			// OK on the message runs its action
			assertEquals(R.id.DialogButton1, host.focused().getId());
			host.press("ENTER");
			waitUntil(() -> MyFavorite.getFavoriteByWebVideoId(201, VideoDataType.WebVideo) != null);
		} finally {
			host.stop();
		}
	}
}
