/*
 * Drives account sign-in through the IWXAPI and keeps its state in the "weixin_wechat" preferences
 * and UserSession. login sends an authorization request. requestAccessToken exchanges the returned
 * code for tokens, stores them with saveAuthInfo and hands off to UserInfoValidator, which may
 * refresh through LoginResultHandler. Their successful paths end in checkAccessToken, which
 * applies the server's JSON reply on the UI thread. updateLoginState is the common sink for
 * sign-in changes from fetchUserInfo and handleBindInfo: it saves or clears the session and
 * notifies observers.
 */
package com.jalronor.android;

import android.content.SharedPreferences;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.VideoBaseHistory;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebPlayHistory;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.jalronor.android.sync.UserDataSync;

public final class WxAuthManager 
{
	/**
	 * The single shared instance, created on the first getApi call that finds a context and reused
	 * after that.
	 */
	private static IWXAPI api = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; returns null while no
	 * context is set.
	 */
	public static synchronized IWXAPI getApi() {
		if (Utility.getContext() == null)
			return null;
		if (api == null)
			api = WXAPIFactory.createWXAPI(Utility.getContext(), getAppId(), true);
		return api;
	}
	
	/**
	 * Picks the app id by the running package name. Returns null when there is no context, no
	 * package name, or a package outside the listed ones.
	 */
	static String getAppId() {
		if (Utility.getContext() != null) {
			String packageName = Utility.getContext().getPackageName();
			if (packageName != null) {
				if (packageName.equals("com.jalronor.android")) {
					return "";
				} else if (packageName.equals("com.molitvhd.android")) {
					return "";
				} else if (packageName.equals("com.molitvyunos.android")) {
					return "";
				} else if (packageName.equals("com.jalronor.android.v2")) {
					return "";
				} else if (packageName.equals("com.molitvhd.android.v2")) {
					return "";
				}
			}
		}
		return null;
	}
	
	/**
	 * Both token readers return the default "" when the key was never stored and null when no
	 * context is set, so callers test them with Utility.stringIsEmpty.
	 */
	private static String getAccessToken() {
		if (Utility.getContext() != null) {
			return Utility.getContext().getSharedPreferences("weixin_wechat", 0).getString("access_token", "");
		}
		return null;
	}
	
	private static String getOpenId() {		
		if (Utility.getContext() != null) {
			return Utility.getContext().getSharedPreferences("weixin_wechat", 0).getString("openid", "");
		}
		return null;
	}

	public static boolean isWxAppInstalled()
	{
		return getApi().isWXAppInstalled();
	}
	
	public static boolean isWxAppSupportApi()
	{
		return getApi().isWXAppSupportAPI();
	}
		
	/**
	 * Without a user id the callback gets null at once. Otherwise the profile URL is fetched on a
	 * background task, and the reply updates the login state before the callback receives the raw
	 * reply. On a request error the callback receives null.
	 */
	public static void fetchUserInfo(final UserDataSync.ResultCallback callback)
	{
		if (Utility.stringIsEmpty(UserSession.getUserId())) {
			if (callback != null) {
				callback.onResult(null);
			}
			return;
		}
		
		Utility.runInBackground(new Runnable(){
			@Override
			public void run() {
				ApiClient.requestString(AppConfig.buildProfileUrl(UserSession.getUserId()), new AsyncRequest() {
					@Override
					public void RequestError(Object data, int error, String message) {
						if (callback != null) {
							callback.onResult(null);
						}
					}
					
					@Override
					public void RequestComplete(Object data, Object value) {
						if (value != null && value instanceof String) {
							JSONObject jsonObject = JsonUtil.getJsonObject((String)value);
							if (jsonObject != null) {
								// Counts as signed in only when both keys exist, code parses to 0
								// and sessionId is non-empty. For example,
								// {"code":0,"sessionId":"s1"} saves the user info, while code 1
								// clears the session. A JSONException from getString is swallowed,
								// and the state is left unchanged.
								if (jsonObject.has("code") && jsonObject.has("sessionId")) {
									try {
										int code = JsonUtil.getJsonInt(jsonObject, "code", -1);
										String sessionId = jsonObject.getString("sessionId");
										if (code == 0 && !Utility.stringIsEmpty(sessionId)) {
											updateLoginState(true, jsonObject);
										} else {
											updateLoginState(false, null);
										}
									} catch (Exception e) {
									}
								} else {
									updateLoginState(false, null);
								}
							}
						}
						// Reached for every reply, including null or unparseable ones, which leave
						// the login state untouched.
						if (callback != null) {
							callback.onResult(value);
						}
					}
				}, 0);
			}
		});
	}
	
	/**
	 * Copies whichever of the four fields are present into the preferences. Absent keys keep their
	 * earlier stored values rather than being cleared. commit writes synchronously, so
	 * getAccessToken and getOpenId see the new values as soon as this returns.
	 */
	public static void saveAuthInfo(JSONObject authInfo)
	{
		if (authInfo != null) {
			try {
				String accessToken = null;
				String refreshToken = null;
				String openid = null;
				String unionid = null;
				if (authInfo.has("access_token"))
					accessToken = authInfo.getString("access_token");
				if (authInfo.has("refresh_token"))
					refreshToken = authInfo.getString("refresh_token");
				if (authInfo.has("openid"))
					openid = authInfo.getString("openid");
				if (authInfo.has("unionid"))
					unionid = authInfo.getString("unionid");
				if (Utility.getContext() != null) {
					SharedPreferences.Editor editor = Utility.getContext().getSharedPreferences("weixin_wechat", 0).edit();
					if (accessToken != null)
						editor.putString("access_token", accessToken);
					if (refreshToken != null)
						editor.putString("refresh_token", refreshToken);
					if (openid != null)
						editor.putString("openid", openid);
					if (unionid != null)
						editor.putString("unionid", unionid);
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Streams url to path in 1 KB chunks with 10-second connect and read timeouts, and does
	 * nothing when checkRealNetwork reports no network. Success compares the byte count with the
	 * Content-Length: 3000 bytes against a length of 3000 keeps the file, while 2048 against 3000
	 * deletes it. I/O errors reach the caller after the streams and connection are closed.
	 */
	public static void downloadFile(String url, String path) throws IOException
	{
		if (Utility.checkRealNetwork()) {
			File file = new File(path);
        	FileOutputStream  output = null;
        	InputStream  input = null;
        	DataInputStream str = null;
        	boolean downloadSuccess = false;
        	HttpURLConnection conn = null;
        	try {
        		URL m_Url = new URL(url);
        		conn = (HttpURLConnection)m_Url.openConnection();
        		if(conn != null) {
        			conn.setReadTimeout(10000);
        			conn.setConnectTimeout(10000);
                    
        			input = (InputStream)conn.getContent();
        		}
        		str = new DataInputStream(input);
        		output = new FileOutputStream(file);
        		int downloadTotal = conn.getContentLength();
        		int receiveTotal = 0;
        		byte[] buffer = new byte[1024];
        		int readCount = 0;
        		while((readCount = str.read(buffer)) != -1)
        		{
        			output.write(buffer, 0, readCount);
        			receiveTotal += readCount;
        		}
        		// with no length from the server (-1), the whole stream is the file
        		if (downloadTotal < 0 || receiveTotal == downloadTotal)
        			downloadSuccess = true;
        	} finally {
        		Utility.closeStream(output);
        		Utility.closeStream(str);
        		Utility.closeStream(input);
        		if (conn != null) {
        			try {
        				conn.disconnect();
        			} 
        			catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        	}
        	// an incomplete download is removed; on an exception the file is left as is
        	if (!downloadSuccess) {
        		Utility.deleteFile(file);
        	}
        }
	}

	/**
	 * True stores the JSON profile in UserSession and downloads the avatar only when no avatar
	 * file exists yet. False clears the session and every stored token. The state is sampled
	 * first, so the login notification fires only on a change, such as signed out to signed in.
	 * The user-info notification fires on every call.
	 */
	public static void updateLoginState(boolean isBind, Object info)
	{
		final boolean wasLoginSuccess = isLoggedIn();
		if (isBind) {
			if (info != null && info instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject)info;
				UserSession.saveUserInfo(jsonObject);
				if (!Utility.isFileExists(UserSession.getAvatarPath())) {
					try {
						UserSession.downloadAvatar(jsonObject.getString("avatar"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			UserSession.clearSession();
			if (Utility.getContext() != null) 
				Utility.getContext().getSharedPreferences("weixin_wechat", 0).edit().clear().commit();
		}
		if (wasLoginSuccess != isBind) {
			ObserverManager.getInstance().notify("notify_user_login_state", null, isBind);
		}
		ObserverManager.getInstance().notify("notify_userinfo_changed", null, null);
	}
	
	/**
	 * Requires "isBind". "info" is cast to String, so a value of any other type throws, and the
	 * whole update is skipped silently.
	 */
	public static void handleBindInfo(Map<String, Object> data) {
		if (data != null && data.containsKey("isBind")) {
			try {
				boolean isBind = Utility.parseBoolean(data.get("isBind"));
				updateLoginState(isBind, JsonUtil.getJsonObject((String)data.get("info")));
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Signed in means UserSession reports status 0 and holds a non-empty user id.
	 */
	public static boolean isLoggedIn()
	{
		return UserSession.getLoginStatus() == 0 && !Utility.stringIsEmpty(UserSession.getUserId());
	}
	
	/**
	 * Registers the app id and then sends an authorization request for the user-info scope, with
	 * this device's UUID as state. Nothing is sent while getApi returns null.
	 */
	public static void login() {
		if (getApi() != null) {
			getApi().registerApp(getAppId());
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = AppConfig.getMyUUID();
			getApi().sendReq(req);
		}
	}

	/**
	 * A null code ends the flow with null at once. The secret is chosen by package name in the
	 * same way as getAppId and stays null for unlisted packages. The request runs on a background
	 * task nested inside an async one, and only when the built URL is non-empty.
	 */
	public static void requestAccessToken(String code, final UserDataSync.ResultCallback callback)
	{
		if (code == null) {
			if (callback != null) {
				callback.onResult(null);
			}
			return;
		}
		
		String appId = WxAuthManager.getAppId();
				
		String secret = null;
		if (Utility.getContext() != null) {
			String packageName = Utility.getContext().getPackageName();
			if (packageName != null) {
				if (packageName.equals("com.jalronor.android")) {
					secret = "";
				} else if (packageName.equals("com.molitvhd.android")) {
					secret = "";
				} else if (packageName.equals("com.molitvyunos.android")) {
					secret = "";
				} else if (packageName.equals("com.jalronor.android.v2")) {
					secret = "";
				} else if (packageName.equals("com.molitvhd.android.v2")) {
					secret = "";
				}
			}
		}
		
		final String accessTokenUrl = AppConfig.buildAccessTokenUrl(appId, secret, code);
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				if (!Utility.stringIsEmpty(accessTokenUrl)) {
					Utility.runInBackground(new Runnable() {
						@Override
						public void run() {
							ApiClient.requestString(accessTokenUrl, new AsyncRequest(){
	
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
									// The reply is saved first and the tokens are then read back
									// from the preferences. As a result, values stored by an
									// earlier sign-in still count when this reply lacks them.
									if (value != null && value instanceof String) {	
										saveAuthInfo(JsonUtil.getJsonObject((String)value));
										String accessToken = getAccessToken();
										String openId = getOpenId();
										if (Utility.stringIsEmpty(accessToken) || Utility.stringIsEmpty(openId)) {
											if (callback != null) {
												callback.onResult(null);
											}
											return;
										}
										final String userInfoUrl = AppConfig.buildUserInfoUrl(accessToken, openId);
										// With both tokens present, UserInfoValidator continues
										// the check and answers the callback.
										Utility.runInBackgroundAsync(new UserInfoValidator(userInfoUrl, callback));
									} else {
										if (callback != null) {
											callback.onResult(null);
										}
									}
								}
								
							}, 0);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Needs all three stored ids: access token, openid and unionid. If any of them is empty, the
	 * callback gets null. Otherwise the check URL is fetched, and a JSON object reply is applied
	 * on the UI thread by UserInfoUpdater.
	 */
	static void checkAccessToken(final UserDataSync.ResultCallback callback)
	{
		String accessToken = getAccessToken();
		String openId = getOpenId();
		String unionId = null;
		if (Utility.getContext() != null) {
			unionId = Utility.getContext().getSharedPreferences("weixin_wechat", 0).getString("unionid", "");
		}
		if (!Utility.stringIsEmpty(accessToken) && !Utility.stringIsEmpty(openId) && !Utility.stringIsEmpty(unionId)) {
			final String accessTokenUrl = AppConfig.buildCheckTokenUrl(accessToken, openId, unionId);
			Utility.runInBackgroundAsync(new Runnable() {
					@Override
					public void run() {
						ApiClient.requestString(accessTokenUrl, new AsyncRequest(){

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
									Utility.runInUIThread(new UserInfoUpdater((JSONObject)jsonObject));
								}
							}
							// A non-null reply is passed on even when it is not JSON, while a null
							// reply gives the callback no result.
							if (value != null && callback != null) {
								callback.onResult(value);
							}							
						}
						
					}, 0);
				}
			});			
		} else {
			if (callback != null) {
				callback.onResult(null);
			}
		}
	}

	/** Local favourites or play history exist, to be uploaded when the user signs in. */
	public static boolean hasLocalData() {
		ArrayList<MyFavorite> favorites = MyFavorite.getAllFavorites(VideoDataType.WebVideo);
		ArrayList<VideoBaseHistory> history = WebPlayHistory.getLatestHistoryList();
		// A null list counts as empty, so a single entry in either list makes this true.
		return (favorites != null && !favorites.isEmpty()) || (history != null && !history.isEmpty());
	}

	/** Request 1001 answers the sign-in state, on which the page that payment opened closes. */
	public static void request(int code, Object param, UserDataSync.ResultCallback callback) {
		// Only code 1001 is answered, with the sign-in state boxed as a Boolean; any other code
		// returns without calling the callback.
		if (code == 1001)
			callback.onResult(Boolean.valueOf(isLoggedIn()));
	}
}
