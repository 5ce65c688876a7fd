/*
 * Static helpers for ad assets and tracking. downloadImage caches images in the ad resource
 * folder, naming each file by the MD5 of its URL. sendLog requests a tracking URL in the
 * background and saves failed URLs to the ad log folder. clearExpiredCache deletes cached files
 * older than 15 days.
 */
package com.belnovio.android.ad.action;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;

public final class AdResourceHelper {

	public static String downloadImage(String url) {
		String filePath = null;
		if (!Utility.stringIsEmpty(url)) {
			// The same URL always maps to the same file name, so an existing file is reused
			// without a new download.
			String eFile = Utility.combinePath(BaseSetting.getAdResFolder(), MD5Util.getMD5String(url));
			if (!Utility.isFileExists(eFile)) {
				// Downloads into a .tmp file and renames it only on success, so a partial file is
				// never taken as the cached image; a failed temp file is deleted.
				String fileTmp = eFile + ".tmp";
				if (HttpRequest.downloadFile(url, fileTmp)) {
					Utility.RenameFile(fileTmp, eFile);
				} else {
					Utility.deleteFile(new File(fileTmp));
				}
			}
			if (Utility.isFileExists(eFile)) {
				Utility.LogD("MoliAdLog", "downloadImageRes success: " + url);
				filePath = eFile;
			} else {
				Utility.LogD("MoliAdLog", "downloadImageRes fail: " + url);
			}
		}
		return filePath;
	}

	public static void sendLog(final String url, final boolean isBFirst) {
		if (!Utility.stringIsEmpty(url)) {
			Utility.runInBackgroundAsync(new Runnable() {

				@Override
				public void run() {
					String finalUrl = url;
					if (isBFirst) {
						// When isBFirst is set, the BaseSetting arguments are appended to the URL
						// as a query before sending.
						finalUrl = Utility.appendUrlQuery(finalUrl, BaseSetting.getArguments());
					}
					boolean sended = false;
					// The URL counts as sent only when both the network check and the HTTP
					// connection check pass.
					if (Utility.checkRealNetwork()) {
						if (HttpRequest.checkHttpConnected(finalUrl)) {
							sended = true;
						}
					}
					if (sended) {
						Utility.LogD("MoliAdLog", "sendLogSuccess: " + finalUrl);
					} else {
						Utility.LogD("MoliAdLog", "sendLogFail: " + finalUrl);
						// keep unsent log urls on disk, one file per url, named by a unique timestamp
						long curTime = System.currentTimeMillis();
						File file = new File(Utility.combinePath(BaseSetting.getAdLogFolder(), String.valueOf(curTime)));
						// If a file with this millisecond name already exists, the time is bumped
						// by one until a free name is found; for example, if 5000 is taken the URL
						// goes to 5001.
						while (file.exists()) {
							curTime += 1;
							file = new File(Utility.combinePath(BaseSetting.getAdLogFolder(), String.valueOf(curTime)));
						}
						Utility.saveFile(file.getAbsolutePath(), finalUrl);
						Utility.LogD("MoliAdLog", "saveLogToFile: " + file.getAbsolutePath());
					}
				}
			});
		}
	}

	public static void clearExpiredCache() {
		int days = 15;
		File file = new File(BaseSetting.getAdResFolder());
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File item : files) {
					long lastChange = item.lastModified();
					// Age is measured from the last modification; 15 days is 1,296,000 seconds.
					long elapsedSeconds = (System.currentTimeMillis() - lastChange) / 1000;
					if (elapsedSeconds > (days * 24 * 60 * 60)) {
						Utility.deleteFile(item);
					}
				}
			}
		}
	}

}
