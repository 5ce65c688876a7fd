package com.belnovio.android.ad.action;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

/**
 * A video ad. The player streams it from url, so there is nothing to prepare; mode picks the
 * player (1 system, 2 native, 0 the app's choice).
 */
public final class AdVideoResource extends AdResource {
	public String url;
	public int mode;

	public AdVideoResource(JSONObject jsonObject) {
		super(jsonObject);
		this.url = JsonUtil.getJsonString(jsonObject, "url");
		this.mode = JsonUtil.getJsonInt(jsonObject, "mode", 0);
	}

	public AdVideoResource() {
	}
}
