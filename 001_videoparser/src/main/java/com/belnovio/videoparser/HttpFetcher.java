package com.belnovio.videoparser;

import com.belnovio.android.plugin.ParserException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Http client of the parsers: a GET with a user agent and headers, answered as text in the given
 * charset.
 */
public class HttpFetcher {
	private String userAgent;

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * GETs url with the current user agent as utf-8 text; getHtml and getContent are the same call.
	 */
	public String get(String url) {
		return request(url, userAgent, null, null, "utf-8", false);
	}

	public String getHtml(String url) {
		return get(url);
	}

	public String getContent(String url) {
		return get(url);
	}

	/**
	 * GETs url; extra and flag are passed as null and false by every caller and change nothing.
	 * A failed fetch or a status other than 2xx throws ParserException(9).
	 */
	public String request(String url, String userAgent, Map<String, String> headers, Object extra, String charset, boolean flag) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (userAgent != null)
				conn.setRequestProperty("User-Agent", userAgent);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet())
					conn.setRequestProperty(header.getKey(), header.getValue());
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2)
				throw new ParserException(9, "http status " + code + " for " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
			return out.toString(charset);
		} catch (ParserException e) {
			throw e;
		} catch (Exception e) {
			throw new ParserException(9, e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
