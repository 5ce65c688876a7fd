package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One group of a channel's filter popup ("shai_xuan"), e.g. genre or year: its caption, the query
 * parameter it sets and its options, the first of which usually sets no value ("all").
 */
public class FilterCondition extends WebVideoCondition {
	private final ArrayList<WebVideoCondition> conditionItems = new ArrayList<WebVideoCondition>();

	public ArrayList<WebVideoCondition> getConditionItems() {
		return conditionItems;
	}

	/**
	 * Reads {filters:[{display, pn, items:[{display, pk}]}]} into a list of groups; invalid options
	 * are skipped. Null for no JSON.
	 */
	public static Object parseJson(JSONObject obj) {
		if (obj == null)
			return null;
		ArrayList<FilterCondition> filters = new ArrayList<FilterCondition>();
		JSONArray groups = JsonUtil.getJsonArray(obj, "filters");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject groupObj = JsonUtil.getJsonObject(groups, i);
			if (groupObj == null)
				continue;
			FilterCondition filter = new FilterCondition();
			filter.conditionIndex = filters.size();
			filter.name = JsonUtil.getJsonString(groupObj, "display");
			filter.paramName = JsonUtil.getJsonString(groupObj, "pn");
			JSONArray items = JsonUtil.getJsonArray(groupObj, "items");
			for (int j = 0; items != null && j < items.length(); j++) {
				JSONObject itemObj = JsonUtil.getJsonObject(items, j);
				if (itemObj == null)
					continue;
				WebVideoCondition item = new WebVideoCondition(itemObj);
				if (!item.isValid)
					continue;
				item.id = filter.conditionItems.size();
				item.conditionIndex = filter.conditionIndex;
				item.paramName = filter.paramName;
				filter.conditionItems.add(item);
			}
			filters.add(filter);
		}
		return filters;
	}
}
