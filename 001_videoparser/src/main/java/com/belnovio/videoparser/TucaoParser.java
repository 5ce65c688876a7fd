/*
 * Resolves a page on the site matched by canParse into stream URLs. parse2 fetches the page with
 * retries, then locates the episode entry from the play key and the #index in the URL. It extracts
 * the entry's source type and vid with extractValue. It then tries, in order, delegating one type
 * to another registered parser, the site's playurl API, and a file value in the page; the first
 * step that yields URLs ends the chain, and none yielding any gives ParserException code 6.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TucaoParser extends VideoParser
{
	/**
	 * Makes attempts from retries up to 3 inclusive, so retries 1 gives three attempts. Each
	 * ParserException is swallowed and exhausting the attempts throws code 8, while other
	 * exceptions propagate at once.
	 */
	private String fetchWithRetry(String url, int retries){		
		for(int i = retries; i <= 3; i++)
		{
			try
			{
				return getHttpFetcher().getHtml(url);
			}catch(ParserException e)
			{
				// try again
			}
		}
		throw new ParserException(8, "Retry number Max");
	}

	protected static String extractValue(String filed, String html){
		// Builds a pattern for the field with optional quotes, ':' or '=', and one optional space
		// on each side, capturing up to the next quote, comma, &, |, < or >; e.g. field vid on
		// "vid":"12345" yields 12345. The field name is inserted as regex text, and an empty
		// result means no match.
		String regStr = String.format("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([^\"',&|<>]+)[\"']?", 
				filed);
		Pattern pattern = Pattern.compile(regStr);  
		Matcher matcher = pattern.matcher(html);  
		if (matcher != null)
		{
			boolean find = matcher.find();
			if (find && matcher.groupCount() > 0)  
			{
				return matcher.group(1);  
			}  
		}
		return "";
	}

	@Override
	public final boolean canParse(Uri uri) {
		String host = uri.getHost();
		// A null host is rejected; any host containing the domain matches, case-insensitively.
		return host != null && host.toLowerCase().indexOf("tucao.tv") >= 0;
	}

	@Override
	public final HashMap parse2(Uri uri) {
		HashMap videoInfo = new HashMap();
		TucaoInfo info = new TucaoInfo(this);
		String url = uri.toString();
		info.url = url;
		String html = fetchWithRetry(info.url, 1);
		if(Utility.stringIsEmpty(html))
			throw new ParserException(8, "html is null");
		if(Utility.stringIsEmpty(html))
			throw new ParserException(8, "html is null");

		// The #N fragment selects the episode and defaults to 1; play/hNNN/ gives the play key
		// that marks the entry in the page.
		String[] idApartArr = RegexUtil.matchGroups("#([\\d]+)", info.url);
		String temp = idApartArr[1];
		if(!Utility.stringIsEmpty(temp))
			info.index = Integer.parseInt(temp);
		String[] idArr = RegexUtil.matchGroups("play/h([\\d]+)/", info.url);
		temp = idArr[1];
		if(!Utility.stringIsEmpty(temp))
			info.playKey = temp;

		// The entry runs from the 'playKey_' marker to the next </li> or the end of the page; if
		// the marker is absent, type and vid stay empty and only the file fallback remains.
		int start = html.indexOf(info.playKey + "_");
		if(start > 0)
		{
			String videoHtml = html.substring(start, html.length());
			int end = videoHtml.indexOf("</li>");
			if(end >= 0)
				videoHtml = videoHtml.substring(0, end);
			if(info.index == 1)
			{
				temp = extractValue("type", videoHtml);
				if(!Utility.stringIsEmpty(temp))
					info.type = temp;
				temp = extractValue("vid", videoHtml);
				if(!Utility.stringIsEmpty(temp))
					info.vid = temp;
			}
			else
			{
				// Later episodes are '**'-separated parts of the entry; e.g. #3 on 'a**b**c' reads
				// 'c', and #4 on the same text throws code 8.
				String[] itemList = videoHtml.split("\\*\\*");
				if(info.index < 1 || info.index > itemList.length)
					throw new ParserException(8, "index out of range");
				videoHtml = itemList[info.index - 1];
				temp = extractValue("type", videoHtml);
				if(!Utility.stringIsEmpty(temp))
					info.type = temp;
				temp = extractValue("vid", videoHtml);
				if(!Utility.stringIsEmpty(temp))
					info.vid = temp;
			}
		}
		if(!Utility.stringIsEmpty(info.type) && !Utility.stringIsEmpty(info.vid))
		{
			try
			{
				// For the one type handled here, the vid becomes a page URL on that source, and
				// the registered parser for it returns the result directly. Any failure, including
				// finding no parser, is printed and falls through to the API.
				if(info.type.equals("youku"))
				{
					Uri youkuUrl = Uri.parse("http://v.youku.com/v_show/id_" + info.vid + ".html");
					DefaultVideoParser defaultParser = new DefaultVideoParser();
					BaseParser parser = defaultParser.getParserByUrl(youkuUrl);
					if(parser != null)
					{
						return parser.parse2(youkuUrl);
					}else
					{
						throw new ParserException(7, "can not find parser for parsing " + youkuUrl.toString());
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			try
			{
				// r carries the current time in seconds.
				long now = System.currentTimeMillis() / 1000;
				String apiUrl = String.format("http://api.tucao.tv/api/playurl?type=%s&vid=%s&key=&r=%s", 
						info.type, 
						info.vid, 
						String.valueOf(now)); 
				String xml = getHttpFetcher().request(apiUrl,
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", 
						null, 
						null, 
						"utf-8",
						false);
				if(!Utility.stringIsEmpty(xml))
				{
					if(xml.split("CDATA").length <= 2)
					{
						String[] urlArray = RegexUtil.matchGroups("<!\\[CDATA\\[(.*?)\\]\\]>", xml);
						temp = urlArray[1];
						if(temp != null && temp.startsWith("http://"))
						{
							videoInfo.put(VideoDefinition.VideoDefinition_SD, temp);
							videoInfo.put(VideoDefinition.VideoDefinition_HD, temp);
						}
					}
				}

			}catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		// As a fallback, the page's own file value is URL-decoded and fills HD alone.
		if(videoInfo.size() == 0)
		{
			String videoStr = extractValue("file", html);
			if(!Utility.stringIsEmpty(videoStr))
			{
				try {
					videoStr = URLDecoder.decode(videoStr, "utf-8");
					videoInfo.put(VideoDefinition.VideoDefinition_HD, videoStr);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if(videoInfo.size() == 0)
			throw new ParserException(6, "result is zero");
		return videoInfo;
	}
}
