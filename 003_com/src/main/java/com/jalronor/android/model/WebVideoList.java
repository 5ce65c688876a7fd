package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of catalogue videos (channel lists, search, favourite refresh). outofDate and timeLabel
 * come from the request layer: whether the answer is stale and the time label of the next page.
 */
public class WebVideoList {
	public ArrayList<WebVideo> videos;
	public boolean outofDate;
	public String timeLabel;

	/**
	 * Reads {videos:[…]} or {video_list:{videos:[…]}}.
	 */
	public static Object parseJson(JSONObject obj) {
		if (obj == null)
			return null;
		if (obj.has("video_list"))
			obj = JsonUtil.getJsonObject(obj, "video_list");
		JSONArray array = JsonUtil.getJsonArray(obj, "videos");
		WebVideoList list = new WebVideoList();
		list.videos = WebVideo.parseArray(array, 0);
		return list;
	}
}
