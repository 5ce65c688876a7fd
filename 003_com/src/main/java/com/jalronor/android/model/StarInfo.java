package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A person's page: {id, name, thumbnail, bg, country, desc, videos:[WebVideo…]}.
 */
public class StarInfo {
	public int id;
	public String name;
	public String thumbnail;
	public String bg;
	public String country;
	public String desc;
	public ArrayList<WebVideo> videos;

	public StarInfo(JSONObject obj) {
		id = JsonUtil.getJsonInt(obj, "id", 0);
		name = JsonUtil.getJsonString(obj, "name");
		thumbnail = JsonUtil.getJsonString(obj, "thumbnail");
		bg = JsonUtil.getJsonString(obj, "bg");
		country = JsonUtil.getJsonString(obj, "country");
		desc = JsonUtil.getJsonString(obj, "desc");
		videos = WebVideo.parseArray(JsonUtil.getJsonArray(obj, "videos"), 0);
	}
}
