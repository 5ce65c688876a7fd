package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.jalronor.android.partner.PaidContent;
import com.jalronor.android.partner.PaidContent2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail page of a catalogue video: its description, people, collections (navs) with their
 * episodes, the episodes to start from, and which collection and episode are current.
 */
public class WebVideoInfo {
	public int id;
	public int vd;
	public String title;
	public String imgUrl;
	public String label;
	public String partner;
	public String area;
	public String pubTime;
	public String type;
	public String intro;
	public PaidContent paidContent;
	public WebVideoItem firstEpisode;
	public WebVideoItem recommond;
	public WebVideoItem lastUpdateEpisode;
	public ArrayList<MTextData> actors = new ArrayList<MTextData>();
	public ArrayList<MTextData> directors = new ArrayList<MTextData>();
	public Object mInfo;
	private boolean single;
	private String offlineMessage;
	private String offlineLabel;
	private final ArrayList<WebVideoCollection> navs = new ArrayList<WebVideoCollection>();
	private int currentNavIndex;
	private WebVideoItem currentItem;

	/**
	 * Reads a detail answer: id, title, imageUrl, label, vd, partner, area, pubTime, type, intro,
	 * single (1 = one episode only), offline {message, label}, actors and directors [{text, goto}],
	 * navs [{id, title[, order, items]}], firstEpisode, recommend and lastEpisode (episodes).
	 * Null for no JSON.
	 */
	public static WebVideoInfo parseJson(JSONObject obj) {
		if (obj == null)
			return null;
		WebVideoInfo info = new WebVideoInfo();
		info.id = JsonUtil.getJsonInt(obj, "id", 0);
		info.vd = JsonUtil.getJsonInt(obj, "vd", 0);
		info.title = JsonUtil.getJsonString(obj, "title");
		info.imgUrl = JsonUtil.getJsonString(obj, "imageUrl");
		info.label = JsonUtil.getJsonString(obj, "label");
		info.partner = JsonUtil.getJsonString(obj, "partner");
		info.area = JsonUtil.getJsonString(obj, "area");
		info.pubTime = JsonUtil.getJsonString(obj, "pubTime");
		info.type = JsonUtil.getJsonString(obj, "type");
		info.intro = JsonUtil.getJsonString(obj, "intro");
		info.single = JsonUtil.getJsonInt(obj, "single", 0) == 1;
		info.paidContent = PaidContent2.parseJson(JsonUtil.getJsonObject(obj, "paid"));
		JSONObject offline = JsonUtil.getJsonObject(obj, "offline");
		if (offline != null) {
			info.offlineMessage = JsonUtil.getJsonString(offline, "message", "");
			info.offlineLabel = JsonUtil.getJsonString(offline, "label", "");
		}
		parseTexts(JsonUtil.getJsonArray(obj, "actors"), info.actors);
		parseTexts(JsonUtil.getJsonArray(obj, "directors"), info.directors);
		JSONArray navs = JsonUtil.getJsonArray(obj, "navs");
		for (int i = 0; navs != null && i < navs.length(); i++) {
			JSONObject nav = JsonUtil.getJsonObject(navs, i);
			if (nav != null)
				info.navs.add(new WebVideoCollection(nav, info.id));
		}
		info.firstEpisode = info.parseEpisode(JsonUtil.getJsonObject(obj, "firstEpisode"));
		info.recommond = info.parseEpisode(JsonUtil.getJsonObject(obj, "recommend"));
		info.lastUpdateEpisode = info.parseEpisode(JsonUtil.getJsonObject(obj, "lastEpisode"));
		return info;
	}

	private static void parseTexts(JSONArray array, ArrayList<MTextData> texts) {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = JsonUtil.getJsonObject(array, i);
			if (obj != null)
				texts.add(new MTextData(obj));
		}
	}

	private WebVideoItem parseEpisode(JSONObject obj) {
		if (obj == null)
			return null;
		WebVideoItem item = new WebVideoItem(obj);
		if (item.videoId == 0)
			item.videoId = id;
		return item;
	}

	public boolean isSingle() {
		return single;
	}

	public boolean isVideoOffline() {
		return offlineMessage != null;
	}

	public String getVideoOfflineMessage() {
		return offlineMessage;
	}

	public String getVideoOfflineLable() {
		return offlineLabel;
	}

	public boolean hasNav() {
		return navs.size() > 0;
	}

	public int getNavCount() {
		return navs.size();
	}

	public ArrayList<WebVideoCollection> getWebVideoCollections() {
		return navs;
	}

	public int getNavIndexById(int collectionId) {
		for (int i = 0; i < navs.size(); i++) {
			if (navs.get(i).getCollectionId() == collectionId)
				return i;
		}
		return -1;
	}

	public WebVideoCollection getNavById(int collectionId) {
		int index = getNavIndexById(collectionId);
		return index < 0 ? null : navs.get(index);
	}

	/**
	 * Makes the collection of that id the current one; an unknown id keeps the current one.
	 */
	public void setCurrentNavById(int collectionId) {
		int index = getNavIndexById(collectionId);
		if (index >= 0)
			currentNavIndex = index;
	}

	public WebVideoCollection getWebVideoCollection() {
		return currentNavIndex < navs.size() ? navs.get(currentNavIndex) : null;
	}

	/**
	 * The collection at that place among the navs; null outside them.
	 */
	public WebVideoCollection getWebVideoCollection(int index) {
		return index >= 0 && index < navs.size() ? navs.get(index) : null;
	}

	public WebVideoCollection getLastEpisodeWebVideoCollection() {
		return lastUpdateEpisode == null ? null : getNavById(lastUpdateEpisode.collectionId);
	}

	public WebVideoItemCollection getWebVideoItemCollection(int collectionId) {
		WebVideoCollection nav = getNavById(collectionId);
		return nav == null ? null : nav.getCollection();
	}

	public WebVideoItemCollection getCurrentWebVideoItemCollection() {
		WebVideoCollection nav = getWebVideoCollection();
		return nav == null ? null : nav.getCollection();
	}

	/**
	 * The episode of that number in the current collection; null when it is not loaded or absent.
	 */
	public WebVideoItem getItemByNumber(int number) {
		WebVideoItemCollection collection = getCurrentWebVideoItemCollection();
		if (collection != null) {
			for (WebVideoItem item : collection.getItems()) {
				if (item.number == number)
					return item;
			}
		}
		return null;
	}

	public WebVideoItem getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(WebVideoItem item) {
		this.currentItem = item;
	}

	/**
	 * The episode to go on with: the one last played (per the play history), or the next one once
	 * that was played to the end; a stored episode whose collection is not loaded is rebuilt from
	 * the history. Without history, the first episode (else the recommended one); for a single
	 * video with forLabel, null, since its button then offers to play rather than to continue.
	 */
	public WebVideoItem getNextPlayItemCocos2d(boolean forLabel) {
		WebPlayHistory history = WebPlayHistory.getHistory(id, !single);
		if (history == null && single && forLabel)
			return null;
		if (history == null || single)
			return firstEpisode != null ? firstEpisode : recommond;
		WebVideoItem found = null;
		WebVideoItemCollection collection = getWebVideoItemCollection(history.season);
		if (collection != null) {
			for (WebVideoItem item : collection.getItems()) {
				if (history.isComplete() && item.number == history.episode + 1)
					return item;
				if (item.number == history.episode)
					found = item;
			}
		}
		if (found == null)
			found = new WebVideoItem(id, history.season, history.episodeId, history.episode, title, null, history.episodeTitle, null, null);
		return found;
	}
}
