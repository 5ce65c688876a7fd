package com.jalronor.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import org.json.JSONObject;

import java.io.File;

/**
 * The signed-in user, kept in the preferences "weixin_user": id, session token, name and avatar.
 * The avatar is downloaded to a local file, announced by "notify_user_headimg_ready".
 */
public final class UserSession {
	private static final String PREFS = "weixin_user";

	private UserSession() {
	}

	private static SharedPreferences prefs() {
		return Utility.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Stores the user of a sign-in answer: userId (or id), sessionId, name and avatar. */
	public static void saveUserInfo(JSONObject json) {
		prefs().edit()
			.putString("id", json.optString("userId", json.optString("id", "")))
			.putString("token", json.optString("sessionId", ""))
			.putString("name", json.optString("name", ""))
			.putString("avatar", json.optString("avatar", ""))
			.commit();
	}

	public static String getUserId() {
		return Utility.getContext() == null ? null : prefs().getString("id", null);
	}

	public static String getUserToken() {
		return Utility.getContext() == null ? null : prefs().getString("token", null);
	}

	/** 0 while a session token is held, 1 otherwise. */
	public static int getLoginStatus() {
		return Utility.stringIsEmpty(getUserToken()) ? 1 : 0;
	}

	/** The push alias: the user's id. */
	public static String getAlias() {
		return getUserId();
	}

	public static String getAvatarPath() {
		return Utility.combinePath(AppConfig.getAppFilePath(), "user_avatar");
	}

	/** Downloads the avatar in the background, then announces its local path. */
	public static void downloadAvatar(final String url) {
		if (Utility.stringIsEmpty(url)) return;
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					WxAuthManager.downloadFile(url, getAvatarPath());
					if (Utility.isFileExists(getAvatarPath())) {
						ObserverManager.getInstance().notify("notify_user_headimg_ready", getUserId(), getAvatarPath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Checks the held session with the server, which keeps or ends it. */
	public static void refresh(boolean force) {
		if (force || getLoginStatus() == 0) {
			WxAuthManager.fetchUserInfo(null);
		}
	}

	public static void clearSession() {
		prefs().edit().clear().commit();
		Utility.deleteFile(new File(getAvatarPath()));
	}
}
