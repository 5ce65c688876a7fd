package com.jalronor.android;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.stub.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric, its host here, as Android would: the
 * manifest's Application, then the launcher activity, and each activity that is started after it.
 * It sends the key presses of -Dkeys (e.g. DOWN,DOWN,ENTER,BACK) one by one, and after the start
 * and after each key prints the top activity and its visible views, and saves the window as
 * target/start-N.png. The app's http calls go to the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		loadGraphicsOnMainThread();
		// the device's media player: every stream the app opens lasts ten minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// a TV has no touch screen: the window is never in touch mode, so the keys move the focus
		new Instrumentation().setInTouchMode(false);
		ReplacementServer server = ReplacementServer.start();
		// the clock check asks an NTP server: this machine's, where none answers
		BaseSetting.setConfig("ntp_server", "127.0.0.1");
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			launch(Robolectric.buildActivity(LauncherActivity.class, launcher));
			settle();
			report(0, "start");
			String keys = System.getProperty("keys", "");
			int step = 1;
			for (String key : keys.split(",")) {
				if (key.trim().isEmpty()) continue;
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + alias(key.trim().toUpperCase()));
				Activity top = top();
				if (top != null) press(top, code);
				settle();
				report(step++, key.trim());
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Robolectric's native graphics set up their JNI class table on first use of a file decode;
	 * done first on an image loader's thread, that aborts the JVM. One decode here does it first.
	 */
	public static void loadGraphicsOnMainThread() throws Exception {
		File probe = new File("target", "start-probe.png");
		probe.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(probe)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileInputStream in = new FileInputStream(probe)) {
			BitmapFactory.decodeFileDescriptor(in.getFD());
		}
	}

	/**
	 * A key as the window would deliver it: to the activity first; an arrow that nothing handles
	 * moves the focus, as ViewRootImpl does (Robolectric leaves that part out).
	 */
	private void press(Activity top, int code) {
		View decor = top.getWindow().getDecorView();
		shadowOf(top).setCurrentFocus(decor.findFocus());
		boolean handled = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
				: code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
		if (!handled && direction != 0) {
			View focused = decor.findFocus();
			View next = focused == null ? null : focused.focusSearch(direction);
			if (next != null) next.requestFocus(direction);
		}
		shadowOf(top).setCurrentFocus(decor.findFocus());
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Starts an activity over the top one, which pauses and then stops, as the system does. */
	private void launch(ActivityController<? extends Activity> controller) {
		ActivityController<? extends Activity> below = topController();
		if (below != null) below.pause();
		activities.add(controller);
		controller.setup().windowFocusChanged(true);
		if (below != null) below.windowFocusChanged(false).stop();
	}

	/** A finished top activity is destroyed and the one below it comes back to the front. */
	private void returnToPrevious() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = activities.get(i);
			if (!controller.get().isFinishing()) break;
			activities.remove(i);
			if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
			ActivityController<? extends Activity> back = topController();
			if (back != null) back.restart().resume().windowFocusChanged(true);
		}
	}

	private ActivityController<? extends Activity> topController() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** Lets the main looper and the app's threads run, starting each activity the app starts. */
	@SuppressWarnings("unchecked")
	private void settle() throws InterruptedException {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			returnToPrevious();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					launch(Robolectric.buildActivity(cls, next));
				} catch (ClassNotFoundException e) {
					System.out.println("not an activity of the app: " + next);
				}
			}
			Thread.sleep(20);
		}
	}

	/** DOWN, UP, LEFT, RIGHT, CENTER are the D-pad's keys; other names as KeyEvent has them. */
	private static String alias(String key) {
		return key.equals("UP") || key.equals("DOWN") || key.equals("LEFT") || key.equals("RIGHT") || key.equals("CENTER") ? "DPAD_" + key : key;
	}

	private Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
		}
		return null;
	}

	private void report(int step, String what) throws Exception {
		Activity top = top();
		System.out.println("== step " + step + " (" + what + "): " + (top == null ? "no activity" : top.getClass().getName()));
		if (top == null) return;
		View root = top.getWindow().getDecorView();
		print(root, "");
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target", "start-" + step + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   window: " + file.getPath());
		}
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.isFocused()) line.append(" [focused]");
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
