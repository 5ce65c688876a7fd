package com.belnovio.android.plugin;

import android.content.Context;

import com.belnovio.android.util.Utility;

import java.io.File;

/**
 * The folder where the class loader of a downloaded plugin writes its optimized code.
 */
public class PluginHelper {
	static File getOutputFolder(Context context) {
		File folder = new File(context.getCacheDir(), "dex");
		folder.mkdirs();
		return folder;
	}

	/**
	 * Deletes the optimized code of earlier starts; loading makes it again.
	 */
	public static void cleanOutputFolder(Context context) {
		Utility.deleteFile(new File(context.getCacheDir(), "dex"), true);
	}
}
