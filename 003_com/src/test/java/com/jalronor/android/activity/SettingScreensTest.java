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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.WxAuthManager;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.v2.R;
import com.jalronor.stub.ReplacementServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	private static int iconOf(NetworkTestActivity activity, int rowId) {
		ImageView icon = (ImageView) ((ViewGroup) activity.findViewById(rowId)).getChildAt(1);
		return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void networkTestRunsTheFiveChecksAndWritesItsLog() throws Exception {
		final NetworkTestActivity activity = openTile(NetworkTestActivity.class, -95);
		final File logs = new File(AppConfig.getAppLogPath());
		// each check pauses 2 s first
		for (int i = 0; i < 5; i++)
			Thread.sleep(2000);
		waitUntil(() -> logs.list() != null && logs.list((dir, name) -> name.startsWith("diagnosis_")).length == 1);
		assertEquals(R.drawable.icon_ok, iconOf(activity, R.id.checkout_wifi));
		for (int row : new int[] {R.id.checkout_dns, R.id.checkout_server}) {
			int icon = iconOf(activity, row);
			assertTrue(icon == R.drawable.icon_ok || icon == R.drawable.icon_error);
		}
		// every server of the server list answers
		assertEquals(R.drawable.icon_ok, iconOf(activity, R.id.checkout_interface));
		// the catalog's settings list no plugin versions
		assertEquals(R.drawable.icon_error, iconOf(activity, R.id.checkout_plugin));
	}

	@Test
	public void accountBindShowsTheCodeAndSignsInOnceThePhoneBindsIt() throws Exception {
		final AccountBindAcitvity activity = openTile(AccountBindAcitvity.class, -86);
		final TextView captcha = (TextView) activity.findViewById(R.id.accountbindview_captcha);
		waitUntil(() -> captcha.getText().length() > 0);
		assertEquals("http://" + AppConfig.getBindDomain(), ((TextView) activity.findViewById(R.id.domain)).getText().toString());
		try (InputStream in = new URL("http://" + AppConfig.getBindDomain() + "?code=" + captcha.getText()).openStream()) {
			in.readAllBytes();
		}
		final TextView title = (TextView) activity.findViewById(R.id.accountbind_title);
		waitUntil(() -> activity.getString(R.string.accountbind_startsyncsuccess_title).contentEquals(title.getText()));
		assertTrue(activity.isBound());
		assertTrue(WxAuthManager.isLoggedIn());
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
