package com.jalronor.android.model;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live channels: downloads the channel file, reads it ({default, channels:[channel…]}), and
 * finds channels by id and category. The channel last handed out for playing is remembered as the
 * last watched one (category -96).
 */
public class LiveChannelManager {
	private static LiveChannelManager instance;
	private ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
	private String defaultChannelId;

	public static synchronized LiveChannelManager getInstance() {
		if (instance == null) {
			instance = new LiveChannelManager();
			instance.refresh();
		}
		return instance;
	}

	public static String getDataFilePath() {
		return Utility.combinePath(AppConfig.getAppDataPath(), "livechannel.json");
	}

	public static String getLastSavedLiveChannelTitle() {
		return AppConfig.getConfig("live_lastchannel_title", "");
	}

	/**
	 * Fetches the channel file in the background (the older interface when live_newinterface is 0)
	 * and reads it once stored.
	 */
	public void downloadLiveChannel() {
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				String url = AppConfig.getConfigInt("live_newinterface", 1) == 1 ? AppConfig.getLiveChannelUrl(null)
						: AppConfig.getLegacyLiveChannelUrl(null);
				if (HttpRequest.downloadFile(url, getDataFilePath()))
					refresh();
			}
		});
	}

	/**
	 * Reads the stored channel file; channels of partner "cibn" become CIBNLiveChannel, channels
	 * that are not for this platform or have no stream are left out.
	 */
	public void refresh() {
		JSONObject obj = JsonUtil.getJsonObject(Utility.readFile(getDataFilePath()));
		ArrayList<LiveChannel> list = new ArrayList<LiveChannel>();
		JSONArray array = JsonUtil.getJsonArray(obj, "channels");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject channelObj = JsonUtil.getJsonObject(array, i);
			if (channelObj == null)
				continue;
			LiveChannel channel = "cibn".equalsIgnoreCase(JsonUtil.getJsonString(channelObj, "partner"))
					? new CIBNLiveChannel(channelObj) : new LiveChannel(channelObj);
			channel.setSources(null);
			if (!Utility.stringIsEmpty(channel.channelId) && channel.videoPath != null)
				list.add(channel);
		}
		synchronized (this) {
			channels = list;
			defaultChannelId = JsonUtil.getJsonString(obj, "default");
		}
	}

	public synchronized LiveChannel getLiveChannel(String id) {
		for (LiveChannel channel : channels) {
			if (channel.channelId.equals(id))
				return channel;
		}
		return null;
	}

	/**
	 * The channel the file names as default, else the first one; null without channels.
	 */
	public synchronized LiveChannel getDefaultChannel() {
		LiveChannel channel = getLiveChannel(defaultChannelId);
		if (channel == null && channels.size() > 0)
			channel = channels.get(0);
		if (channel != null)
			channel.resetCategory();
		return channel;
	}

	/**
	 * The channel to open a category with: -96 the last watched channel, otherwise the first
	 * channel in the category (-91 province, -90 favourites, -88 custom). Without one, the default
	 * channel. The channel is then in that category (cid).
	 */
	public synchronized LiveChannel getFirstChannel(int category) {
		LiveChannel found = null;
		if (category == -96) {
			found = getLiveChannel(AppConfig.getConfig("live_lastchannel_id", ""));
			if (found != null)
				return found;
		} else {
			for (LiveChannel channel : channels) {
				if (channel.isInCateogry(category)) {
					found = channel;
					break;
				}
			}
		}
		if (found == null)
			found = getDefaultChannel();
		if (found != null && category != -96)
			found.cid = category;
		return found;
	}

	/**
	 * The channels of the channel's category (cid) as a play list positioned on it; the channel
	 * becomes the last watched one.
	 */
	public synchronized PlayList getPlayList(LiveChannel channel) {
		PlayList list = new PlayList();
		for (LiveChannel c : channels) {
			if (c.isInCateogry(channel.cid))
				list.add(c);
		}
		if (!list.contains(channel)) {
			list = new PlayList();
			list.add(channel);
		}
		list.setCurrentPos(list.indexOf(channel));
		AppConfig.setConfig("live_lastchannel_id", channel.channelId);
		AppConfig.setConfig("live_lastchannel_title", Utility.checkNullString(channel.title));
		ObserverManager.getInstance().notify("notify_lastlivechannel_changed", this, channel);
		return list;
	}

	/**
	 * Channels listed in the config "live_favorite_channels" (comma separated ids).
	 */
	public boolean isFavorited(String channelId) {
		return Arrays.asList(AppConfig.getConfig("live_favorite_channels", "").split(",")).contains(channelId);
	}

	public synchronized void setDecodeType(int decodeType) {
		for (LiveChannel channel : channels)
			channel.setDecodeType(decodeType);
	}

	public synchronized void sortLiveChannelSources(int priorityMode) {
		for (LiveChannel channel : channels)
			channel.sortLiveChannelSources(priorityMode);
	}
}
