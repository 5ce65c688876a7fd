package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.jalronor.android.partner.PaidContent;
import com.jalronor.android.partner.PaidContent2;

import org.json.JSONObject;

/**
 * One episode of a catalogue video: the video (videoId), the collection or season it belongs to
 * (collectionId), its own id (episodeId) and its number in the collection.
 */
public class WebVideoItem {
	public int videoId;
	public int collectionId;
	public int episodeId;
	public int number;
	public String title;
	public String desc;
	public String thumbnail;
	public String videoTitle;
	public String collectionTitle;
	public String partner;
	public PaidContent paidContent;

	public WebVideoItem() {
	}

	public WebVideoItem(int videoId, int collectionId, int episodeId, int number, String videoTitle, String collectionTitle,
			String title, String thumbnail, PaidContent paidContent) {
		this.videoId = videoId;
		this.collectionId = collectionId;
		this.episodeId = episodeId;
		this.number = number;
		this.videoTitle = videoTitle;
		this.collectionTitle = collectionTitle;
		this.title = title;
		this.thumbnail = thumbnail;
		this.paidContent = paidContent;
	}

	/**
	 * Reads vid, cid, eid, number, title, desc, thumbnail, videotitle, collectiontitle and partner.
	 */
	public WebVideoItem(JSONObject obj) {
		if (obj == null)
			return;
		videoId = JsonUtil.getJsonInt(obj, "vid", 0);
		collectionId = JsonUtil.getJsonInt(obj, "cid", 0);
		episodeId = JsonUtil.getJsonInt(obj, "eid", 0);
		number = JsonUtil.getJsonInt(obj, "number", 0);
		title = JsonUtil.getJsonString(obj, "title");
		desc = JsonUtil.getJsonString(obj, "desc");
		thumbnail = JsonUtil.getJsonString(obj, "thumbnail");
		videoTitle = JsonUtil.getJsonString(obj, "videotitle");
		collectionTitle = JsonUtil.getJsonString(obj, "collectiontitle");
		partner = JsonUtil.getJsonString(obj, "partner");
		paidContent = PaidContent2.parseJson(JsonUtil.getJsonObject(obj, "paid"));
	}

	public WebVideoItem setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
		return this;
	}

	public WebVideoItem setCollectionTitle(String collectionTitle) {
		this.collectionTitle = collectionTitle;
		return this;
	}
}
