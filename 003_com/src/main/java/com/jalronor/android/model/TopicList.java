package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

/**
 * The list of topics: {list:[topic…]}, read as topic items.
 */
public class TopicList {
	public static Object parseJson(JSONObject obj) {
		if (obj == null)
			return null;
		return MListItemData.parseMListItemData(JsonUtil.getJsonArray(obj, "list"), MListItemData.DATATYPE_TOPIC);
	}
}
