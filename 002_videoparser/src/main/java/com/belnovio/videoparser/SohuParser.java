/*
 * Finds a video's stream URLs by locating it inside its album. The page HTML yields a vid, a
 * playlist id and an optional cid. The album video-list API is then paged 100 entries at a time
 * until the entry with that vid turns up, and its quality URLs are stored by definition. Two
 * subdomains are handed to their own parsers before any fetch. A SohuPageState carries the cursor
 * between page requests.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SohuParser extends VideoParser {
	
	@Override
	public boolean canParse(Uri uri) {
		String host = uri.getHost();
		return host != null && host.toLowerCase().indexOf("sohu.com") >= 0;
	}
	
	/**
	 * Each id tries a stricter pattern first and falls back to looser ones. A field stays the
	 * empty string when no pattern finds digits.
	 */
	protected final SohuPageState parsePageInfo(String html) {
		SohuPageState pageState = new SohuPageState(this);
		String tmp = "";
		
		tmp = RegexUtil.matchGroups("var[\\s]*vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
		if (!Utility.stringIsEmpty(tmp))
			pageState.vid = tmp;
		if (Utility.stringIsEmpty(pageState.vid)) {
			tmp = RegexUtil.matchGroups("vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
			if (!Utility.stringIsEmpty(tmp))
				pageState.vid = tmp;			
		}
		
		tmp = RegexUtil.matchGroups("playlistId[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
		if (!Utility.stringIsEmpty(tmp))
			pageState.playlistId = tmp;
		if (Utility.stringIsEmpty(pageState.playlistId)) {
			tmp = RegexUtil.matchGroups("vrs_playlist_id[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
			if (!Utility.stringIsEmpty(tmp))
				pageState.playlistId = tmp;
		}
		
		// The album id is the last fallback for the playlist id and is read only when both earlier
		// patterns came up empty.
		if (Utility.stringIsEmpty(pageState.playlistId)) {
			tmp = RegexUtil.matchGroups("VRS_ALBUM_ID[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
			if (!Utility.stringIsEmpty(tmp))
				pageState.playlistId = tmp;
		}
		
		tmp = RegexUtil.matchGroups("cid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
		if (!Utility.stringIsEmpty(tmp))
			pageState.cid = tmp;
		return pageState;
	}
	
	@Override
	public HashMap parse(Uri uri) {
		// The subdomain check runs before any fetch, so those pages never reach the album lookup.
		String host = uri.getHost().toLowerCase();
		if (host.contains("17173.tv.sohu.com"))
			return new Sohu17173Parser().parse(uri);
		else if (host.contains("my.tv.sohu.com"))
			return new SohuMyTvParser().parse(uri);
		String url = uri.toString();
		HashMap videoUrls = new HashMap();
		String html = getHttpClient().getContent(url);
		SohuPageState pageState = parsePageInfo(html);
		// Both ids are required: the playlist id selects the album and the vid picks the entry
		// inside it. cid is optional.
		if (Utility.stringIsEmpty(pageState.vid) || Utility.stringIsEmpty(pageState.playlistId)) throw new ParserException(8, "can not find video id");
		collectPages(pageState, videoUrls);
		return videoUrls;
	}
	
	/**
	 * Walks from ps.page up to ps.total and stops at the first page holding the vid, or once 30
	 * seconds have passed. The time check runs only after a page request returns, so one slow
	 * request can push past the limit.
	 */
	protected final void collectPages(SohuPageState ps, HashMap videoUrls) {
		Date start = new Date();
		while (ps.page <= ps.total) {
			if (findVideoInPage(ps, videoUrls)) break;
			ps.page++;
			// give up paging after 30 seconds
			long checkes = (new Date()).getTime() - start.getTime();
			if (checkes > 30 * 1000) {
				break;
			}
		}
		// A matching entry whose four URL fields are all empty also ends here, because the loop
		// stops but nothing was stored.
		if (videoUrls.size() == 0) throw new ParserException(10, "can not find video with max page size or time out");
	}

	private boolean findVideoInPage(SohuPageState pageState, HashMap videoUrls) {
		String url_fmt = "http://api.tv.sohu.com/v4/album/videos/%s.json?page=%d&page_size=%d&api_key=9859ce09997243e2072546b220f7ea3e&plat=6&sver=5.0.1&partner=1469&poid=18&playurls=1&c=%s";
		// Without a cid the c parameter is cut from the format, leaving three placeholders for the
		// three arguments below.
		if (Utility.stringIsEmpty(pageState.cid)) {
			url_fmt = url_fmt.replace("&c=%s", "");
		}
		String url = "";
		if (Utility.stringIsEmpty(pageState.cid))
			url = String.format(url_fmt, pageState.playlistId, pageState.page, 100);
		else
			url = String.format(url_fmt, pageState.playlistId, pageState.page, 100, pageState.cid);
		String result = getHttpClient().getContent(url);
		try {
			JSONObject json = new JSONObject(result);
			int stats = json.optInt("status");
			// A non-200 status throws out of collectPages and ends the whole parse instead of
			// skipping the page.
			if (stats != 200) throw new ParserException(10, "stats is not 200");
			JSONObject data = json.optJSONObject("data");
			if (data == null) throw new ParserException(10, "data is null");
			// Because 200 is the constructor's placeholder, the count normally comes from the
			// first reply only. A missing count gives 0, which ends the loop after this page.
			if (pageState.total == 200)
				pageState.total = data.optInt("count");
			JSONArray videos = data.optJSONArray("videos");
			if (videos != null && videos.length() > 0) {
				pageState.fetched += videos.length();
				for (int i = 0; i < videos.length(); i++) {
					JSONObject videoInfo = videos.getJSONObject(i);
					if (videoInfo == null) continue;
					String id = videoInfo.optString("vid");
					// optString yields an empty string for a missing vid, so such entries never
					// match the non-empty pageState.vid.
					if (id.equals(pageState.vid)) {
						// Four fields map as follows: url_super to HD2, url_nor to SD, url_high to
						// HD and url_original to 1080P. Each gets the app parameters only if it
						// lacks &prod=app.
						String tmp = videoInfo.optString("url_super");
						if (!Utility.stringIsEmpty(tmp)) {
							if (tmp.indexOf("&prod=app") == -1)
								tmp += "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
							videoUrls.put(VideoDefinition.VideoDefinition_HD2, tmp);
						}
						tmp = videoInfo.optString("url_nor");
						if (!Utility.stringIsEmpty(tmp)) {
							if (tmp.indexOf("&prod=app") == -1)
								tmp += "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
							videoUrls.put(VideoDefinition.VideoDefinition_SD, tmp);
						}
						tmp = videoInfo.optString("url_high");
						if (!Utility.stringIsEmpty(tmp)) {
							if (tmp.indexOf("&prod=app") == -1)
								tmp += "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
							videoUrls.put(VideoDefinition.VideoDefinition_HD, tmp);
						}
						tmp = videoInfo.optString("url_original");
						if (!Utility.stringIsEmpty(tmp)) {
							if (tmp.indexOf("&prod=app") == -1)
								tmp += "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
							videoUrls.put(VideoDefinition.VideoDefinition_1080P, tmp);
						}
						// Returns true once the entry is seen, even if none of its URLs were
						// stored.
						return true;
					}
				}
			}
			return false;			
		} catch (JSONException e) {
			throw new ParserException(10, "Invalid Json Content");
		}
	}

}
