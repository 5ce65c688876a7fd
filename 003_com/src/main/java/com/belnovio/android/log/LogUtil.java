package com.belnovio.android.log;

import com.belnovio.android.ad.action.AdResourceHelper;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Sends ad tracking urls and re-sends the logs that could not be sent before: the ad log files
 * that AdResourceHelper keeps and the rows of the Log table.
 */
public final class LogUtil {

	/**
	 * Sends the url with the BaseSetting arguments appended.
	 */
	public static void sendAdLog(String url) {
		sendAdLog(url, true);
	}

	public static void sendAdLog(String url, boolean appendArgs) {
		AdResourceHelper.sendLog(url, appendArgs);
	}

	public static void sendAdLog(List<String> urls) {
		for (String url : urls) {
			sendAdLog(url);
		}
	}

	/**
	 * In the background and only with a real network, sends up to limit stored ad log files
	 * (oldest first) and up to limit rows of the Log table; each one sent is deleted, the others
	 * stay for the next call.
	 */
	public static void sendLog(final int limit) {
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (!Utility.checkRealNetwork()) return;
				File[] files = new File(BaseSetting.getAdLogFolder()).listFiles();
				if (files != null) {
					Arrays.sort(files);
					for (int i = 0; i < files.length && i < limit; i++) {
						String url = Utility.readFile(files[i].getAbsolutePath());
						if (Utility.stringIsEmpty(url) || HttpRequest.checkHttpConnected(url)) {
							Utility.deleteFile(files[i]);
						}
					}
				}
				List<LogItem> items = LogStorage.getLog(limit);
				if (items != null) {
					for (LogItem item : items) {
						if (HttpRequest.checkHttpConnected(item.getUrl(), item.getHeaders())) {
							LogStorage.deleteLog(item.getId());
						}
					}
				}
			}
		});
	}
}
