/*
 * Turns a page on the site matched by canParse into a map from VideoDefinition keys to stream
 * URLs. parse2 downloads the page and pulls video_add, vid and siteid into a ParseInfo. It then
 * hands that ParseInfo to one of two fillers: fillFromJson reads a JSONP definition list, and
 * fillFromXml reads a playinfo XML document and keeps only reachable addresses. Both fillers write
 * into the same map, and parse2 rejects an empty result before logging the parse with extraParams.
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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TangdouParser extends BaseParser
{
	/**
	 * Statistics parameters passed to BaseParser.logParse; they are held per instance, so the
	 * decodeType set by one parse stays for later ones.
	 */
	protected HashMap extraParams;   //追加的统计参数

	public TangdouParser() {
		this.extraParams = new HashMap();
		// Sets a desktop browser user agent on the fetcher that parse2 later uses to download the
		// page.
		getHttpFetcher().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}

	/**
	 * Fills videoInfo from the playinfo XML; it throws ParserException code 10 on any parse or
	 * network failure, or when no definition was found.
	 */
	private static void fillFromXml(ParseInfo info, HashMap videoInfo)
	{
		// siteId is sent as uid and, through pid, as pid as well; uuid is the per-parse random
		// token.
		String xmlUrl = String.format("http://p.bokecc.com/servlet/playinfo?uid=%s&vid=%s&lid=&pid=%s&pt=&pm=spark&ci=&m=1&pp=false&uu=%s", 
				info.siteId,
				info.vid,
				info.pid,
				info.uuid);
		try{
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// entities of the downloaded document are not expanded
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// parse(String) treats the string as a URI, so this call downloads the document
			// itself.
			Document doc = builder.parse(xmlUrl);
			String upid = "";
			//UPID
			String nodeName = "UPID";
			NodeList upidList = doc.getElementsByTagName(nodeName);
			// UPID is appended to every play URL below and stays empty when the element is absent.
			if(upidList != null && upidList.getLength() > 0)
				upid = upidList.item(0).getTextContent();
			//VIDEO
			nodeName = "video";
			NodeList videoList = doc.getElementsByTagName(nodeName);
			if(videoList != null && videoList.getLength() > 0)
			{
				// Only the first video element is read.
				Element videoElement = (Element)videoList.item(0);
				//QUALITY
				nodeName = "quality";
				NodeList qualityList = videoElement.getElementsByTagName(nodeName);
				if(qualityList != null && qualityList.getLength() > 0)
				{
					for(int i = 0, j = qualityList.getLength();i < j; i++)
					{
						Element qualityElement = (Element)qualityList.item(i);
						//COPY
						nodeName = "copy";
						NodeList copyList = qualityElement.getElementsByTagName(nodeName);
						// desp labels a quality, and its text decides which definition key that
						// quality's copies fill.
						String desp = qualityElement.getAttribute("desp");
						if(copyList != null && copyList.getLength() > 0)
						{
							for(int k = 0, l = copyList.getLength(); k < l; k++)
							{
								Element copyElement = (Element)copyList.item(k);
								String url = copyElement.getAttribute("playurl");
								// Addresses containing this host get the ch1.cch1 part replaced by
								// ch1.c120 before the reachability check.
								if(url.contains("ch1.cch1.play.bokecc.com")) {
									url = url.replace("ch1.cch1", "ch1.c120");
								}
								if(!Utility.stringIsEmpty(url))
								{
									url += "&upid=" + upid + "&pt=0&pi=1";
									// For each quality, the first reachable copy wins and the
									// break skips the rest; an unreachable copy falls through to
									// the next one. The last two labels both map to HD2, so a
									// later quality overwrites an earlier one under that key.
									if(desp.contains("普通") && BaseParser.isReachable(url))
									{
										videoInfo.put(VideoDefinition.VideoDefinition_SD, url);
										break;
									}
									if(desp.contains("清晰") &&  BaseParser.isReachable(url))
									{
										videoInfo.put(VideoDefinition.VideoDefinition_HD, url);
										break;
									}
									if(desp.contains("高清") &&  BaseParser.isReachable(url))
									{
										videoInfo.put(VideoDefinition.VideoDefinition_HD2, url);
										break;
									}
									if(desp.contains("原画") &&  BaseParser.isReachable(url))
									{
										videoInfo.put(VideoDefinition.VideoDefinition_HD2, url);
										break;
									}
								}
							}
						}
					}
				}
			}
		}catch(SAXException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		} 
		catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		} 
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		}
		// This check sits outside the try, so the empty-result error is not rewrapped by the catch
		// blocks.
		if(videoInfo.size() == 0)
			throw new ParserException(10, "can not parser xml");
	}

	/**
	 * Fills videoInfo from the JSONP definition list for info.vid, with t set to the current time
	 * in milliseconds. The map is left untouched unless a '{' appears after the first character
	 * and a '}' exists, or when there is no df array; parse2's empty check then reports the
	 * failure.
	 */
	private void fillFromJson(ParseInfo info, HashMap videoInfo)
	{
		String apiUrl = String.format("http://vxml.56.com/h5json/%s/?t=%s&src=m&callback=jsonp_dfInfo", 
				info.vid, 
				(new Date()).getTime()); 
		String json = getHttpFetcher().request(apiUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		int start = json.indexOf("{");
		int end = json.lastIndexOf("}");
		if(start > 0 && end > 0)
		{
			// Keeps the text from the first '{' to the last '}', which drops the jsonp_dfInfo( ...
			// ) wrapper.
			json = json.substring(start, end + 1);
			JSONTokener jsonParser = new JSONTokener(json);
			JSONObject callback;
			try {
				callback = (JSONObject)jsonParser.nextValue();
				JSONArray list = callback.optJSONArray("df");
				if(list != null)
				{
					for(int i = 0, j = list.length(); i < j; i++)
					{
						JSONObject item = list.optJSONObject(i);
						if(item != null)
						{
							String type = item.optString("type");
							String url = item.optString("url");
							// Types other than normal, clear and super have any trailing ca= part
							// cut off and a fixed parameter set appended, e.g. x?a=1&ca=7 becomes
							// x?a=1&ca=1&prod=56&pt=1&pg=1&start=-1. qvga, vga and wvga then map
							// to SD, HD and HD2, and other types are ignored.
							if(!type.contains("normal") && !type.contains("clear") && !type.contains("super")) //普通、高清、超清
							{
								if(url.contains("ca="))
									url = url.substring(0, url.lastIndexOf("ca="));
								url = url + "ca=1&prod=56&pt=1&pg=1&start=-1";
								if(type.equalsIgnoreCase("qvga"))
								{
									videoInfo.put(VideoDefinition.VideoDefinition_SD, url);
								}
								else if(type.equalsIgnoreCase("vga"))
								{
									videoInfo.put(VideoDefinition.VideoDefinition_HD, url);
								}
								else if(type.equalsIgnoreCase("wvga"))
								{
									videoInfo.put(VideoDefinition.VideoDefinition_HD2, url);
								}
							}
							else
							{
								// normal, clear and super keep their URL unchanged and map to SD,
								// HD and HD2.
								if(type.equalsIgnoreCase("normal"))
								{
									videoInfo.put(VideoDefinition.VideoDefinition_SD, url);
								}
								else if(type.equalsIgnoreCase("clear"))
								{
									videoInfo.put(VideoDefinition.VideoDefinition_HD, url);
								}
								else if(type.equalsIgnoreCase("super"))
								{
									videoInfo.put(VideoDefinition.VideoDefinition_HD2, url);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// JSON errors are reported as code 9.
				throw new ParserException(9, "api json callback error");
			}
		}
	}

	@Override
	public final boolean canParse(Uri uri) {
		return uri != null && !Utility.stringIsEmpty(uri.getHost()) 
				&& uri.getHost().toLowerCase().indexOf("tangdou.com") >= 0;
	}

	@Override
	public final HashMap parse2(Uri uri) {
		HashMap videoInfo = new HashMap();
		ParseInfo parseInfo = null;
		try
		{
			String url = uri.toString();
			String html = getHttpFetcher().getHtml(url);

			String temp;
			parseInfo = new ParseInfo(this);
			// Each pattern captures the value after 'name:' with optional quotes, and element 1 of
			// the result is taken as that value; video_add is kept as the fallback source for vid
			// and siteid.
			String[] videoAdd = RegexHelper.match("video_add[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", html);
			temp = videoAdd[1];
			if(!Utility.stringIsEmpty(temp))
				parseInfo.videoAdd = temp;
			String[] vidArr = RegexHelper.match("vid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", html);
			temp = vidArr[1];
			if(Utility.stringIsEmpty(temp) || temp.equals(" "))
			{
				vidArr = RegexHelper.match("vid=([^&]+)", videoAdd[1]);
				temp = vidArr[1];
				if(!Utility.stringIsEmpty(temp))
					parseInfo.vid = temp;
			}
			else
				parseInfo.vid = temp;
			String[] siteidArr = RegexHelper.match("siteid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", html);
			temp = siteidArr[1];
			if(Utility.stringIsEmpty(temp) || temp.equals(" "))
			{
				siteidArr = RegexHelper.match("siteid=([^&]+)", videoAdd[1]);
				temp = siteidArr[1];
				if(!Utility.stringIsEmpty(temp))
				{
					parseInfo.siteId = temp;
					// The same site id fills both siteId and pid, which fillFromXml sends as uid
					// and pid.
					parseInfo.pid = temp;
				}
			}
			else
			{
				parseInfo.siteId = temp;
				parseInfo.pid = temp;
			}
		}catch(ParserException e)
		{
			e.printStackTrace();
			parseInfo = null;
		}
		if(parseInfo == null || Utility.stringIsEmpty(parseInfo.vid))
			throw new ParserException(8, "info is null");
		// The video_add address picks the source: one host selects the JSON API, and anything else
		// uses the XML servlet.
		if(parseInfo.videoAdd.contains("player.56.com"))
			fillFromJson(parseInfo, videoInfo);
		else
			fillFromXml(parseInfo, videoInfo);
		if(videoInfo.size() <= 0)
			throw new ParserException(8, "result is zero");
		String deviceName = DeviceInfo.getDeviceName();
		// Unless the device name contains one of the four listed names, decodeType 2 is recorded
		// and the parse is logged; devices with those names are never logged here.
		if(!(deviceName.contains("小米") || deviceName.contains("乐视") || deviceName.contains("华为") || deviceName.contains("三星")))
		{
			extraParams.put("decodeType", "2");
			BaseParser.logParse(uri.toString(), extraParams);
		}
		return videoInfo;
	}
}
