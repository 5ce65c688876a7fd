/*
 * Base ad resource parsed from JSON: resid, duration (default 0), log and an optional click action
 * built by the current factory. prepare and isReady are hooks that subclasses override.
 */
package com.belnovio.android.ad.action;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public class AdResource {
	public String resId;
	public String log;
	public int duration;
	public AdAction clickAction;
	
	public int position;
	public int weight;
	public long timestamp;

	public AdResource(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.resId = JsonUtil.getJsonString(jsonObject, "resid");
			this.duration = JsonUtil.getJsonInt(jsonObject, "duration", 0);
			this.log = JsonUtil.getJsonString(jsonObject, "log");
			// createAction returns null when given null or an unknown type, which leaves
			// clickAction null.
			this.clickAction = AdActionFactory.getFactory().createAction(JsonUtil.getJsonObject(jsonObject, "act_click"));
		}
	}
	
	public AdResource() {
	}

	public void prepare() {
	}

	public boolean isReady() {
		return true;
	}

	public enum ResourceType {
		Image,
		Video
	}
}
