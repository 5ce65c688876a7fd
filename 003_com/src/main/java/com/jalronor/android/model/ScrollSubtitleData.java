package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scrolling comments shown over a video: {list:[{time (seconds into the video), text}]}.
 */
public class ScrollSubtitleData {
	public final ArrayList<Integer> times = new ArrayList<Integer>();
	public final ArrayList<String> texts = new ArrayList<String>();

	public ScrollSubtitleData(JSONObject obj) {
		JSONArray list = JsonUtil.getJsonArray(obj, "list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = JsonUtil.getJsonObject(list, i);
			if (item != null) {
				times.add(JsonUtil.getJsonInt(item, "time", 0));
				texts.add(JsonUtil.getJsonString(item, "text", ""));
			}
		}
	}
}
