package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The episodes of one collection (season) of a video, in display order: order 1 lists them by
 * ascending number, order 0 by descending number.
 */
public class WebVideoItemCollection {
	private int collectionId;
	private int order = 1;
	private final ArrayList<WebVideoItem> items = new ArrayList<WebVideoItem>();

	public int getCollectionId() {
		return collectionId;
	}

	public ArrayList<WebVideoItem> getItems() {
		return items;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Changing the order turns the list around.
	 */
	public void setOrder(int order) {
		if ((order == 0) != (this.order == 0))
			Collections.reverse(items);
		this.order = order;
	}

	/**
	 * Reads an episode list answer {id, vid, order, items:[episode…]}; the episodes come by
	 * ascending number and take the collection's id and video when they carry none. Null for no
	 * JSON.
	 */
	public static Object parseJson(JSONObject obj) {
		return obj == null ? null : parse(obj, JsonUtil.getJsonInt(obj, "vid", 0));
	}

	static WebVideoItemCollection parse(JSONObject obj, int videoId) {
		WebVideoItemCollection collection = new WebVideoItemCollection();
		collection.collectionId = JsonUtil.getJsonInt(obj, "id", 0);
		JSONArray array = JsonUtil.getJsonArray(obj, "items");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject itemObj = JsonUtil.getJsonObject(array, i);
			if (itemObj == null)
				continue;
			WebVideoItem item = new WebVideoItem(itemObj);
			if (item.collectionId == 0)
				item.collectionId = collection.collectionId;
			if (item.videoId == 0)
				item.videoId = videoId;
			collection.items.add(item);
		}
		collection.setOrder(JsonUtil.getJsonInt(obj, "order", 1));
		return collection;
	}
}
