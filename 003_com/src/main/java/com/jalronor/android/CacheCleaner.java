package com.jalronor.android;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the storage tidy: trims the file cache, and deletes the dump and log files registered
 * with addFile once they are older than three days.
 */
public final class CacheCleaner {
	private static final long MAX_AGE = 3L * 24 * 3600 * 1000;
	private static final List<File> files = new ArrayList<File>();

	private CacheCleaner() {
	}

	public static void addFile(File file) {
		synchronized (files) {
			files.add(file);
		}
	}

	public static void deleteFile(File file) {
		Utility.deleteFile(file);
	}

	public static void clean() {
		CacheManager.cleanCache();
		long now = System.currentTimeMillis();
		synchronized (files) {
			for (Iterator<File> it = files.iterator(); it.hasNext();) {
				File file = it.next();
				if (!file.exists()) {
					it.remove();
				} else if (now - file.lastModified() > MAX_AGE) {
					Utility.deleteFile(file);
					it.remove();
				}
			}
		}
	}
}
