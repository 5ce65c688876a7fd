package com.jalronor.android.config;

import android.content.Context;
import android.os.Environment;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.UserDataType;
import com.jalronor.android.ApiClient;
import com.jalronor.android.v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/**
 * The app's configuration: the persistent key/value store (kept by BaseSetting), the server
 * settings merged into it, the server domain and every server URL built from it, the app's
 * folders, and the flags read across the app.
 */
public class AppConfig extends BaseSetting {
	/** Host of the sign-in service that exchanges the sign-in SDK's code for tokens. */
	private static final String SIGNIN_HOST = "open.signin.example";

	/* ---------- config store ---------- */

	public static String getConfig(String key) {
		return getConfig(key, "");
	}

	public static int getConfigInt(String key) {
		return getConfigInt(key, 0);
	}

	/** "true" and "1" read as true; a missing value gives the default. */
	public static boolean getConfigBoolean(String key, boolean defValue) {
		String value = getConfig(key, "");
		if (Utility.stringIsEmpty(value)) {
			return defValue;
		}
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	/** The store writes through on each setConfig, so there is nothing left to write. */
	public static void flushConfig() {
	}

	/** The store is read on each getConfig, so there is nothing to load ahead. */
	public static void loadConfig() {
	}

	/** Asks the server for the settings changed since the stored version. */
	public static void refreshConfig() {
		refreshSettings(false);
	}

	/** Drops every stored value, server settings included. */
	public static void resetSettings() {
		Utility.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static boolean shouldReset() {
		return getConfigBoolean("config_reset", false);
	}

	/* ---------- server settings ---------- */

	/** A full refresh asks from version 0; otherwise from the stored setting_version. */
	public static void refreshSettings(boolean full) {
		ApiClient.requestSettings(getSettingUrl(full ? 0 : getConfigInt("setting_version", 0)));
	}

	public static String getSettingUrl(int version) {
		return getSettingUrl(version, true);
	}

	/** withArguments adds the client's query arguments. */
	public static String getSettingUrl(int version, boolean withArguments) {
		String url = apiUrl("/api/setting?version=" + version);
		return withArguments ? url + "&" + getArguments() : url;
	}

	/**
	 * Merges the server's settings into the store. Each top-level value is stored under its key;
	 * each entry of "plugin" whose minAppVersion..maxAppVersion range holds this build is stored
	 * as plugin_version_&lt;name&gt; and plugin_url_&lt;name&gt;; "upgrade" is left to the
	 * upgrade check. Null (no network) and text that is not a JSON object change nothing.
	 */
	public static void updateSettings(String text) {
		if (Utility.stringIsEmpty(text)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if ("plugin".equals(key)) {
					updatePlugins(json.getJSONArray(key));
				} else if (!"upgrade".equals(key)) {
					setConfig(key, json.getString(key));
				}
			}
		} catch (Exception e) {
		}
	}

	/** The same merge under WebApi's name. */
	public static void applySettings(String text) {
		updateSettings(text);
	}

	private static void updatePlugins(JSONArray plugins) throws Exception {
		int appVersion = Utility.getVersionCode();
		for (int i = 0; i < plugins.length(); i++) {
			JSONObject plugin = plugins.getJSONObject(i);
			if (appVersion >= plugin.optInt("minAppVersion", 0)
					&& appVersion <= plugin.optInt("maxAppVersion", Integer.MAX_VALUE)) {
				setConfig("plugin_version_" + plugin.getString("name"), plugin.getString("version"));
				setConfig("plugin_url_" + plugin.getString("name"), plugin.getString("url"));
			}
		}
	}

	/** A failed settings request keeps the stored settings; the next refresh asks again. */
	public static void onSettingsFailed() {
	}

	/* ---------- hosts ---------- */

	/** The API domain: the one chosen in the settings (serverdomain_set), else the first of R.array.serverdomain. */
	public static String getApiDomain() {
		String domain = getConfig("serverdomain_set", "");
		if (Utility.stringIsEmpty(domain)) {
			domain = Utility.getContext().getResources().getStringArray(R.array.serverdomain)[0];
		}
		return domain;
	}

	public static String getServerDomain() {
		return getApiDomain();
	}

	public static String getServerHost() {
		return getApiDomain();
	}

	public static String getApiHost() {
		return getApiDomain();
	}

	/** The second domain of R.array.serverdomain, the first one's stand-by. */
	public static String getBackupHost() {
		String[] domains = Utility.getContext().getResources().getStringArray(R.array.serverdomain);
		return domains[domains.length > 1 ? 1 : 0];
	}

	/** The push host name (the API host without port); only resolved, never connected. */
	public static String getXmppHost() {
		String domain = getApiDomain();
		return domain.contains(":") ? domain.substring(0, domain.indexOf(':')) : domain;
	}

	/** The address shown to the user for binding an account on another device. */
	public static String getBindDomain() {
		return getApiDomain() + "/bind";
	}

	public static String getServerListUrl() {
		return apiUrl("/api/serverlist");
	}

	private static String apiUrl(String path) {
		return "http://" + getApiDomain() + path;
	}

	/* ---------- query arguments ---------- */

	/** BaseSetting's arguments; the statistics add the region themselves. */
	public static String getArgumentsWithoutRegion() {
		return getArguments();
	}

	/** The region code that the server settings give. */
	public static String getRegion() {
		return getConfig("region", "");
	}

	public static String getCommonParams() {
		return getArguments();
	}

	/** Whether QR sign-in is on, as reported to the app tracker. */
	public static String getTrackerParam() {
		return getConfig("qr_enable", String.valueOf(true));
	}

	public static String getSnifferParam() {
		return getConfig("sniffer_param", "");
	}

	/* ---------- identity ---------- */

	public static String getPackageName() {
		return Utility.getContext().getPackageName();
	}

	public static String getMarketChannel() {
		return getConfig("market_channel", "Market_Default");
	}

	public static BuildType getBuildType() {
		return BuildType.Official;
	}

	/** The province that the server settings give for this client's address. */
	public static String getCurrentProvince() {
		return getConfig("province", "");
	}

	/* ---------- folders ---------- */

	public static String getAppDataPath() {
		return Utility.getContext().getFilesDir().getAbsolutePath();
	}

	public static String getAppFilePath() {
		return Utility.getContext().getFilesDir().getParent();
	}

	public static String getAppLogPath() {
		return folder(getAppDataPath(), "log");
	}

	public static String getTempPath() {
		return folder(Utility.getContext().getCacheDir().getAbsolutePath(), "temp");
	}

	public static String getTempFilePath() {
		return Utility.combinePath(getAppDataPath(), "tmp");
	}

	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getResPath() {
		return folder(getAppDataPath(), "res");
	}

	public static String getPluginPath() {
		return folder(getAppDataPath(), "plugin");
	}

	public static String getAdFolder() {
		return folder(getAppDataPath(), "ad");
	}

	private static String folder(String parent, String name) {
		File folder = new File(parent, name);
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/* ---------- URLs of the API ---------- */

	public static String getIndexDataUrl(String version) {
		return apiUrl("/api/index?ver=" + Utility.encode(version) + "&" + getArguments());
	}

	/** The live channel file; the list for this client's region. */
	public static String getLiveChannelUrl(String version) {
		return apiUrl("/api/live?ver=" + Utility.encode(version) + "&region=" + Utility.encode(getRegion()));
	}

	/** The live channel file of the older interface (live_newinterface = 0). */
	public static String getLegacyLiveChannelUrl(String version) {
		return getLiveChannelUrl(version) + "&legacy=1";
	}

	public static String getRestoreDataUrl() {
		return apiUrl("/api/user/restore?uuid=" + Utility.encode(getMyUUID()));
	}

	public static String getPlayListUrl(int id) {
		return apiUrl("/api/playlist?id=" + id);
	}

	/** Several play lists, answered as a list even for one id. */
	public static String getPlayListUrl(Integer[] ids) {
		return apiUrl("/api/playlist?ids=" + join(ids));
	}

	public static String getEpisodeUrl(int id) {
		return apiUrl("/api/episode?id=" + id);
	}

	public static String getMediaUrl(int id) {
		return apiUrl("/api/media?id=" + id);
	}

	/** The pages an episode can be played from. */
	public static String getSourceInfoUrl(int videoId, int collectionId, int episodeId) {
		return apiUrl("/api/sources?vid=" + videoId + "&cid=" + collectionId + "&eid=" + episodeId);
	}

	public static String getStarInfoUrl(int starId) {
		return apiUrl("/api/star?id=" + starId);
	}

	public static String getStatUploadUrl(String fileName) {
		return apiUrl("/api/stat/upload?file=" + Utility.encode(fileName) + "&" + getArguments());
	}

	/** A topic with all its items. */
	public static String getTopicUrl(int id) {
		return getTopicUrl(id, 0);
	}

	/** A topic with page (from 1) of its items; 0 for all of them. */
	public static String getTopicUrl(int id, int page) {
		return apiUrl("/api/topic?id=" + id + "&p=" + page);
	}

	public static String getSearchUrl(String keyword, int page, String params) {
		return getTypedSearchUrl(keyword, "video", page, params);
	}

	public static String getSearchUrl(String keyword, String type, int page, int pageSize) {
		return apiUrl("/api/search?type=" + type + "&q=" + Utility.encode(keyword) + "&p=" + page + "&size=" + pageSize);
	}

	public static String getTypedSearchUrl(String keyword, String type, int page, String params) {
		return getSearchUrl(keyword, type, page, getSearchPageSize()) + "&" + params;
	}

	public static String getTagSearchUrl(String tag, int page, int pageSize) {
		return getSearchUrl(tag, "pltag", page, pageSize);
	}

	public static String getAuthorSearchUrl(String author, int page, int pageSize) {
		return getSearchUrl(author, "plauthor", page, pageSize);
	}

	public static String getRecommendUrl(int page, String params) {
		return apiUrl("/api/recommend?p=" + page + "&size=" + getSearchPageSize() + "&" + params);
	}

	public static String getRelatedVideosUrl(int id) {
		return getRelatedVideosUrl(id, 20);
	}

	public static String getRelatedVideosUrl(int id, int count) {
		return apiUrl("/api/related?id=" + id + "&n=" + count);
	}

	public static String getRelatedAlbumsUrl(int id, int count) {
		return apiUrl("/api/related/playlists?id=" + id + "&n=" + count);
	}

	/** A video's detail (WebVideoInfo). */
	public static String getWebVideoInfoUrl(int id) {
		return apiUrl("/api/video?id=" + id);
	}

	public static String getVideoInfoUrl(int id) {
		return getWebVideoInfoUrl(id);
	}

	public static String getVideoUrl(int id) {
		return getWebVideoInfoUrl(id);
	}

	/** The videos related to one, as the scene lists them. */
	public static String getVideoListUrl(int id, int count) {
		return getRelatedVideosUrl(id, count);
	}

	/** The stored videos' current rows. */
	public static String getWebVideoListUrl(Integer[] ids) {
		return apiUrl("/api/videos?ids=" + join(ids));
	}

	public static String getWebVideoListBaseUrl() {
		return apiUrl("/api/videos");
	}

	/** One page of a channel's videos under a category, filtered by params (from WebVideoCondition). */
	public static String getWebVideoListUrl(int page, String baseUrl, String params, int channelId, int categoryId) {
		return baseUrl + "?channel=" + channelId + "&category=" + categoryId + "&p=" + page + "&" + params;
	}

	public static String getListBaseUrl() {
		return apiUrl("/api/list");
	}

	public static String getListUrl(int page, String baseUrl, String params) {
		return baseUrl + "?p=" + page + "&" + params;
	}

	public static String getNavUrl(int categoryId) {
		return apiUrl("/api/nav?category=" + categoryId);
	}

	public static String getSpecialNavUrl(int categoryId, int specialId) {
		return getNavUrl(categoryId) + "&special=" + specialId;
	}

	public static String getTvFilterListUrl(int channelId) {
		return apiUrl("/api/filter?channel=" + channelId);
	}

	public static String getEpisodeListUrl(int collectionId) {
		return apiUrl("/api/episodes?collection=" + collectionId);
	}

	public static String getCollectionItemsUrl(int collectionId) {
		return getEpisodeListUrl(collectionId);
	}

	public static String getFlipImageUrl(int listId) {
		return apiUrl("/api/flip/images?list=" + listId);
	}

	public static String getFlipGroupUrl(int listId) {
		return apiUrl("/api/flip/groups?list=" + listId);
	}

	public static String getFlipListUrl(int flipIndex, int sortMode, String nav, int layoutId, int listId) {
		return apiUrl("/api/flip/list?list=" + listId + "&flip=" + flipIndex + "&sort=" + sortMode + "&layout=" + layoutId + "&nav=" + nav);
	}

	public static String getPartnerNavUrl(int flipIndex, int sortMode, String nav) {
		return apiUrl("/api/flip/partner?flip=" + flipIndex + "&sort=" + sortMode + "&nav=" + nav);
	}

	public static String getFavoriteUrl(UserDataType type, String userId, String token) {
		return getUserDataUrl(type, userId, token);
	}

	public static String getPlayHistoryUrl(UserDataType type, String userId, String token) {
		return getUserDataUrl(type, userId, token);
	}

	/** The user data operation named by type, for the signed-in user. */
	public static String getUserDataUrl(UserDataType type, String userId, String token) {
		return apiUrl("/api/user/data?op=" + type.name().toLowerCase() + "&uid=" + Utility.encode(userId) + "&token=" + Utility.encode(token));
	}

	public static String getLightExerciseUploadUrl(String clientId, String version) {
		return apiUrl("/api/user/sports?client=" + Utility.encode(clientId) + "&ver=" + Utility.encode(version));
	}

	public static String getQrcodeUrl() {
		return apiUrl("/api/qrcode?uuid=" + Utility.encode(getMyUUID()));
	}

	public static String getQrcodeStatusUrl() {
		return apiUrl("/api/qrcode/status?uuid=" + Utility.encode(getMyUUID()));
	}

	public static String getBindCodeUrl() {
		return apiUrl("/api/bind/code?uuid=" + Utility.encode(getMyUUID()));
	}

	/** Whether the code shown for binding got bound on another device. */
	public static String getBindStatusUrl(String code) {
		return apiUrl("/api/bind/status?code=" + Utility.encode(code));
	}

	/** The sign-in service: the code of the sign-in SDK for access and refresh tokens. */
	public static String buildAccessTokenUrl(String appId, String secret, String code) {
		return "http://" + SIGNIN_HOST + "/oauth/token?appid=" + Utility.encode(appId) + "&secret=" + Utility.encode(secret) + "&code=" + Utility.encode(code);
	}

	public static String buildRefreshTokenUrl(String appId, String refreshToken) {
		return "http://" + SIGNIN_HOST + "/oauth/refresh?appid=" + Utility.encode(appId) + "&refresh_token=" + Utility.encode(refreshToken);
	}

	public static String buildUserInfoUrl(String accessToken, String openId) {
		return "http://" + SIGNIN_HOST + "/oauth/userinfo?access_token=" + Utility.encode(accessToken) + "&openid=" + Utility.encode(openId);
	}

	/** The app's own sign-in with the sign-in service's tokens. */
	public static String buildCheckTokenUrl(String accessToken, String openId, String unionId) {
		return apiUrl("/api/user/login?access_token=" + Utility.encode(accessToken) + "&openid=" + Utility.encode(openId) + "&unionid=" + Utility.encode(unionId) + "&" + getArguments());
	}

	public static String buildProfileUrl(String userId) {
		return apiUrl("/api/user/profile?uid=" + Utility.encode(userId));
	}

	/* ---------- image URLs ---------- */

	/** A video's poster. */
	public static String getImageUrl(int id) {
		return apiUrl("/img/poster/" + id + ".png");
	}

	/** A video's icon. */
	public static String getIconUrl(int id) {
		return apiUrl("/img/icon/" + id + ".png");
	}

	public static String getVideoIconUrl(int id) {
		return getIconUrl(id);
	}

	public static String getDefaultIcon(int id) {
		return getIconUrl(id);
	}

	/** The scene's stand-by image at index. */
	public static String getDefaultImageUrl(int index) {
		return apiUrl("/img/default/" + index + ".png");
	}

	private static String join(Integer[] ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		return sb.toString();
	}

	/* ---------- flags ---------- */

	/** Whether the home is the scene engine's (Cocos2dRootActivity) rather than HomeActivity. */
	public static boolean isSceneMode() {
		return getConfigBoolean("config_scene_mode", false);
	}

	public static boolean isAutoStartEnabled() {
		return getConfigBoolean("config_autostart", true);
	}

	public static boolean canPromptBootStartup() {
		return getConfigBoolean("config_bootstartup_prompt", true);
	}

	public static boolean skipsBootStartupPrompt() {
		return isLimitedChannel();
	}

	/** True after a fresh install or upgrade (AppContext sets config_fristTimeUse). */
	public static boolean isNewUser() {
		return getConfigBoolean("config_fristTimeUse", false);
	}

	public static boolean isSnifferEnabled() {
		return getConfigBoolean("sniffer_enable", false);
	}

	public static boolean isKeepScreenOn() {
		return getConfigBoolean("config_keepscreenon", true);
	}

	public static boolean isLimitedChannel() {
		return getConfigBoolean("limited_channel", false);
	}

	public static boolean isLoggedIn() {
		return getConfigBoolean("config_loggedin", false);
	}

	public static void setLoggedIn(boolean loggedIn) {
		setConfig("config_loggedin", String.valueOf(loggedIn));
	}

	public static void setToken(String token) {
		setConfig("config_usertoken", token);
	}

	public static void setUserToken(String token) {
		setToken(token);
	}

	public static void setStarted(boolean started) {
		setConfig("config_started", String.valueOf(started));
	}

	public static void setUpgradeChecked(boolean checked) {
		setConfig("config_upgrade_checked", String.valueOf(checked));
	}

	/** The VR setting (SettingsActions 5036 writes config_vr too). */
	public static boolean isVrMode() {
		return getConfigBoolean("config_vr", false);
	}

	public static void setVrMode(boolean vrMode) {
		setConfig("config_vr", String.valueOf(vrMode));
	}

	/** The server's switch that turns partner players off for every user. */
	public static boolean isPartnerPlayDisabled() {
		return getConfigBoolean("partner_play_disabled", false);
	}

	public static void setPreferenceValue(int value) {
		setConfig("config_preference", String.valueOf(value));
	}

	public static void setStringPreference(String value) {
		setConfig("config_preference_string", value);
	}

	public static void setSourcePreference(String value) {
		setConfig("config_preference_source", value);
	}

	public static int getDefaultDecodeType() {
		return getConfigInt("config_default_decode", 0);
	}

	/** The decoder of the player: 1 is M4KE. */
	public static int getDecoderType() {
		return getConfigInt("config_decoder", 0);
	}

	public static int getSearchPageSize() {
		return getConfigInt("search_pagesize", 20);
	}

	public static int getFlipSortMode() {
		return getConfigInt("config_flip_sortmode", 0);
	}

	public static int getPartnerSortMode() {
		return getConfigInt("config_partner_sortmode", 0);
	}
}
