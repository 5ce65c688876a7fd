package com.belnovio.android.ad.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

/**
 * Ad action that sends its log url and opens its url in a viewer (browser).
 */
public class UrlAction extends AdAction {
	public String url;

	/**
	 * The type is set even for a null object. Nested act_click and act_ok become actions through
	 * the factory.
	 */
	public UrlAction(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.url = JsonUtil.getJsonString(jsonObject, "url");
			this.log = JsonUtil.getJsonString(jsonObject, "log");
			JSONObject act = JsonUtil.getJsonObject(jsonObject, "act_click");
			if (act != null) this.clickAction = AdActionFactory.getFactory().createAction(act);
			act = JsonUtil.getJsonObject(jsonObject, "act_ok");
			if (act != null) this.okAction = AdActionFactory.getFactory().createAction(act);
		}
		this.type = AdActionType.Url;
	}

	@Override
	public void execute() {
		AdResourceHelper.sendLog(this.log, true);
		Utility.LogD("MoliAdLog", "UrlAction run:" + this.url);
		if (Utility.stringIsEmpty(this.url)) return;
		Context context = Utility.getCurrentContext() != null ? Utility.getCurrentContext() : Utility.getContext();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// no viewer for the url on this device
		}
	}
}
