/*
 * Resolves a page on the matched news host to a single standard-definition stream. It fetches the
 * page and pulls the player id out of its showPlayer call. It then requests the player endpoint
 * with that id and takes the URL from the playForMobile callback it returns.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class PeopleParser extends VideoParser {

	public PeopleParser() {
		getHttpClient().setUserAgent("Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53");
	}
	
	@Override
	public final boolean canParse(Uri uri) {
		String host = uri.getHost();
		return host != null && host.toLowerCase().indexOf("people.com.cn") >= 0;
	}
	
	@Override
	public final HashMap parse(Uri uri) {
		HashMap videoUrls = new HashMap();
		String url = uri.toString();
		String html = "";
		// A failed page fetch is only logged here. The empty html then falls through to the code 8
		// error below.
		try {
			html = getHttpClient().getContent(url);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		if (Utility.stringIsEmpty(html)) {
			throw new ParserException(8, "page url empty error");
		}
		// Index 1 is the first capture group. RegexUtil puts an empty string there when the
		// pattern is absent, so the emptiness check below covers "not found".
		String pid = RegexUtil.matchGroups("showPlayer\\(\\{id:\"([^\"]+)", html)[1];
		if (TextUtils.isEmpty(pid)) {
			throw new ParserException(8, "page contennt error");	
		}
		url = String.format("http://tvplayer.people.com.cn/getXML.php?path=%s&callback=playForMobile&ios=1", pid);
		String playurl = getHttpClient().getContent(url);
		if (TextUtils.isEmpty(playurl)) {
			throw new ParserException(9, "api result null");
		}
		String videoUrl = RegexUtil.matchGroups("playForMobile\\('([^']+)", playurl)[1];
		if (TextUtils.isEmpty(videoUrl)) {
			throw new ParserException(9, "api can not find url");
		}
		videoUrls.put(VideoDefinition.VideoDefinition_SD, videoUrl);
		return videoUrls;
	}

}
