package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of people found by a search: {list:[{id|starId, title, imageUrl}]}, read as star items.
 * outofDate and timeLabel come from the request layer, as for WebVideoList.
 */
public class StarList {
	public List<MListItemData> stars;
	public boolean outofDate;
	public String timeLabel;

	public static Object parseJson(JSONObject obj) {
		if (obj == null)
			return null;
		StarList list = new StarList();
		list.stars = MListItemData.parseMListItemData(JsonUtil.getJsonArray(obj, "list"), MListItemData.DATATYPE_TOPICSTAR);
		return list;
	}
}
