/*
 * Resolves a search-result page to a video on another site. It finds the first link that another
 * registered parser accepts and delegates to that parser. A url= value on the input is tried
 * first; otherwise the fetched HTML is scanned in up to four passes until a link is accepted. The
 * chosen page is fetched once to check for a 404 marker before delegation.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class SokuParser extends VideoParser {

	@Override
	public final boolean canParse(Uri uri) {
		String host = uri.getHost();
		return host != null && host.toLowerCase().indexOf("www.soku.com") >= 0;
	}
	
	private HashMap parsePage(String url) {
		HashMap videoUrls = new HashMap();
		try {
			Uri uri = null;
			// Only the first url= value is read, and it is used as it appears without URL
			// decoding.
			if (url.contains("?url=")) {
				String tmp = RegexUtil.matchGroups("url=([^&]+)", url)[1];
				if (!Utility.stringIsEmpty(tmp)) {
					DefaultVideoParser p = new DefaultVideoParser();
					VideoParser parser = p.getParserByUrl(Uri.parse(tmp));
					if (parser != null)
						uri = Uri.parse(tmp);
				}
			}
			if (uri == null) {
				String html = getHttpClient().getContent(url);
				if (!Utility.stringIsEmpty(html)) {
					// each section is scanned on its own copy, html keeps the whole page
					int index = html.indexOf("class=\"clearfix\"");
					if (index > 0) {
						String section = html.substring(index, html.length());
						// Each round takes the first href in section and tests it, then cuts
						// section just past the first occurrence of that text. The loop ends when
						// no href is left, a parser accepts the link, or the text sits at index 0.
						while (true) {
							String tmp = RegexUtil.matchGroups("href=['\"]?([^'\"]+)['\"]?", section)[1];
							if (Utility.stringIsEmpty(tmp)) break;
							if (tmp.startsWith("http://")) {
								DefaultVideoParser p = new DefaultVideoParser();
								VideoParser parser = p.getParserByUrl(Uri.parse(tmp));
								if (parser != null) {
									uri = Uri.parse(tmp);
									break;
								}
							}
							// For example, section 'x href="/a"' gives tmp "/a" at index 8, so
							// section restarts at index 10.
							index = section.indexOf(tmp);
							if (index > 0)
								section = section.substring(index + tmp.length(), section.length());
							else
								break;
						}					
					}
					if (uri == null) {
						// The second pass starts at a start-of-list comment marker, or at a
						// heading text if the marker is missing. It follows only search-host links
						// that carry url= and takes the target from that parameter.
						index = html.indexOf("<!-- vedio start -->");
						if (index < 0) 
							index = html.indexOf("综合排序");
						if (index > 0) {
							String section = html.substring(index, html.length());
							while (true) {
								String tmp = RegexUtil.matchGroups("href=['\"]?([^'\"]+)['\"]?", section)[1];
								if (Utility.stringIsEmpty(tmp)) break;
								if (tmp.startsWith("http://") && tmp.startsWith("http://www.soku.com") && tmp.contains("?url=")) {
									tmp = RegexUtil.matchGroups("url=([^'\"&]+)", tmp)[1];
									// An empty target here ends the whole pass, not just this
									// link.
									if (Utility.stringIsEmpty(tmp)) break;
									if (tmp.startsWith("http://")) {
										DefaultVideoParser p = new DefaultVideoParser();
										VideoParser parser = p.getParserByUrl(Uri.parse(tmp));
										if (parser != null) {
											uri = Uri.parse(tmp);
											break;
										}
									}
								}
								// tmp may now hold the extracted target rather than the full href,
								// so the cut searches section for that text.
								index = section.indexOf(tmp);
								if (index > 0)
									section = section.substring(index + tmp.length(), section.length());
								else
									break;
							}
						}
					}
					if (uri == null) {
						index = html.indexOf("class=\"detailinfo\"");
						if (index > 0) {
							String section = html.substring(index, html.length());
							while (true) {
								String tmp = RegexUtil.matchGroups("href=['\"]?([^'\"]+)['\"]?", section)[1];
								if (Utility.stringIsEmpty(tmp)) break;
								if (tmp.startsWith("http://")) {
									DefaultVideoParser p = new DefaultVideoParser();
									VideoParser parser = p.getParserByUrl(Uri.parse(tmp));
									if (parser != null) {
										uri = Uri.parse(tmp);
										break;
									}
								}
								index = section.indexOf(tmp);
								if (index > 0)
									section = section.substring(index + tmp.length(), section.length());
								else
									break;
							}
						}
					}
					// The last pass scans the whole page and trims html itself; html is not read
					// again after this.
					if (uri == null) {
						while (true) {
							String tmp = RegexUtil.matchGroups("href=['\"]?([^'\"]+)['\"]?", html)[1];
							if (Utility.stringIsEmpty(tmp)) break;
							if (tmp.startsWith("http://")) {
								DefaultVideoParser p = new DefaultVideoParser();
								VideoParser parser = p.getParserByUrl(Uri.parse(tmp));
								if (parser != null) {
									uri = Uri.parse(tmp);
									break;
								}
							}
							index = html.indexOf(tmp);
							if (index > 0)
								html = html.substring(index + tmp.length(), html.length());
							else
								break;
						}
					}
				}
			}
			if (uri != null) {
				// The chosen page is fetched with a desktop user agent to look for the pageurl
				// marker. A value of y404 aborts with code 8 before delegation.
				String html = getHttpClient().request(uri.toString(), "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "UTF-8", false);
				if (extractValue("pageurl", html).equals("y404")) {
					throw new ParserException(8, "page 404 error");
				}
				VideoParser parser = (new DefaultVideoParser()).getParserByUrl(uri);
				if (parser != null) {
					videoUrls = parser.parse(uri);
				}
			}
			return videoUrls;
		} catch (ParserException e) {
			throw e;
		} catch (Throwable e) {
			throw new ParserException(8, e.getMessage());
		}
	}
	
	@Override
	public final HashMap parse(Uri uri) {
		HashMap videoUrls = new HashMap();
		ParserException error = null;
		String url = uri.toString();
		try {
			videoUrls = parsePage(url);
		} catch (ParserException e) {
			error = e;
		}
		// An empty result with no exception is reported as code 8, with the input URL as the
		// message.
		if (videoUrls == null || videoUrls.size() == 0) {
			if (error != null)
				throw error;
			throw new ParserException(8, uri.toString());
		}
		return videoUrls;
	}
}
