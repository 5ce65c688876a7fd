/*
 * Runs one GET of a token-refresh URL and routes the reply to the next step. A null reply, or a
 * JSON object that carries "errmsg", restarts the interactive sign-in through WxAuthManager.login.
 * Any other JSON object is stored by saveAuthInfo and then re-checked through checkAccessToken,
 * which takes over the callback.
 */
package com.jalronor.android;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;
import com.jalronor.android.sync.UserDataSync;

final class LoginResultHandler implements Runnable
{
	final String url;
	final UserDataSync.ResultCallback callback;
	
	LoginResultHandler(String url, UserDataSync.ResultCallback callback)
	{
		this.url = url;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		ApiClient.requestString(url, new AsyncRequest(){
			@Override
			public void RequestError(Object data, int error,
					String message) {
				DimenUtil.reportError(error);
				if (callback != null) {
					callback.onResult(null);
				}
			}

			@Override
			public void RequestComplete(Object data, Object value) {
				// A null reply gives the callback no result here, because the flow goes on through
				// the new sign-in request instead.
				if (value == null) {
					WxAuthManager.login();
				} else if (value instanceof String) {
					Object jsonObject = JsonUtil.getJsonObject((String)value);
					if (jsonObject != null && jsonObject instanceof JSONObject) {
						JSONObject js = (JSONObject)jsonObject;
						if (js.has("errmsg")) {
							WxAuthManager.login();
						} else {
							WxAuthManager.saveAuthInfo(js);
							WxAuthManager.checkAccessToken(callback);
						}
					} else if (callback != null) {
						callback.onResult(null);
					}
				} 
			}
		}, 0);
	}
}
