package com.jalronor.android.model;

import org.json.JSONObject;

/**
 * Common base of the play history rows (catalogue videos and vod play lists); each row turns into
 * the JSON object that the user data sync uploads.
 */
public abstract class VideoBaseHistory {
	public abstract JSONObject toJSONObject();
}
