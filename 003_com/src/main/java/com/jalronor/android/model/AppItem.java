package com.jalronor.android.model;

import android.os.Bundle;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.QueryParser;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * An app to open, install or push: {id, title, packageName, downloadUrl, extras (JSON object of
 * launch extras), style}, read from JSON, a map, a query string or a tile's transfer data.
 * extraObj carries what the app is opened for (e.g. the play item of a partner app).
 */
public class AppItem {
	public static final int STYLE_SIMPLE = 0;
	public static final int STYLE_PUSH = 1;

	public int id;
	public String title;
	public String packageName;
	public String downloadUrl;
	public String extras;
	public int style = STYLE_SIMPLE;
	public Object extraObj;

	public AppItem(Map<String, ?> map) {
		read(map);
	}

	public AppItem(JSONObject obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, JsonUtil.getObject(obj, key));
		}
		read(map);
	}

	/**
	 * From a query string "packageName=…&downloadUrl=…".
	 */
	public AppItem(String query) {
		try {
			read(QueryParser.parseQuery(query, "UTF-8"));
		} catch (Exception e) {
		}
	}

	/**
	 * From an app tile: the keys of its data, the package name being the value when none is given.
	 */
	public AppItem(TransferData td) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : new String[] { "id", "packageName", "downloadUrl", "extras", "style" })
			map.put(key, td.getValue(key));
		if (map.get("packageName") == null && td.value instanceof String)
			map.put("packageName", td.value);
		map.put("title", td.title);
		read(map);
	}

	private void read(Map<String, ?> map) {
		if (map == null)
			return;
		id = Utility.parseInt(map.get("id"));
		title = map.get("title") == null ? null : String.valueOf(map.get("title"));
		packageName = map.get("packageName") == null ? null : String.valueOf(map.get("packageName"));
		downloadUrl = map.get("downloadUrl") == null ? null : String.valueOf(map.get("downloadUrl"));
		extras = map.get("extras") == null ? null : String.valueOf(map.get("extras"));
		style = Utility.parseInt(map.get("style"), STYLE_SIMPLE);
	}

	public boolean isValid() {
		return !Utility.stringIsEmpty(packageName);
	}

	/**
	 * Launch extras given as a JSON object, as a Bundle; null when they are not JSON.
	 */
	public static Bundle parseBundle(String extras) {
		return JsonUtil.toBundle(JsonUtil.getJsonObject(extras));
	}
}
