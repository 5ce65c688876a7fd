/*
 * Image-backed action. prepare downloads url into the ad cache, isReady checks the local file, and
 * execute sends the log URL in the background with the setting arguments appended.
 */
package com.belnovio.android.ad.action;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public final class TaobaoImageAction extends AdAction {
	public String url;
	public String localPath;

	public TaobaoImageAction(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.url = JsonUtil.getJsonString(jsonObject, "url");
			this.log = JsonUtil.getJsonString(jsonObject, "log");
			JSONObject act = JsonUtil.getJsonObject(jsonObject, "act_click");
			if (act != null) this.clickAction = AdActionFactory.getFactory().createAction(act);
			act = JsonUtil.getJsonObject(jsonObject, "act_ok");
			if (act != null) this.okAction = AdActionFactory.getFactory().createAction(act);
		}
		this.type = AdActionType.TaobaoImage;
	}

	@Override
	public void prepare() {
		// localPath is null after a failed download, or when url is empty.
		this.localPath = AdResourceHelper.downloadImage(this.url);
	}

	@Override
	public boolean isReady() {
		return Utility.isFileExists(this.localPath);
	}

	@Override
	public void execute() {
		AdResourceHelper.sendLog(this.log, true);
		Utility.LogD("MoliAdLog", "AdTaobaoImageAction run:" + this.url);
	}

}
