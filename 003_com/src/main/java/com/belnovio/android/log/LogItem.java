package com.belnovio.android.log;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One queued log request of the Log table: its url, request headers, type and creation time.
 */
public class LogItem {
	private int mId;
	private String mUrl;
	private Map<String, String> mHeaders;
	private int mType;
	private long mCreatedTime;

	public LogItem(String url, Map<String, String> headers, int type) {
		this.mUrl = url;
		this.mHeaders = headers;
		this.mType = type;
		this.mCreatedTime = System.currentTimeMillis();
	}

	/**
	 * From a row of the Log table; the Headers column holds the headers as JSON text.
	 */
	public LogItem(HashMap<String, Object> row) {
		this.mId = Utility.parseInt(row.get("Id"), 0);
		this.mUrl = (String) row.get("Url");
		this.mType = Utility.parseInt(row.get("Type"), 0);
		this.mCreatedTime = Utility.parseLong(row.get("CreatedTime"), 0);
		JSONObject headers = JsonUtil.getJsonObject((String) row.get("Headers"));
		if (headers != null) {
			this.mHeaders = new HashMap<String, String>();
			Iterator<String> keys = headers.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				this.mHeaders.put(key, JsonUtil.getJsonString(headers, key));
			}
		}
	}

	public int getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public int getType() {
		return mType;
	}

	public long getCreatedTime() {
		return mCreatedTime;
	}
}
