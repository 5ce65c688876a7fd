package com.belnovio.videoparser;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Base of the page parsers under the names of the first plugin version; VideoParser adds the later
 * names. A parser overrides one of canParse/canHandle and one of parse/parse2/parseUri, and every
 * name of the pair reaches it.
 */
public abstract class BaseParser {
	/** The extra parameters a parse attached to a page URL (e.g. decodeType). */
	private static final HashMap<String, HashMap> urlParams = new HashMap<String, HashMap>();
	private static String lastUrl;
	private final HttpFetcher httpFetcher = new HttpFetcher();

	public HttpFetcher getHttp() {
		return httpFetcher;
	}

	public HttpFetcher getHttpFetcher() {
		return httpFetcher;
	}

	public boolean canParse(Uri uri) {
		return canHandle(uri);
	}

	public boolean canHandle(Uri uri) {
		return canParse(uri);
	}

	/**
	 * The play URLs of the page by VideoDefinition; a failure throws ParserException.
	 */
	public HashMap parse(Uri uri) {
		return parse2(uri);
	}

	public HashMap parse2(Uri uri) {
		return parseUri(uri);
	}

	public HashMap parseUri(Uri uri) {
		return parse(uri);
	}

	/**
	 * True when url answers with a 2xx or 3xx status.
	 */
	public static boolean isReachable(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			return code >= 200 && code < 400;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static void logParse(String pageUrl, HashMap extra) {
		synchronized (urlParams) {
			urlParams.put(pageUrl, extra);
		}
	}

	public static void setLastUrl(String url) {
		lastUrl = url;
	}

	/**
	 * The host app's receiver of parse info; this app registers none.
	 */
	public static Object getInfoReceiver() {
		return null;
	}

	/**
	 * Hands info to the receiver; with none registered it goes nowhere.
	 */
	public static void postInfo(Object receiver, HashMap info) {
	}
}
