package com.belnovio.android.resource;

import com.belnovio.android.net.util.HttpRequest;

import java.io.File;

/**
 * Downloads a resource package into a temporary file first and moves it into place only when the
 * download is complete.
 */
public class ResourceDownloader {
	private final File mTempDir;

	public ResourceDownloader(File tempDir) {
		this.mTempDir = tempDir;
	}

	/**
	 * Returns 0 when dest holds the downloaded package, -1 otherwise.
	 */
	public int downloadSync(File dest, IResourceInfo info) {
		mTempDir.mkdirs();
		File temp = new File(mTempDir, dest.getName() + "." + System.currentTimeMillis() + ".tmp");
		if (HttpRequest.downloadFile(info.getUrl(), temp.getAbsolutePath())) {
			dest.getParentFile().mkdirs();
			dest.delete();
			if (temp.renameTo(dest)) return 0;
		}
		temp.delete();
		return -1;
	}
}
