/*
 * An ad slot parsed from JSON: placement geometry, play count, log URL, optional click and ok
 * actions, and an ordered list of image or video resources. getTotalDuration multiplies the summed
 * resource durations by the play count. prepare runs the prepare of each action and resource only
 * once per slot.
 */
package com.belnovio.android.ad.action;

import com.belnovio.android.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdSlot{
	public int adId;
	public int left;
	public int right;
	public int top;
	public int bottom;
	public int gravity;
	public int width;
	public int height;
	public int times;
	public long startTime;
	public long endTime;
	public String log;
	public AdAction clickAction;
	public AdAction okAction;
	public final ArrayList<AdResource> resources = new ArrayList<AdResource>();
	private boolean prepared = false;
	
	public AdSlot(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.adId = JsonUtil.getJsonInt(jsonObject, "adid", 0);
			this.times = JsonUtil.getJsonInt(jsonObject, "times", 1);
			this.width = JsonUtil.getJsonInt(jsonObject, "width", 0);
			this.height = JsonUtil.getJsonInt(jsonObject, "height", 0);
			this.left = JsonUtil.getJsonInt(jsonObject, "left", 0);
			this.top = JsonUtil.getJsonInt(jsonObject, "top", 0);
			this.right = JsonUtil.getJsonInt(jsonObject, "right", 0);
			this.bottom = JsonUtil.getJsonInt(jsonObject, "bottom", 0);
			this.gravity = JsonUtil.getJsonInt(jsonObject, "gravity", 0);
			this.log = JsonUtil.getJsonString(jsonObject, "log");
			JSONObject act = null;
			act = JsonUtil.getJsonObject(jsonObject, "act_click");
			if (act != null) this.clickAction = AdActionFactory.getFactory().createAction(act);
			act = JsonUtil.getJsonObject(jsonObject, "act_ok");
			if (act != null) this.okAction = AdActionFactory.getFactory().createAction(act);
			JSONArray jsonArrayReses = JsonUtil.getJsonArray(jsonObject, "resources");
			if (jsonArrayReses != null && jsonArrayReses.length() > 0) {
				for (int j = 0; j < jsonArrayReses.length(); j++) {
					JSONObject reso = JsonUtil.getJsonObject(jsonArrayReses, j);
					AdResource res = null;
					if (reso != null) {
						// The type is matched against ResourceType ordinals: 0 gives an image and
						// 1 a video. A missing type (-1), other values and non-object entries are
						// skipped.
						int type = JsonUtil.getJsonInt(reso, "type", -1);
						if (type == AdResource.ResourceType.Image.ordinal()) {
							res = new AdImageResource(reso);
						} else if (type == AdResource.ResourceType.Video.ordinal()) {
							res = new AdVideoResource(reso);
						}
					}
					if (res != null) {
						this.resources.add(res);
					}
				}
			}
		}
	}
	
	public AdSlot() {
	}
	
	public final int getTotalDuration() {
		// A times of zero or below is stored back as 1; for example, durations 5 and 10 with times
		// 0 give 15, while with times 2 they give 30.
		if (times <= 0) times = 1;
		int result = 0;
		for (AdResource item : resources) {
			result += item.duration;
		}
		result *= times;
		return result;
	}
	
	public final void setResourcePosition(int index, int pos) {
		// Out-of-range indexes are ignored; getResource returns null for them.
		if (index < 0 || index >= this.resources.size()) return;
		this.resources.get(index).position = pos;
	}
	
	public final AdResource getResource(int index) {
		if (index < 0 || index >= this.resources.size()) return null;
		return this.resources.get(index);
	}
	
	public final void prepare() {
		// The flag is set before any work, so a second call returns at once even if downloads from
		// the first call failed.
		if (prepared) return;
		prepared = true;
		if (this.clickAction != null) this.clickAction.prepare();
		if (this.okAction != null) this.okAction.prepare();
		for (AdResource res: this.resources) {
			res.prepare();
		}
	}
}
