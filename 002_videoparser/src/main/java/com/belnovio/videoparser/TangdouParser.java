/*
 * Reads a video id, a site id and a player address from the page's embedded player settings. It
 * then picks one of two backends by the player address: a JSONP quality list, or an XML play-info
 * document fetched per video. Both backends fill the same map keyed by definition. The page fields
 * travel in a TangdouVideoInfo, whose random uid is sent with the XML request. After a non-empty
 * result, a decodeType setting is recorded for the page URL unless the device name contains one of
 * four listed names.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TangdouParser extends VideoParser {

	/**
	 * Settings handed to setUrlParams after a successful parse. The same map is reused across
	 * calls on this instance.
	 */
	protected HashMap extraParams;
	
	public TangdouParser() {
		extraParams =  new HashMap();
		getHttpClient().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}

	@Override
	public final boolean canParse(Uri uri) {
		return uri != null && !Utility.stringIsEmpty(uri.getHost()) && uri.getHost().toLowerCase()
				.indexOf("tangdou.com") >= 0;
	}


	private void parse56Json(TangdouVideoInfo info, HashMap videoUrls) {
		// t carries the current epoch milliseconds, so each request URL differs.
		final String url_fmt = "http://vxml.56.com/h5json/%s/?t=%s&src=m&callback=jsonp_dfInfo";
		String url = String.format(url_fmt, info.vid, (new Date()).getTime());
		String json = getHttpClient().request(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		// Strips the JSONP wrapper by keeping the text from the first { to the last }. If either
		// brace is missing, or { is the very first character, the method returns without adding
		// anything.
		int p = json.indexOf("{");
		int r = json.lastIndexOf("}");
		if (p <= 0 || r <= 0) return;
		json = json.substring(p, r + 1);
		try {
			JSONObject jobj = (JSONObject) new JSONTokener(json).nextValue();
			JSONArray dfs = jobj.optJSONArray("df");
			if (dfs != null) {
				for (int i = 0; i < dfs.length(); i++) {
					JSONObject obj = dfs.optJSONObject(i);
					if (obj == null) continue;
					String key = obj.optString("type");
					String val = obj.optString("url");
					// Types exactly equal to normal, clear or super map to SD, HD and HD2 with
					// their URL unchanged. A type that merely contains one of those words is
					// skipped. Other types are rewritten and mapped only when they are qvga, vga
					// or wvga.
					if (key.contains("normal") || key.contains("clear") || key.contains("super")) {
						if (key.equalsIgnoreCase("normal"))
							videoUrls.put(VideoDefinition.VideoDefinition_SD, val);
						else if (key.equalsIgnoreCase("clear"))
							videoUrls.put(VideoDefinition.VideoDefinition_HD, val);
						else if (key.equalsIgnoreCase("super"))
							videoUrls.put(VideoDefinition.VideoDefinition_HD2, val);
					} else {
						// Everything from the last ca= onward is replaced with fixed parameters.
						// For example, a?x=1&ca=5 becomes a?x=1&ca=1&prod=56&pt=1&pg=1&start=-1.
						if (val.contains("ca=")) {
							int num = val.lastIndexOf("ca=");
							val = val.substring(0, num);
						}
						val += "ca=1&prod=56&pt=1&pg=1&start=-1";
						if (key.equalsIgnoreCase("qvga"))
							videoUrls.put(VideoDefinition.VideoDefinition_SD, val);
						else if (key.equalsIgnoreCase("vga"))
							videoUrls.put(VideoDefinition.VideoDefinition_HD, val);
						else if (key.equalsIgnoreCase("wvga"))
							videoUrls.put(VideoDefinition.VideoDefinition_HD2, val);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9, "api json callback error");
		}
	}
	
	@Override
	public final HashMap parse(Uri uri) {
		TangdouVideoInfo info = null;
		HashMap videoUrls = new HashMap();
		// A failure anywhere in this block is logged and clears info, which produces the "info is
		// null" error below.
		try {
			String url = uri.toString();
			String html = getHttpClient().getContent(url);
			info = new TangdouVideoInfo(this);
			String tmpUrl = RegexUtil.matchGroups("video_add[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", html)[1];
			if (!Utility.stringIsEmpty(tmpUrl))
				info.videoAddUrl = tmpUrl;
			// A single-space vid counts as missing, and the vid= parameter of the player address
			// is used instead.
			String tmp = RegexUtil.matchGroups("vid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", html)[1];
			if (!Utility.stringIsEmpty(tmp) && !tmp.equals(" "))
				info.vid = tmp;
			else {
				// If video_add was absent, tmpUrl is the empty string, so this lookup finds
				// nothing and vid stays empty.
				tmp = RegexUtil.matchGroups("vid=([^&]+)", tmpUrl)[1];
				if (!Utility.stringIsEmpty(tmp))
					info.vid = tmp;
			}
			tmp = RegexUtil.matchGroups("siteid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", html)[1];
			if (!Utility.stringIsEmpty(tmp) && !tmp.equals(" ")) {
				info.siteId = tmp;
				// The site id doubles as pid for the XML request.
				info.pid = tmp;
			} else {
				tmp = RegexUtil.matchGroups("siteid=([^&]+)", tmpUrl)[1];
				if (!Utility.stringIsEmpty(tmp)) {
					info.siteId = tmp;
					info.pid = tmp;
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
			info = null;
		}
		if (info != null && !Utility.stringIsEmpty(info.vid)) {
			// The player address decides the backend. When video_add was missing it is empty, so
			// the XML path is taken.
			if (info.videoAddUrl.contains("player.56.com"))
				parse56Json(info, videoUrls);
			else
				parseBokeccXml(info, videoUrls);
			if (videoUrls.size() > 0) {
				String device = DeviceInfo.getDeviceName();
				// On devices whose name contains any of these four substrings, the result returns
				// without the decodeType setting.
				if (device.contains("小米") || device.contains("乐视") || device.contains("华为") || device.contains("三星")) {
					return videoUrls;
				}
				extraParams.put("decodeType", "2");
				setUrlParams(uri.toString(), extraParams);
				return videoUrls;
			}
			// parse56Json can return without adding anything, which ends here. parseBokeccXml
			// throws on its own when nothing is found.
			throw new ParserException(8, "result is zero");
		}
		throw new ParserException(8, "info is null");
	}

	/**
	 * Parses the play info as XML straight from the request URL and reads the UPID text. It then
	 * walks each quality of the first video element, storing the first copy whose playurl passes
	 * isValidUrl for its description keyword.
	 */
	private static void parseBokeccXml(TangdouVideoInfo info, HashMap videoUrls) {
		String url_fmt = "http://p.bokecc.com/servlet/playinfo?uid=%s&vid=%s&lid=&pid=%s&pt=&pm=spark&ci=&m=1&pp=false&uu=%s";
		String reqUrl = String.format(url_fmt, info.siteId, info.vid, info.pid, info.uid);
		String upid = "";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// refuse DOCTYPE declarations so no external entities are resolved
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser implementation
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(reqUrl);

			NodeList upids = doc.getElementsByTagName("UPID");
			if (upids != null && upids.getLength() > 0) {
				Node n = upids.item(0);
				upid = n.getTextContent();
			}

			NodeList videos = doc.getElementsByTagName("video");
			if (videos != null && videos.getLength() > 0) {
				Element video = (Element) videos.item(0);
				NodeList qualitys = video.getElementsByTagName("quality");
				if (qualitys != null && qualitys.getLength() > 0) {
					for (int i = 0; i < qualitys.getLength(); i++) {
						Element e = (Element) qualitys.item(i);
						NodeList copys = e.getElementsByTagName("copy");
						String desp = e.getAttribute("desp");
						if (copys != null && copys.getLength() > 0) {
							for (int j = 0; j < copys.getLength(); j++) {
								Element c = (Element) copys.item(j);
								String href = c.getAttribute("playurl");
								// Rewrites that one host prefix before the URL is used.
								if (href.contains("ch1.cch1.play.bokecc.com")) {
									href = href.replace("ch1.cch1",
											"ch1.c120");
								}
								if (!Utility.stringIsEmpty(href)) {
									// Every URL gets the UPID and fixed pt and pi parameters; the
									// UPID is the empty string when the document has none.
									href = href + "&upid=" + upid + "&pt=0&pi=1";
									// The checks run in this order, so a desp containing several
									// keywords takes the first one that passes. The last two
									// keywords both map to HD2, and a later quality overwrites an
									// earlier one under the same key. Each break leaves only the
									// copy loop.
									if (desp.contains("普通") && isValidUrl(href)) {
										videoUrls.put(VideoDefinition.VideoDefinition_SD, href);
										break;
									}
									if (desp.contains("清晰") && isValidUrl(href)) {
										videoUrls.put(VideoDefinition.VideoDefinition_HD, href);
										break;
									}
									if (desp.contains("高清") && isValidUrl(href)) {
										videoUrls.put(VideoDefinition.VideoDefinition_HD2, href);
										break;
									}
									if (desp.contains("原画") && isValidUrl(href)) {
										videoUrls.put(VideoDefinition.VideoDefinition_HD2, href);
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		}
		// Reaching this point with nothing stored, for example because no copy passed isValidUrl,
		// is an error of its own.
		if (videoUrls.size() == 0) throw new ParserException(10, "can not parser xml");
	}

}
