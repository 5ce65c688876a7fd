/*
 * Action holding product data (title, two prices and a QR URL) along with an image URL. prepare
 * downloads that image into the ad cache, and execute sends the log URL with the setting arguments
 * appended.
 */
package com.belnovio.android.ad.action;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public final class TaobaoDataAction extends AdAction {
	public String url;
	public String localPath;
	public String title;
	public String price1;
	public String price2;
	public String qrUrl;

	public TaobaoDataAction(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.url = JsonUtil.getJsonString(jsonObject, "url");
			this.log = JsonUtil.getJsonString(jsonObject, "log");
			this.title = JsonUtil.getJsonString(jsonObject, "title");
			this.price1 = JsonUtil.getJsonString(jsonObject, "price1");
			this.price2 = JsonUtil.getJsonString(jsonObject, "price2");
			this.qrUrl = JsonUtil.getJsonString(jsonObject, "qrurl");

			// Nested click and ok actions come from the current factory, so actions can chain into
			// further actions.
			JSONObject act = JsonUtil.getJsonObject(jsonObject, "act_click");
			if (act != null) this.clickAction = AdActionFactory.getFactory().createAction(act);
			act = JsonUtil.getJsonObject(jsonObject, "act_ok");
			if (act != null) this.okAction = AdActionFactory.getFactory().createAction(act);
		}
		// Set outside the null check, so the type is defined even when jsonObject is null.
		this.type = AdActionType.TaobaoData;
	}

	@Override
	public void prepare() {
		this.localPath = AdResourceHelper.downloadImage(this.url);
	}

	@Override
	public boolean isReady() {
		return Utility.isFileExists(this.localPath);
	}

	@Override
	public void execute() {
		AdResourceHelper.sendLog(this.log, true);
		Utility.LogD("MoliAdLog", "AdTaobaoDataAction run:" + this.qrUrl);
	}
}
