package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

/**
 * One stream of a live channel: {url, id, title, vd, priority, decode}. A lower priority is
 * tried first; decode -1 (or none) leaves the decoder to the channel and the settings.
 */
public class LiveChannelSource extends PlaySource {
	public String sourceId;
	public int priority;
	public int originalIndex;
	private int decodeType;

	public LiveChannelSource(JSONObject src, String channelId) {
		url = JsonUtil.getJsonString(src, "url");
		originalUrl = url;
		title = JsonUtil.getJsonString(src, "title");
		vd = JsonUtil.getJsonInt(src, "vd", 0);
		priority = JsonUtil.getJsonInt(src, "priority", 0);
		decodeType = JsonUtil.getJsonInt(src, "decode", -1);
		sourceId = channelId + "_" + JsonUtil.getJsonString(src, "id", Utility.checkNullString(url));
	}

	public boolean isValid() {
		return !Utility.stringIsEmpty(url);
	}

	@Override
	public int getDecodeType() {
		return decodeType;
	}
}
