package com.jalronor.android;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

/**
 * Applies the token check's answer on the UI thread: code 0 with a session id signs the user
 * in, anything else signs out.
 */
final class UserInfoUpdater implements Runnable {
	private final JSONObject json;

	UserInfoUpdater(JSONObject json) {
		this.json = json;
	}

	@Override
	public void run() {
		if (json != null && JsonUtil.getJsonInt(json, "code", -1) == 0 && !Utility.stringIsEmpty(json.optString("sessionId"))) {
			WxAuthManager.updateLoginState(true, json);
		} else {
			WxAuthManager.updateLoginState(false, null);
		}
	}
}
