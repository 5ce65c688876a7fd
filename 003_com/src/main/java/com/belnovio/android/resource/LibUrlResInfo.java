package com.belnovio.android.resource;

import android.net.Uri;

import com.belnovio.android.util.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A library package given by its url; its version is the last number in the file name
 * (yk_20161010.zip gives 20161010), 0 when there is none.
 */
public class LibUrlResInfo implements IResourceInfo {
	private final String mUrl;

	public LibUrlResInfo(String url) {
		this.mUrl = url;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public long getVersion() {
		Matcher matcher = Pattern.compile("(\\d+)\\D*$").matcher(Utility.checkNullString(Uri.parse(mUrl).getLastPathSegment()));
		return matcher.find() ? Utility.parseLong(matcher.group(1), 0) : 0;
	}
}
