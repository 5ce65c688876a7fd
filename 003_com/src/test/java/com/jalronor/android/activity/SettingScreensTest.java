package com.jalronor.android.activity;

import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.TvHost;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.v2.R;
import com.jalronor.stub.ReplacementServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The screens that the settings tiles and the settings' actions open. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
		Utility.setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		Utility.DEBUG = false;
		server.stop();
	}

	/** The screen a Setting tile of the given id starts, built from the intent TransferDispatcher sends. */
	private static <T extends Activity> T openTile(Class<T> screen, int id) {
		TransferDispatcher.dispatch(RuntimeEnvironment.getApplication(), new TransferData(TileData.TileDataType.Setting.ordinal(), id, null, "t"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The common settings, as their tile opens them. */
	private static SettingActivity settings() {
		return openTile(SettingActivity.class, -94);
	}


	/** The home screen's My tab, on its first tile: history, favourites | apps, settings | live settings, network test | account. */
	static String[] myTab(String... keys) {
		String[] all = {"ENTER", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "DOWN"};
		String[] path = java.util.Arrays.copyOf(all, all.length + keys.length);
		System.arraycopy(keys, 0, path, all.length, keys.length);
		return path;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void rightAndLeftOnASettingsRowStepItsValueWhichIsKept() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the Settings tile, then its first row (picture quality) one step on
			host.press(myTab("DOWN", "RIGHT", "ENTER", "DOWN", "RIGHT"));
			assertEquals("HD", ((TextView) host.focused().findViewById(R.id.NameTextView)).getText().toString());
			assertEquals("1", AppConfig.getConfig("config_videodefinition"));
			// the key sound, an on/off row, one step back
			host.press("DOWN", "DOWN", "LEFT");
			assertEquals("false", AppConfig.getConfig("config_keytone"));
		} finally {
			host.stop();
		}
	}

	/** Focuses the settings row of the tag. */
	private static View row(SettingActivity settings, int tag) {
		ListView list = settings.settingListView.getListView();
		int position = 0;
		while (((FunctionItemData) list.getItemAtPosition(position)).tag != tag)
			position++;
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		row.requestFocus();
		return row;
	}

	/** Presses a key, as the D-pad does. */
	private static void press(View row, int keyCode) {
		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void debugUnlockThenAboutsTestButtonOpensTheInterfaceTestWhichChecksEachInterface() throws Exception {
		final SettingActivity settings = settings();
		// six lefts then six rights on the version row unlock the debug items
		View version = row(settings, 5002);
		for (int i = 0; i < 12; i++)
			press(version, i < 6 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// (the steps also asked the server for a new version)
		waitUntil(() -> !settings.isLoadingShowing());
		press(row(settings, 5014), KeyEvent.KEYCODE_ENTER);
		Dialog about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.DialogButton3).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(TestServerInterfaceActivity.class.getName(), intent.getComponent().getClassName());

		TestServerInterfaceActivity test = Robolectric.buildActivity(TestServerInterfaceActivity.class, intent).setup().get();
		final ListView list = (ListView) test.findViewById(R.id.testinterfaceList);
		test.findViewById(R.id.checkout_interface).performClick();
		// each row gets its answer: the time taken, or the server's error
		waitUntil(() -> {
			for (int i = 0; i < list.getCount(); i++)
				if (!String.valueOf(list.getItemAtPosition(i)).contains("\n"))
					return false;
			return true;
		});
		assertTrue(String.valueOf(list.getItemAtPosition(0)).contains(test.getString(R.string.testinterface_requestsuccess)));
	}

	@Test
	public void sixRightsOnTheCacheRowListTheAppsFiles() throws Exception {
		Utility.saveFile(Utility.combinePath(AppConfig.getTempPath(), "probe.txt"), "12345");
		SettingActivity settings = settings();
		View cache = row(settings, 5011);
		for (int i = 0; i < 6; i++)
			press(cache, KeyEvent.KEYCODE_DPAD_RIGHT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		ListFilesActivity files = Robolectric.buildActivity(ListFilesActivity.class, intent).setup().get();
		ListView list = (ListView) files.findViewById(R.id.FileListView);
		boolean listed = false;
		for (int i = 0; i < list.getCount(); i++)
			listed |= String.valueOf(list.getItemAtPosition(i)).startsWith(new File(AppConfig.getTempPath(), "probe.txt").getAbsolutePath());
		assertTrue(listed);
	}
}
