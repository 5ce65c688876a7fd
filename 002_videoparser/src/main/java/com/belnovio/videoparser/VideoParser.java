package com.belnovio.videoparser;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the page parsers under the names of the later plugin version; every parser that
 * DefaultVideoParser holds is one.
 */
public abstract class VideoParser extends BaseParser {

	public HttpFetcher getHttpClient() {
		return getHttpFetcher();
	}

	public static boolean isValidUrl(String url) {
		return isReachable(url);
	}

	public static void setUrlParams(String pageUrl, HashMap extra) {
		logParse(pageUrl, extra);
	}

	/**
	 * The value after "field:" or "field=" in html, quotes optional; "" when there is none.
	 */
	protected static String extractValue(String field, String html) {
		Pattern pattern = Pattern.compile(String.format("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([^\"',&|<>]+)[\"']?", field));
		Matcher matcher = pattern.matcher(html);
		return matcher.find() ? matcher.group(1) : "";
	}
}
