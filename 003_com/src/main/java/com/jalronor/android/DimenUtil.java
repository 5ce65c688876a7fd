package com.jalronor.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.util.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.AppState;
import com.jalronor.android.v2.R;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app-wide UI helper: design sizes scaled to the screen (designed for 1920 pixels wide),
 * view containment, toasts for request errors, the loading popup, data-change notices, the
 * start-up state, the clock text, QR images and the crash reports left in the log folder.
 */
public final class DimenUtil {
	private static final int DESIGN_WIDTH = 1920;
	private static final long MAX_REPORT_SIZE = 1024 * 1024;

	public static AppState state = AppState.RootActivity_Ready_Start;

	private static float scale = 0;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static String currentTime = null;
	private static boolean noNetworkShown = false;
	private static final List<File> reports = new ArrayList<File>();

	private DimenUtil() {
	}

	/** Reads the screen size (the longer side is the width) and the scale from design pixels. */
	public static synchronized void init() {
		Context context = Utility.getContext();
		if (context == null) return;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		scale = (float) screenWidth / DESIGN_WIDTH;
	}

	private static float scale() {
		if (scale == 0) init();
		return scale == 0 ? 1 : scale;
	}

	/** A size in design pixels, in screen pixels. */
	public static int dp(int size) {
		return Math.round(size * scale());
	}

	public static int scaleSize(int size) {
		return dp(size);
	}

	public static int toPixel(int size) {
		return dp(size);
	}

	public static int scale(int size) {
		return dp(size);
	}

	public static int screenWidth() {
		return getScreenWidth();
	}

	public static int getScreenWidth() {
		if (screenWidth == 0) init();
		return screenWidth;
	}

	public static int getScreenHeight() {
		if (screenHeight == 0) init();
		return screenHeight;
	}

	/** The height of the frame the app draws in (the shorter screen side). */
	public static int getFrameHeight() {
		return getScreenHeight();
	}

	public static boolean isLargeScreen() {
		return getScreenWidth() > 1280;
	}

	public static boolean isLowEndDevice() {
		Context context = Utility.getContext();
		return context != null && ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
	}

	/** True when view is parent itself or lies anywhere below it. */
	public static boolean isDescendant(View parent, View view) {
		if (parent == null || view == null) return false;
		if (view == parent) return true;
		ViewParent p = view.getParent();
		while (p != null) {
			if (p == parent) return true;
			p = p.getParent();
		}
		return false;
	}

	public static boolean isDescendantOf(View parent, View view) {
		return isDescendant(parent, view);
	}

	public static boolean isChildOf(View parent, View view) {
		return isDescendant(parent, view);
	}

	public static boolean containsView(ViewGroup parent, View view) {
		return isDescendant(parent, view);
	}

	/** A message on the top screen, or a plain toast when no screen of the app is showing. */
	public static void showToast(final Context context, final String message) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				Context current = context != null ? context : Utility.getCurrentContext();
				if (current instanceof MRBaseActivity) {
					((MRBaseActivity) current).showMessage(message);
				} else if (Utility.getContext() != null) {
					Toast.makeText(Utility.getContext(), message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static void toast(Context context, String message) {
		showToast(context, message);
	}

	private static String getString(int resId) {
		Context context = Utility.getContext();
		return context == null ? "" : context.getString(resId);
	}

	/** The no-network message, once until the network is lost again (see reset). */
	public static void showNoNetwork() {
		if (noNetworkShown) return;
		noNetworkShown = true;
		showToast(null, getString(R.string.network_connecterror));
	}

	public static void showNetworkError() {
		showToast(null, getString(R.string.network_connecterror));
	}

	/** Re-arms the no-network message; called when the network is lost. */
	public static void reset() {
		noNetworkShown = false;
	}

	/** The message for a request error: code 2 is no network, anything else a failed load. */
	public static void showError(int errorCode) {
		if (errorCode == 2) {
			showNetworkError();
		} else {
			showToast(null, getString(R.string.failure_load_data));
		}
	}

	public static void showErrorToast(int errorCode) {
		showError(errorCode);
	}

	public static void showRequestError(int errorCode) {
		showError(errorCode);
	}

	public static void handleErrorCode(int errorCode) {
		showError(errorCode);
	}

	public static void reportError(int errorCode) {
		showError(errorCode);
	}

	/** Shows the error; true when it was the no-network error, which leaves nothing more to show. */
	public static boolean handleRequestError(int errorCode) {
		showError(errorCode);
		return errorCode == 2;
	}

	public static void showLoading(Context context) {
		if (context instanceof MRBaseActivity) ((MRBaseActivity) context).showLoading();
	}

	public static void hideLoading(Context context) {
		if (context instanceof MRBaseActivity) ((MRBaseActivity) context).hideLoading();
	}

	/**
	 * Announces a change of favourites or history (type, operation, id …) to other apps on the
	 * device as the broadcast "&lt;package&gt;.intent.action.DATA_CHANGED".
	 */
	public static void notifyDataChanged(Bundle data) {
		Context context = Utility.getContext();
		if (context == null || data == null) return;
		Intent intent = new Intent(AppConfig.getPackageName() + ".intent.action.DATA_CHANGED");
		intent.putExtras(data);
		context.sendBroadcast(intent);
	}

	public static void sendFavoriteEvent(Bundle data) {
		notifyDataChanged(data);
	}

	public static void notify(Bundle data) {
		notifyDataChanged(data);
	}

	public static void setState(AppState appState) {
		state = appState;
	}

	/** Saves the start-up state, so that the next start can tell where the last one stopped. */
	public static void flushState() {
		AppConfig.setConfig("config_appstate", state.name());
		AppConfig.flushConfig();
	}

	/** Drops what init read, to be read again on next use. */
	public static synchronized void release() {
		scale = 0;
		screenWidth = 0;
		screenHeight = 0;
	}

	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** Reads the clock again, for the time shown on screen. */
	public static void updateTime() {
		currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}

	public static String getCurrentTime() {
		if (currentTime == null) updateTime();
		return currentTime;
	}

	public static String getTimeString() {
		return getCurrentTime();
	}

	public static Typeface getNumberTypeface() {
		return Typeface.DEFAULT_BOLD;
	}

	/** The corner icon for a video definition, or 0 for none. */
	public static int getVideoTypeIcon(int vd) {
		switch (vd) {
			case 2: return R.drawable.icon_hd;
			case 3: return R.drawable.icon_chaoqing;
			case 4: return R.drawable.icon_720p;
			case 5: return R.drawable.icon_1080p;
			case 6: return R.drawable.icon_bluray;
			case 7: return R.drawable.icon_4k;
			default: return 0;
		}
	}

	/**
	 * A cached video-info answer passed through the data plugin as a fresh one is (hook 10004).
	 */
	public static String formatResponse(String response) {
		Object data = JsonParser.parseJSONObject(response);
		if (!(data instanceof JSONObject)) return response;
		JSONObject handled = DataPluginHelper.handleJSONObjectData(10004, (JSONObject) data, null);
		return handled == null ? response : handled.toString();
	}

	public static String formatPlayOptions(Object options) {
		if (options instanceof Map) return new JSONObject((Map<?, ?>) options).toString();
		return options == null ? "" : options.toString();
	}

	/** Data shown from the cache because a request failed: tells why. */
	public static void onCachedDataLoaded(int errorCode) {
		if (errorCode != 0) showError(errorCode);
	}

	/**
	 * Points the shared image loader at a list again (its list type and visible range), as when
	 * the list was made; redraw rebinds the list's rows.
	 */
	public static void applyLayout(BaseAdapter adapter, int first, int last, int listType, boolean redraw) {
		ImageLoader2 loader = ImageLoader2.getInstance();
		loader.reset();
		loader.setDisplayListType(listType);
		loader.setVisibleRange(first, last);
		loader.resume();
		loader.refresh();
		if (redraw) adapter.notifyDataSetChanged();
	}

	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Starts a screen for a server request; the screen reads REQUESTID when it closes. */
	public static void startActivity(Context context, Intent intent, int requestId) {
		intent.putExtra("REQUESTID", requestId);
		startActivity(context, intent);
	}

	/** A black-on-white QR code of the text, size pixels square; null when it can't be made. */
	public static Bitmap createQrBitmap(String text, int size) {
		if (Utility.stringIsEmpty(text) || size <= 0) return null;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565);
		} catch (Exception e) {
			return null;
		}
	}

	/** A report file worth sending: present, not empty and small enough to upload. */
	public static boolean isValidFile(File file) {
		return file != null && file.isFile() && file.length() > 0 && file.length() <= MAX_REPORT_SIZE;
	}

	/** Collects the crash reports (*.report, *.treport) left in the log folder. */
	public static void loadReports() {
		File[] files = new File(AppConfig.getAppLogPath()).listFiles();
		synchronized (reports) {
			reports.clear();
			if (files == null) return;
			for (File file : files) {
				String name = file.getName();
				if (name.endsWith(".report") || name.endsWith(".treport")) {
					if (isValidFile(file)) reports.add(file);
					else file.delete();
				}
			}
		}
	}

	/** Uploads the collected reports; each one sent is deleted. */
	public static void sendReports() {
		List<File> files;
		synchronized (reports) {
			files = new ArrayList<File>(reports);
			reports.clear();
		}
		for (File file : files) {
			if (HttpRequest.uploadFile(file, AppConfig.getStatUploadUrl(file.getName()))) {
				file.delete();
			}
		}
	}
}
