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
import com.jalronor.android.action.ActionRouter;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.UserMessageListView;
import com.jalronor.stub.ReplacementServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
	public void pushedMessageIsListedOpenedMarkedReadAndItsActionRuns() throws Exception {
		// the app is ready (its databases in place) when a push message comes; its action adds video 101 to the favourites
		AppContext.getInstance().prepareApp();
		Bundle push = new Bundle();
		push.putInt("opt", 6);
		push.putString("Title", "New season");
		push.putString("Desc", "Episode 1 is out");
		push.putString("Behavior", "{\"opt\":4,\"vid\":101,\"isFavorite\":true}");
		ActionRouter.routeBundle(RuntimeEnvironment.getApplication(), push);
		waitUntil(() -> UserMessage.getUnReadMessageCounts() == 1);

		UserActivity activity = Robolectric.buildActivity(UserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)).setup().get();
		ListView list = ((UserMessageListView) activity.findViewById(R.id.UserMessageListView)).getListView();
		assertEquals(1, list.getCount());
		assertEquals("New season", ((UserMessage) list.getItemAtPosition(0)).getTitle());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(0, UserMessage.getUnReadMessageCounts());
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		waitUntil(() -> {
			ArrayList<MyFavorite> favorites = MyFavorite.getAllFavorites(VideoDataType.WebVideo);
			return favorites != null && favorites.size() == 1;
		});
	}
}
