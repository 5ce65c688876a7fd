/*
 * Describes one downloadable library. It reads the library's url, md5 and target version from a
 * config object keyed by its name and compares that version with the installed one. A downloaded
 * file's path is accepted only if its MD5 matches. needUpgrade, isDownloadedSuccess and hasError
 * all derive from these fields.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.jalronor.android.LibRegistry;
import com.jalronor.android.config.AppConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LibData {
	public String url;
	public String libName;
	public String md5;
	public String downloadedFilePath = null;
	public int oldVersion;
	public int newVersion;
	public boolean isCompleted = false;
	public String errorMessage = null;
	public int downloadTimes = 0;
	
	public LibData(JSONObject cfg, String lib) {
		this.libName = lib;
		if (cfg != null && cfg.has(libName)) {
			try {
				JSONObject json = cfg.getJSONObject(libName);
				newVersion = Utility.parseInt(json.get("version"));
				oldVersion = AppConfig.getConfigInt(LibRegistry.getVersionConfigKey(libName), 0);
				int v = LibRegistry.getBaseVersion();
				// The installed version is the larger of the stored value and the base version, so
				// an upgrade needs newVersion above both.
				oldVersion = Math.max(oldVersion, v);
				url = json.getString("url");
				md5 = json.getString("md5");
			} catch (JSONException e) {
				// Any failing step leaves md5 unset, so needUpgrade returns false for a malformed
				// entry.
				newVersion = 0;
			}
		}
	}
	
	public boolean needUpgrade() {
		return newVersion > oldVersion && !Utility.stringIsEmpty(url) && !Utility.stringIsEmpty(md5);
	}
	
	public void setDownloadedFilePath(String path) {
		if (Utility.stringIsEmpty(path) || Utility.stringIsEmpty(md5))
			return;
		
		// The path is kept only if the file checksum equals the configured md5 exactly
		// (case-sensitive). On a mismatch, downloadedFilePath is left unchanged and errorMessage
		// is set.
		String md5Str = MD5Util.getFileMD5Checksum(new File(path));
		if (md5.equals(md5Str))
			downloadedFilePath = path;
		else
			errorMessage = "md5 is not matched";
	}
	
	public boolean isDownloadedSuccess() {
		return !Utility.stringIsEmpty(downloadedFilePath);
	}
	
	public boolean hasError() {
		// True when an upgrade was wanted but no verified file has been accepted.
		return needUpgrade() && !isDownloadedSuccess();
	}

}
