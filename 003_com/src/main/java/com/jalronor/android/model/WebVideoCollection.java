package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One collection (season or part) of a video as its detail page lists it: id, title and the
 * episodes, which are loaded on demand (getCollection is null until then).
 */
public class WebVideoCollection {
	private int collectionId;
	private String title;
	private WebVideoItemCollection collection;

	/**
	 * Reads a nav entry {id, title[, order, items]}; episodes given inline fill the collection at
	 * once.
	 */
	WebVideoCollection(JSONObject obj, int videoId) {
		collectionId = JsonUtil.getJsonInt(obj, "id", 0);
		title = JsonUtil.getJsonString(obj, "title");
		if (obj.has("items"))
			collection = WebVideoItemCollection.parse(obj, videoId);
	}

	public int getCollectionId() {
		return collectionId;
	}

	public String getTitle() {
		return title;
	}

	public int getOrder() {
		return collection == null ? 1 : collection.getOrder();
	}

	public ArrayList<WebVideoItem> getItems() {
		return collection == null ? new ArrayList<WebVideoItem>() : collection.getItems();
	}

	public WebVideoItemCollection getCollection() {
		return collection;
	}

	public void setCollection(WebVideoItemCollection collection) {
		this.collection = collection;
	}
}
