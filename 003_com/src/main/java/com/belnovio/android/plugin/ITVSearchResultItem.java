package com.belnovio.android.plugin;

import org.json.JSONObject;

/**
 * One found video; the extra info holds srcShortUrlExt, srcShortUrl and duration.
 */
public interface ITVSearchResultItem {
	String getTitle();

	String getUrl();

	String getPic();

	JSONObject getExtraInfo();
}
