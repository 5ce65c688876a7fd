package com.jalronor.android;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.stub.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a TV does it, for the start command and the job tests: the replacement
 * server, the manifest's Application and the launcher activity, each activity that the app starts
 * (the one below pauses and stops; BACK brings it back), each service that it starts and its due
 * alarms, key presses (and keys that the app injects, TvInput) sent to the focused window (a dialog
 * or popup of the top activity first), every window out of touch mode, the display's frames at a
 * TV's rate, and the report of the focused windows' views. Tests run it under Robolectric with
 * native graphics on a TV screen.
 */
public class TvHost {
	/** The key that opens the app again from the device's launcher (the launcher intent sent once more). */
	public static final String LAUNCH = "LAUNCH";
	/** The key that only waits: the app runs on for ten seconds of the wall's clock (the LAN remote's keys come in meanwhile). */
	public static final String WAIT = "WAIT";
	/** A frame of the TV's display, 60 a second. */
	private static final Duration FRAME = Duration.ofMillis(16);
	/** The host that runs now, to which the input dispatcher (TvInput) hands the keys that the app injects. */
	private static TvHost running;

	private final ReplacementServer server;
	/** The last intent that started another app's activity (its code is not here; the app stays on top). */
	public Intent otherApp;
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;

	private TvHost(ReplacementServer server) {
		this.server = server;
	}

	/** Starts the server and the app from its launcher, and waits through the splash. */
	public static TvHost start() throws Exception {
		loadGraphicsOnMainThread();
		// the device's media player: every stream the app opens takes 0.2 s to prepare and lasts ten minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 200));
		// the display draws a frame every 16 ms while the clock runs (settle), as a TV does; an
		// animation that repeats forever (the home logo, the search keyboard's shake) goes on beside the keys
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(FRAME);
		// an alarm that comes due sends its intent
		ShadowAlarmManager.setAutoSchedule(true);
		// a TV has no touch screen: no window is ever in touch mode (TvResources), so the keys move the focus
		ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode", ClassParameter.from(boolean.class, false));
		installGame();
		TvHost host = new TvHost(ReplacementServer.start());
		running = host;
		// the clock check asks an NTP server: this machine's, where none answers
		BaseSetting.setConfig("ntp_server", "127.0.0.1");
		host.launch();
		host.settle(8000);
		return host;
	}

	/** The TV's one app of the user: "Game" (org.example.game), with its launcher activity. */
	private static void installGame() {
		PackageInfo game = new PackageInfo();
		game.packageName = "org.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.nonLocalizedLabel = "Game";
		ComponentName main = new ComponentName(game.packageName, game.packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(game);
		packages.addActivityIfNotPresent(main);
		packages.addIntentFilterForActivity(main, launcher);
	}

	public void stop() {
		running = null;
		server.stop();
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

	/** Presses the keys one by one (D-pad UP, DOWN, LEFT, RIGHT, CENTER; ENTER, BACK, MENU …; LAUNCH, WAIT). */
	public void press(String... keys) throws InterruptedException {
		for (String key : keys) {
			if (LAUNCH.equals(key)) {
				launch();
			} else if (WAIT.equals(key)) {
				for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
					settle(1000);
				}
			} else {
				press(KeyEvent.keyCodeFromString("KEYCODE_" + alias(key)));
			}
			settle(1000);
		}
	}

	/** The launcher intent, as the device's launcher sends it: the app's top screen stops as on HOME. */
	private void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start(Robolectric.buildActivity(LauncherActivity.class, launcher));
	}

	/** A pressed key: its down and its up go to the window that has the focus when it is pressed. */
	private void press(int code) {
		View window = window();
		deliver(new KeyEvent(KeyEvent.ACTION_DOWN, code), window);
		deliver(new KeyEvent(KeyEvent.ACTION_UP, code), window);
	}

	/** A key that the app injects (the LAN remote's), on the main thread: it goes on as a pressed key does. */
	static boolean inject(KeyEvent event) {
		return running != null && running.deliver(event, running.window());
	}

	/**
	 * A key as the window manager delivers it: to the focused window; an arrow that nothing handles
	 * moves the focus within that window, as ViewRootImpl does (Robolectric leaves that part out).
	 */
	private boolean deliver(KeyEvent event, View window) {
		Activity top = top();
		if (window == null || !window.isAttachedToWindow()) return false;
		boolean decor = top != null && window == top.getWindow().getDecorView();
		if (decor) shadowOf(top).setCurrentFocus(window.findFocus());
		boolean handled = window.dispatchKeyEvent(event);
		int code = event.getKeyCode();
		int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
				: code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
		if (!handled && direction != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			View focused = window.findFocus();
			View next = focused == null ? null : focused.focusSearch(direction);
			handled = next != null && next.requestFocus(direction);
		}
		if (decor) shadowOf(top).setCurrentFocus(window.findFocus());
		return handled;
	}

	/** Starts an activity over the top one, which pauses and then stops, as the system does. */
	private void start(ActivityController<? extends Activity> controller) {
		ActivityController<? extends Activity> below = topController();
		if (below != null) below.pause();
		activities.add(controller);
		controller.setup();
		// its window is attached at the next frame
		shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		controller.windowFocusChanged(true);
		if (below != null) below.windowFocusChanged(false).stop();
	}

	/** A finished top activity is destroyed and the one below it comes back to the front. */
	private boolean returnToPrevious() {
		boolean changed = false;
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = activities.get(i);
			if (!controller.get().isFinishing()) break;
			activities.remove(i);
			changed = true;
			if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
			ActivityController<? extends Activity> back = topController();
			if (back != null) back.restart().resume().windowFocusChanged(true);
		}
		return changed;
	}

	private ActivityController<? extends Activity> topController() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * Lets the main looper run for at least the given time, a frame at a time, starting each
	 * activity and service the app starts, then while the app's threads still hand work to it
	 * (screens that load over the network), until it has been idle a while.
	 */
	@SuppressWarnings("unchecked")
	private void settle(long millis) throws InterruptedException {
		long passed = 0;
		int quiet = 0;
		while (passed < 8000 && (passed < millis || quiet < 10)) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			for (int frame = 0; frame < 6; frame++) {
				shadowOf(Looper.getMainLooper()).idleFor(FRAME);
			}
			passed += 6 * FRAME.toMillis();
			busy |= returnToPrevious();
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				busy = true;
				startService(service);
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				busy = true;
				try {
					start(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next));
				} catch (ClassNotFoundException e) {
					otherApp = next;
					System.out.println("another app's activity started: " + next);
				}
			}
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(30);
		}
	}

	/** A service the app starts: created the first time, then each start is handed to it, as the system does. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		try {
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	/** DOWN, UP, LEFT, RIGHT, CENTER are the D-pad's keys; other names as KeyEvent has them. */
	private static String alias(String key) {
		return key.equals("UP") || key.equals("DOWN") || key.equals("LEFT") || key.equals("RIGHT") || key.equals("CENTER") ? "DPAD_" + key : key;
	}

	/** The top activity. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
		}
		return null;
	}

	/** The top activity's windows that show, in the order they were added (its own first). */
	private List<View> windows() {
		List<View> windows = new ArrayList<View>();
		Activity top = top();
		if (top == null) return windows;
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()
					&& (root == top.getWindow().getDecorView() || activityOf(root.getContext()) == top)) {
				windows.add(root);
			}
		}
		return windows;
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/** The root view of the window that gets the keys: the top activity's last focusable window. */
	public View window() {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			ViewGroup.LayoutParams params = windows.get(i).getLayoutParams();
			if (!(params instanceof WindowManager.LayoutParams)
					|| (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				return windows.get(i);
			}
		}
		return null;
	}

	/** The focused view of the focused window. */
	public View focused() {
		View window = window();
		return window == null ? null : window.findFocus();
	}

	/** Prints the top activity and the views of its windows, and saves them as target/start-N.png. */
	public void report(int step, String what) throws Exception {
		Activity top = top();
		System.out.println("== step " + step + " (" + what + "): " + (top == null ? "no activity" : top.getClass().getName()));
		List<View> windows = windows();
		View focusedWindow = window();
		for (View root : windows) {
			if (root != windows.get(0)) System.out.println("-- window" + (root == focusedWindow ? " (focused)" : "") + ": " + root.getClass().getSimpleName());
			print(root, "");
		}
		if (windows.isEmpty() || windows.get(0).getWidth() <= 0 || windows.get(0).getHeight() <= 0) return;
		Bitmap bitmap = Bitmap.createBitmap(windows.get(0).getWidth(), windows.get(0).getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect screen = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect at = new Rect();
		for (View root : windows) {
			// where the window manager places the window: by its gravity and offsets on the screen
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
			Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), screen, params.x, params.y, at);
			// drawn at this moment, as the display draws a frame: each view animation where it is now
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			canvas.save();
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			canvas.restore();
		}
		File file = new File("target", "start-" + step + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   window: " + file.getPath());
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
