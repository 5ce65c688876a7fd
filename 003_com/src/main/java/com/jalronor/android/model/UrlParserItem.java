package com.jalronor.android.model;

import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A web page whose video the parser plugin is to find: title, page URL, the site it is on and the
 * definition asked for (vd, -1 = any). Sources already known for the page (direct media URLs or
 * other pages) are kept as WebVideoSource items. Two items are equal when their page URLs are.
 */
public class UrlParserItem implements IParseSource {
	public String mTitle;
	public String mPageUrl;
	public String mSiteName;
	public String mSiteUrl;
	public boolean mNeedParse = true;
	public int mVd;
	private ArrayList<WebVideoSource> webVideoSourceItems = new ArrayList<WebVideoSource>();

	public UrlParserItem(String title, String pageUrl) {
		this(title, pageUrl, "", "", true, 0);
	}

	public UrlParserItem(String title, String pageUrl, String siteName, String siteUrl, boolean needParse, int vd) {
		this.mTitle = title;
		this.mPageUrl = pageUrl;
		this.mSiteName = siteName;
		this.mSiteUrl = siteUrl;
		this.mNeedParse = needParse;
		this.mVd = vd;
	}

	public ArrayList<WebVideoSource> getWebVideoSourceItems() {
		return webVideoSourceItems;
	}

	public void setWebVideoSourceItems(ArrayList<WebVideoSource> items) {
		this.webVideoSourceItems = items;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UrlParserItem && mPageUrl != null && mPageUrl.equals(((UrlParserItem) o).mPageUrl);
	}

	@Override
	public int hashCode() {
		return mPageUrl == null ? 0 : mPageUrl.hashCode();
	}

	/**
	 * Reads a media answer {title, pageUrl, siteName, siteUrl, vd, media:[{title, pageUrl, mediaUrl,
	 * siteName, siteUrl, vd, playerType, pid, vid}]}: the page to parse and its known sources, with
	 * the player type and partner ids they are played by. Null without a page URL.
	 */
	public static UrlParserItem parserUrlParserItem(JSONObject obj) {
		if (obj == null || Utility.stringIsEmpty(JsonUtil.getJsonString(obj, "pageUrl")))
			return null;
		UrlParserItem item = new UrlParserItem(JsonUtil.getJsonString(obj, "title"), JsonUtil.getJsonString(obj, "pageUrl"),
				JsonUtil.getJsonString(obj, "siteName", ""), JsonUtil.getJsonString(obj, "siteUrl", ""), true, JsonUtil.getJsonInt(obj, "vd", -1));
		JSONArray media = JsonUtil.getJsonArray(obj, "media");
		for (int i = 0; media != null && i < media.length(); i++) {
			JSONObject m = JsonUtil.getJsonObject(media, i);
			if (m == null)
				continue;
			String pageUrl = JsonUtil.getJsonString(m, "pageUrl", item.mPageUrl);
			String mediaUrl = JsonUtil.getJsonString(m, "mediaUrl");
			WebVideoSource source;
			if (Utility.stringIsEmpty(mediaUrl))
				source = new WebVideoSource(new UrlParserItem(JsonUtil.getJsonString(m, "title"), pageUrl,
						JsonUtil.getJsonString(m, "siteName", ""), JsonUtil.getJsonString(m, "siteUrl", ""), true, -1), JsonUtil.getJsonInt(m, "vd", -1));
			else
				source = new WebVideoSource(pageUrl, mediaUrl, JsonUtil.getJsonString(m, "siteName", ""),
						JsonUtil.getJsonString(m, "siteUrl", ""), JsonUtil.getJsonInt(m, "playerType", 0), JsonUtil.getJsonInt(m, "vd", 0), 0);
			// the partner's ids that a partner app or the player SDK plays the source by
			HashMap<String, String> ids = new HashMap<String, String>();
			for (String key : new String[] {"pid", "vid"}) {
				if (m.has(key))
					ids.put(key, JsonUtil.getJsonString(m, key));
			}
			source.setExtraValues(ids);
			item.webVideoSourceItems.add(source);
		}
		return item;
	}

	/**
	 * Reads a source list answer {sources:[media answer…]}: the pages an episode can be played
	 * from.
	 */
	public static ArrayList<UrlParserItem> parserUrlParser(JSONObject obj) {
		ArrayList<UrlParserItem> items = new ArrayList<UrlParserItem>();
		JSONArray sources = JsonUtil.getJsonArray(obj, "sources");
		for (int i = 0; sources != null && i < sources.length(); i++) {
			UrlParserItem item = parserUrlParserItem(JsonUtil.getJsonObject(sources, i));
			if (item != null)
				items.add(item);
		}
		return items;
	}
}
