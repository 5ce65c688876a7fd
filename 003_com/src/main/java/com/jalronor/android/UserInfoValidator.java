/*
 * Validates the stored access token by fetching a user-info URL and reading the "errmsg" field of
 * the JSON reply. An empty errmsg leads straight to WxAuthManager.checkAccessToken. Any other
 * value starts a refresh on a background task through LoginResultHandler, using the refresh token
 * kept in the "weixin_wechat" preferences. These failures report null to the callback: a request
 * error, a reply that is not a string or not a JSON object, a missing errmsg, and a missing
 * refresh token. When getAppId returns null, the method returns without calling the callback.
 */
package com.jalronor.android;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalronor.android.sync.UserDataSync;

final class UserInfoValidator implements Runnable
{
	final String url;
	final UserDataSync.ResultCallback callback;
	
	UserInfoValidator(String url, UserDataSync.ResultCallback callback)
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
				if (value != null && value instanceof String) {
					Object jsonObject = JsonUtil.getJsonObject((String)value);
					if (jsonObject != null && jsonObject instanceof JSONObject) {
						JSONObject js = (JSONObject)jsonObject;
						try
						{
							// getString throws JSONException when "errmsg" is absent, so a reply
							// without the field lands in the catch block and yields a null result.
							String errmsg = js.getString("errmsg");
							if (errmsg != null && errmsg.equals("")) { // access_token有效
								WxAuthManager.checkAccessToken(callback);
							} else { // access_token 或openid过期或者错误
								String refreshToken = null;
								if (Utility.getContext() != null) {
									refreshToken = Utility.getContext().getSharedPreferences("weixin_wechat", 0).getString("refresh_token", "");
								}
								// With no stored refresh token a refresh URL cannot be built, so
								// the flow ends here with a null result.
								if (Utility.stringIsEmpty(refreshToken)) {
									if (callback != null) {
										callback.onResult(null);
									}
									return;
								}
								String appId = WxAuthManager.getAppId();
								if (appId == null)
									return;
								
								final String refreshTokenUrl = AppConfig.buildRefreshTokenUrl(appId, refreshToken);							
								// LoginResultHandler receives the callback and answers it from
								// here on, either through checkAccessToken or with null.
								Utility.runInBackgroundAsync(new LoginResultHandler(refreshTokenUrl, callback));
							}
						}
						catch (JSONException e) {
							if (callback != null) {
								callback.onResult(null);
							}
							e.printStackTrace();
						}
					} else if (callback != null) {
						callback.onResult(null);
					}
				} else if (callback != null) {
					callback.onResult(null);
				}
			}
		}, 0);
	}
}
