/*
 * Sends the app's content requests and turns their responses into model objects. Each public
 * request method first tries an on-device URL cache, using any cached copy when there is no real
 * network and, on some paths, a fresh cached copy when online. Otherwise it registers a
 * RequestContext in the static `_contextMap` through `submitRequest` and queues a "WEB"
 * `WebRequest` whose listener is the singleton. When the response arrives, `RequestComplete`
 * decodes the bytes according to the context's `WebDataType`, caches most JSON bodies under the
 * original URL, and parses them with `parseResponse`. It then hands the result to the caller's
 * `AsyncRequest`. `RequestError` first retries server URLs on the next domain in the list and only
 * then reports the failure, so a context stays in the map until a request finishes or fails for
 * good.
 */
package com.jalronor.android;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.BaseWebApi;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.net.util.WebDataType;
import com.belnovio.android.net.util.WebRequest;
import com.belnovio.android.net.util.WebResponseData;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CacheManager.CacheDataType;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.TestServerInterfaceActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.DomainManager;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.NavCondition;
import com.jalronor.android.model.ScrollSubtitleData;
import com.jalronor.android.model.StarInfo;
import com.jalronor.android.model.StarList;
import com.jalronor.android.model.Topic;
import com.jalronor.android.model.TopicList;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All entry points are static; the single instance exists only to act as the listener for queued
 * requests, so every response for every data type comes back through the two callbacks below.
 */
public final class WebApi extends BaseWebApi {
	/**
	 * Created lazily on the first queued request and then reused for all later requests.
	 */
	private static WebApi instance;
	
	private WebApi() {
	}
	
	/**
	 * Synchronized so two threads queueing their first requests at the same time cannot create two
	 * listeners.
	 */
	private synchronized static WebApi getInstance() {
		if (instance == null)
			instance = new WebApi();
		return instance;
	}
	
	@Override
	public final void RequestComplete(Object key, Object data) {
		// The key is the int returned by `submitRequest`; responses for keys no longer in the map
		// are dropped without any callback.
		if (_contextMap.containsKey(key)) {
			RequestContext context = _contextMap.get(key);
			// A null entry returns early and is left in the map, because the removal at the end is
			// skipped.
			if (context == null)
				return;
			// The success is reported against the URL actually fetched, which after a retry is the
			// rewritten URL set in `RequestError`.
			DomainManager.getInstance().onUrlSuccess(context.getUrl());
			// `domainIndex` starts at 0 and `RequestError` raises it by one per retry, so a value
			// above 0 means a later domain succeeded after earlier ones failed; only that case is
			// logged.
			int retryDomainIndex = Utility.parseInt(context.getValue("domainIndex") , 0);
			if (retryDomainIndex > 0) {
				try {
					ArrayList<String> domainList = (ArrayList<String>)context.getValue("domainList");
					// Logging failures are swallowed so they can never stop the result from
					// reaching the caller.
					EventLogger.logDomainResult(context.getUrl(), domainList, retryDomainIndex, true);
				} catch (Throwable e) {
				}
			}
			AsyncRequest source = context.getSource();
			WebDataType type = context.getType();
			// Taken before any decoding so that `deviationTime` measures only the network round
			// trip, and so the later parse-time figure starts from this point.
			long orginalTime = System.currentTimeMillis();
			long startTime = context.getRequestTime();
			try {
				long deviationTime = orginalTime - startTime;
				Object retData = null;
				if (type == WebDataType.DOWNLOAD){
					// `filePath` is set by `downloadFile`. An empty path, a null body or a
					// zero-length body all yield a null result instead of writing a file;
					// otherwise the caller receives the saved path.
					String filepath = (String)context.getValue("filePath");
					if (Utility.stringIsEmpty(filepath)||data==null||((byte[])data).length<=0){
						retData = null;
					}else{
						Utility.saveFile(filepath, (byte[])data);
						retData = filepath;
					}
				}else if (type == WebDataType.SETTING){
					// The settings body is applied directly to AppConfig. The caller gets null,
					// and because `requestSettings` registers the singleton as source, no callback
					// is forwarded.
					AppConfig.applySettings(bytesToString((byte[])data));
					retData = null;
				}else if (type==WebDataType.MAC){
					// MAC responses are parsed but never cached.
					String json = bytesToString((byte[])data);
					retData = parseResponse(json, type, context.getUrl());
				}else if (type == WebDataType.SEARCHENGINEICON)
				{
					// The icon body is ignored here; the caller always receives null.
					retData = null;
				}else if (type == WebDataType.WEBVIDEO) {
					boolean outOfDate = false;
					String jsonData = "";
					String timeLabel = "";
					// A response may arrive wrapped in `WebResponseData`, which carries a
					// staleness flag and a time label, or as plain bytes; plain bytes leave
					// `outOfDate` false and the label empty.
					if (data != null && data instanceof WebResponseData) {
						WebResponseData responseData = (WebResponseData) data;
						jsonData = bytesToString((byte[]) responseData._data);
						outOfDate = responseData._outofDate;
						timeLabel = responseData._timeLabel;
					} else {
						jsonData = bytesToString((byte[]) data);
					}
					if (!Utility.stringIsEmpty(jsonData)) {
						String url = getOriginalUrl(context);
						// The cache key drops everything from the last "&time-label=" onward, so
						// "list?cat=1&time-label=5" is stored as "list?cat=1". This matches the
						// stripped key that `requestWebVideoPage` reads back.
						if (!Utility.stringIsEmpty(url) && url.contains("&time-label=")) {
							url = url.substring(0, url.lastIndexOf("&time-label="));
						}
						CacheManager.saveCacheDataForUrl(url, jsonData, CacheDataType.WebVideoData);
						// Parsing receives the URL actually fetched, while the cache above uses
						// the original, domain-independent URL.
						retData = parseResponse(jsonData, type, context.getUrl());
						// The staleness flag and time label are copied onto the parsed list so the
						// caller can see them.
						if (retData != null && retData instanceof WebVideoList) {
							((WebVideoList) retData).outofDate = outOfDate;
							((WebVideoList) retData).timeLabel = timeLabel;
						}
					} else {
						retData = null;
					}
				} else if (type == WebDataType.TVFILTER ) {
					// Same pattern as the branches that follow: a non-empty body is cached under
					// the original URL, then parsed. An empty body leaves `retData` null.
					String json = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				} else if (type == WebDataType.TVNAVIGATION) {
					String json = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				} else if (type == WebDataType.SEARCH) {
					// Search results are parsed but never cached.
					String jsonData = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(jsonData))
						retData = parseResponse(jsonData, type, context.getUrl());
				} else if (type == WebDataType.WEBVIDEOINTRO) {
					String json= bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				} else if (type == WebDataType.WEBVIDEOITEMLIST) {
					String json= bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				} else if (type == WebDataType.SOURCEINFO) {
					// The source info is cached and returned as raw JSON text. `requestSourceInfo`
					// also hands back the cached text unparsed, so both paths give the caller a
					// String.
					String rspJson = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(rspJson)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), rspJson, CacheDataType.WebVideoData);
						retData = rspJson;
					}
				} else if (type == WebDataType.TOPICSLIST) {
					String json= bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				} else if (type == WebDataType.TOPICSITEMLIST) {
					String json= bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				} else if (type == WebDataType.TOPICNAV) {
					String json = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				}else if (type == WebDataType.WEBVIDEOPLAYLIST) {
					String json = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				} 
				else if (type == WebDataType.STARLIST) {
					// Handled like WEBVIDEO: the wrapper or bytes are decoded, the cache key is
					// stripped of its time label, and the flags are copied onto the parsed
					// StarList.
					boolean outOfDate = false;
					String jsonData = "";
					String timeLabel = "";
					if (data != null && data instanceof WebResponseData) {
						WebResponseData responseData = (WebResponseData) data;
						jsonData = bytesToString((byte[]) responseData._data);
						outOfDate = responseData._outofDate;
						timeLabel = responseData._timeLabel;
					} else {
						jsonData = bytesToString((byte[]) data);
					}
					if (!Utility.stringIsEmpty(jsonData)) {
						 String url = getOriginalUrl(context);
						 if (!Utility.stringIsEmpty(url) && url.contains("&time-label=")) {
							 url = url.substring(0, url.lastIndexOf("&time-label="));
						 }
						 CacheManager.saveCacheDataForUrl(url, jsonData, CacheDataType.WebVideoData);
						 retData = parseResponse(jsonData, type, context.getUrl());
						 if (retData != null && retData instanceof StarList) {
							((StarList)retData).outofDate = outOfDate;
							((StarList)retData).timeLabel = timeLabel;
						 }
					 } else {
						retData = null;
					}
				} else if (type == WebDataType.STARINFO) {
					String json= bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), json, CacheDataType.WebVideoData);
						retData = parseResponse(json, type, context.getUrl());
					}
				} else if (type == WebDataType.UPDATEFAVORITES) {
					// Favorites and sync responses are neither cached nor parsed here; the caller
					// receives null whether or not the body is empty.
					String jsonData = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(jsonData))
						retData = null;
				} else if (type == WebDataType.WEBVIDEOSYNC) {
					String jsonData = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(jsonData))
						retData = null;
				} else if (type == WebDataType.EPG) {
					// EPG and live-source bodies pass through as text and are not cached.
					String jsonData = bytesToString((byte[])data);
					retData = jsonData;
				} else if (type == WebDataType.LIVESOURCE) {
					String jsonData = bytesToString((byte[])data);
					retData = jsonData;
				} else if (type == WebDataType.STRING) {
					retData = bytesToString((byte[])data);
				} else if (type == WebDataType.STRINGCACHE) {
					// The text is returned even when empty, but only non-empty text is cached;
					// `requestStringCache` reads it back under the same original URL.
					String str = "";
					if (data != null && data instanceof WebResponseData) {
						str = bytesToString((byte[])((WebResponseData)data)._data);
					} else {
						str = bytesToString((byte[])data);
					}
					retData = str;
					if (!Utility.stringIsEmpty(str)) {
						CacheManager.saveCacheDataForUrl(getOriginalUrl(context), str, CacheDataType.WebVideoData);
					}
				} else if (type == WebDataType.TIMELABELDATA) {
					String json = "";
					boolean outOfDate = false;
					// A wrapped response is rebuilt with the decoded String in `_data` in place of
					// bytes, keeping the flag and label. Plain bytes are returned as a String, and
					// staleness stays false.
					if (data != null && data instanceof WebResponseData) {
						WebResponseData responseData = (WebResponseData) data;
						WebResponseData newData = new WebResponseData();
						json = bytesToString((byte[]) responseData._data);
						outOfDate = responseData._outofDate;
						newData._outofDate = outOfDate;
						newData._timeLabel = responseData._timeLabel;
						newData._data = json;
						retData = newData;
					} else {
						json = bytesToString((byte[])data);
						retData = json;
					}
					String url = getOriginalUrl(context);
					if (!Utility.stringIsEmpty(url) && url.contains("&time-label=")) {
						url = url.substring(0, url.lastIndexOf("&time-label="));
					}
					// A fresh, non-empty body replaces the cache entry. A stale one deletes the
					// entry under the stripped URL instead, so the next `requestTimeLabelData`
					// cannot answer from it.
					if (!outOfDate) {
						if (!Utility.stringIsEmpty(json)) {
							CacheManager.saveCacheDataForUrl(url, json, CacheDataType.WebVideoData);
						}						
					} else {
						CacheManager.deleteCacheForUrl(url, CacheDataType.WebVideoData);
					}
				} else if (type == WebDataType.DANMAKU) {
					// Danmaku, episode and media-URL bodies are parsed without being cached in
					// this method.
					String json = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json))
						retData = parseResponse(json, type, context.getUrl());
				} else if (type == WebDataType.WEBVIDEOEPISODE) {
					String json = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json))
						retData = parseResponse(json, type, context.getUrl());
				} else if (type == WebDataType.MEDIAURL) {
					String json = bytesToString((byte[])data);
					if (!Utility.stringIsEmpty(json))
						retData = parseResponse(json, type, context.getUrl());
				} else {
					// Any type without its own branch gets the decoded text.
					retData = bytesToString((byte[])data);
				}
				//Handle callback info.
				Object orgContext = context.getContext();
				// Only the test activity's RequestResult context gets timings and the raw body.
				// For example, queued at 1000 ms, received at 1350 and parsed by 1380 gives
				// requestTime "350" and parseTime "30". Downloads report no parse time.
				if (orgContext != null && orgContext instanceof TestServerInterfaceActivity.RequestResult){
					TestServerInterfaceActivity.RequestResult result = (TestServerInterfaceActivity.RequestResult)orgContext;
					result.requestTime = "" + deviationTime;
					if (type != WebDataType.DOWNLOAD) {
						deviationTime = System.currentTimeMillis() - orginalTime;
						result.parseTime = "" + deviationTime; // json parse time
					}
					if (data != null && data instanceof WebResponseData) {
						result.response = bytesToString((byte[])((WebResponseData)data)._data);// source return string
					} else {
						result.response = bytesToString((byte[])data);// source return string
					}
				}
				// Results go back with the caller's own context object. A null source, or the
				// singleton itself, gets nothing.
				if (source != null && source != this) {
					source.RequestComplete(orgContext, retData);
				}
			} catch (Exception e){
				if (source != null && source != this) {
					String detailMsg = "";
					Throwable casue = e.getCause();
					if (casue != null)
						detailMsg = casue.getMessage();
					source.RequestError(context.getContext(), 0, detailMsg);
				}
			}
			// Reached after both success and exception, so each completed key is removed exactly
			// once here.
			_contextMap.remove(key);
		}
	}
	
	/**
	 * Shared by fresh responses and by the cache-hit paths of the request methods. Input that
	 * fails to parse gives null. An object root goes to the model parser for its type, an array
	 * root is handled only for WEBVIDEO and TOPICSITEMLIST, and any other combination returns the
	 * raw text unchanged.
	 */
	public static Object parseResponse(String jsonData, WebDataType type, String url)
	{
		// Types without a parser get the raw response text back
		Object retData = jsonData;
		// The parser may return either a JSONObject or a JSONArray, depending on the root of the
		// text.
		Object rspJson = JsonParser.parseJSONObject(jsonData);
		if (rspJson == null) {			
			retData = null;
		} else if (rspJson instanceof JSONObject) {
            if (type == WebDataType.WEBVIDEO) {
            	retData = WebVideoList.parseJson((JSONObject)rspJson);
            } else if (type == WebDataType.SEARCH) {
            	retData = WebVideoList.parseJson((JSONObject)rspJson);
            } else if (type == WebDataType.WEBVIDEOINTRO) {
            	// Some types pass the object through DataPluginHelper with a per-type numeric id
            	// and the request URL before parsing; the model parser reads the object returned
            	// by that call.
            	retData = WebVideoInfo.parseJson(DataPluginHelper.handleJSONObjectData(10004, (JSONObject)rspJson, url));
            } else if (type == WebDataType.UPDATEFAVORITES){
            	retData = WebVideoList.parseJson((JSONObject)rspJson);
            } else if (type == WebDataType.WEBVIDEOSYNC){
            	retData = WebVideoList.parseJson((JSONObject)rspJson);
            } else if (type == WebDataType.TVFILTER) {
            	retData = FilterCondition.parseJson(DataPluginHelper.handleJSONObjectData(10012, (JSONObject)rspJson, url));
            } else if (type == WebDataType.TVNAVIGATION) {
            	retData = NavCondition.parseJson((JSONObject)rspJson);
            } else if (type == WebDataType.WEBVIDEOITEMLIST) {
            	retData = WebVideoItemCollection.parseJson(DataPluginHelper.handleJSONObjectData(10005, (JSONObject)rspJson, url));
            } else if (type == WebDataType.TOPICSLIST) {
            	retData = TopicList.parseJson((JSONObject)rspJson);
            } else if (type == WebDataType.TOPICSITEMLIST) {
            	// An object root supplies its items from its "list" array after the plugin step,
            	// while an array root below is used directly; the two forms pass different
            	// trailing arguments to the item parser.
            	retData = MListItemData.parseMListItemData(JsonUtil.getJsonArray(DataPluginHelper.handleJSONObjectData(10008, (JSONObject)rspJson, url), "list"),6);
            } else if (type == WebDataType.TOPICNAV) {
            	retData = Topic.parserTopicData((JSONObject)rspJson);
            } else if (type == WebDataType.SOURCEINFO) {
                retData = UrlParserItem.parserUrlParser((JSONObject)rspJson);
            } else if (type == WebDataType.STARLIST) {
            	retData = StarList.parseJson((JSONObject)rspJson);
            } else if (type == WebDataType.STARINFO) {
            	retData = new StarInfo((JSONObject)rspJson);
            } else if (type == WebDataType.DANMAKU) {
                retData = new ScrollSubtitleData((JSONObject)rspJson);
            } else if (type == WebDataType.WEBVIDEOEPISODE) {
                retData = new WebVideoItem((JSONObject)rspJson);
            } else if (type == WebDataType.MEDIAURL) {
                retData = UrlParserItem.parserUrlParserItem((JSONObject)rspJson);
            } else if (type == WebDataType.WEBVIDEOPLAYLIST) {
                retData = WebVideoPlayList.parserWebVideoPlayList(DataPluginHelper.handleJSONObjectData(10007, (JSONObject)rspJson, url));
            } 
        } else if (rspJson instanceof JSONArray) {
            // With an array root, any type other than these two falls through and returns the raw
            // JSON text.
            if (type == WebDataType.WEBVIDEO) {
            	retData = WebVideo.parseArray((JSONArray)rspJson, 0);
            } else if (type == WebDataType.TOPICSITEMLIST) {
            	retData = MListItemData.parseMListItemData(DataPluginHelper.handleJSONArrayData(10008, (JSONArray)rspJson, url),3);
            }
        }
        return retData;
	}
	
	@Override
	public final void RequestError(Object key, int errorCode, String errorMsg) {
		// Same key lookup as on success; unknown keys and null entries produce no callback.
		if (_contextMap.containsKey(key)) {
			RequestContext context = _contextMap.get(key);
			if (context == null)
				return;
			String requestUrl = context.getUrl();
			DomainManager.getInstance().onUrlFailed(requestUrl);
			EventLogger.logRequestError(requestUrl, errorCode, errorMsg);
			// `domainList` exists only for URLs that `submitRequest` built from the server domain;
			// all other requests skip retrying and are reported at once.
			ArrayList<String> domainList = (ArrayList<String>)context.getValue("domainList");
			if (domainList != null) {
				String formatUrl = (String)context.getValue("urlFormat");
				// For example, with domains [a, b, c], a failure at index 0 sets the index to 1,
				// fills `{domain}` with b and requeues under the same key. The caller hears
				// nothing until c fails, when 3 is not below the size of 3.
				int nextDomainIndex = ((Integer)context.getValue("domainIndex")).intValue() + 1;
				if (nextDomainIndex < domainList.size()) {
					context.setValue("domainIndex", nextDomainIndex);
					String nextDomain = domainList.get(nextDomainIndex);
					requestUrl = formatUrl.replace("{domain}", nextDomain);
					Utility.LogD("Debug", "retry:" + requestUrl);
					// The context's URL is updated so the next success or failure callback reports
					// against the domain actually tried.
					context.setUrl(requestUrl);
					// Returns without removing the context, so the retried request's response
					// finds the same entry under the same key.
					queueRequest(requestUrl, key);
					return;
				}
			}
			if (domainList != null) {
				try {				
					// On final failure, records which domain index was tried last, with logging
					// errors swallowed as on success.
					EventLogger.logDomainResult(requestUrl, domainList, Utility.parseInt(context.getValue("domainIndex"), 0), false);
				} catch (Throwable e) {					
				}
			}
			// A settings failure is signalled to AppConfig even though no caller callback follows,
			// since the singleton is the source.
			if (context.getType() == WebDataType.SETTING)
			{
				AppConfig.onSettingsFailed();
			}
			AsyncRequest source = context.getSource();
			// With no source, the context is simply removed; otherwise the caller receives the
			// original code and message before removal.
			if (source == null)
			{
				_contextMap.remove(key);
				return;
			}
			source.RequestError(context.getContext(), errorCode, errorMsg);
			_contextMap.remove(key);
		}
	}
	
	/**
	 * A new WebRequest is built for every call, with the singleton as listener and the map key
	 * echoed back in its callbacks.
	 */
	private static void queueRequest(String url, Object key)
	{
		WebRequest request = new WebRequest("WEB");
		WebApi api = WebApi.getInstance();
		request.queue(url, api, key);
	}
	/**
	 * Only `downloadFile` uses this variant, passing 0 and true through to `WebRequest.queue`.
	 */
	private static void queueRequest(String url, Object key, int reqtime)
	{
		WebRequest request = new WebRequest("WEB");
		WebApi api = WebApi.getInstance();
		request.queue(url, api, key, reqtime, true);
	}

	/**
	 * Page -1 and `first` false, so online calls always fetch instead of checking the cache.
	 */
	public static void requestWebVideo(String url, AsyncRequest source, Object context) {
		requestWebVideoPage(url, -1, source, context, false);
	}

	/**
	 * Error code 2 is sent when offline with nothing cached. Online with `first`, a cache hit
	 * returns parsed data without touching the network. Otherwise the page number is stored on the
	 * context and the full URL is queued.
	 */
	public static void requestWebVideoPage(String url, int page, AsyncRequest source,
			Object context, boolean first) {
		String queryUrl = url;
		if (!Utility.stringIsEmpty(queryUrl) && queryUrl.contains("&time-label=")) {
			queryUrl = queryUrl.substring(0, queryUrl.lastIndexOf("&time-label="));
		}
		if (!Utility.checkRealNetwork()) {
			// Cache lookups use the URL stripped of its time label, matching the key
			// `RequestComplete` saves under, while the network request keeps the full URL.
			String jasonData = CacheManager.getCacheDataForUrl(queryUrl, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEO,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
		    if (first){
    			// The online lookup passes true and is tested with `checkWebCacheStringIsEmpty`,
    			// unlike the offline lookup, which accepts any non-empty string.
    			String jasonData = CacheManager.getCacheDataForUrl(queryUrl, CacheDataType.WebVideoData,true);
    			if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
    				source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEO,url));
    				return;
    			}
		    }

			int submitKey = submitRequest(url, WebDataType.WEBVIDEO, source, context);
			// If no context exists for the returned key, nothing is queued and the caller gets no
			// callback.
			RequestContext reqContext = _contextMap.get(submitKey);
			if (reqContext != null) {
				reqContext.setValue("page", page);
				queueRequest(url, submitKey);
			}
		}
	}

	/**
	 * Cache hits return the raw cached String rather than a `WebResponseData` wrapper, while
	 * network results come back as the wrapper built in `RequestComplete`. There is no `first`
	 * flag, so the cache is always checked online.
	 */
	public static void requestTimeLabelData(String url, AsyncRequest source,Object context) {
		String queryUrl = url;
		if (!Utility.stringIsEmpty(queryUrl) && queryUrl.contains("&time-label=")) {
			queryUrl = queryUrl.substring(0, queryUrl.lastIndexOf("&time-label="));
		}
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(queryUrl, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, jasonData);
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String jasonData = CacheManager.getCacheDataForUrl(queryUrl, CacheDataType.WebVideoData, true);
			if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
				source.RequestComplete(context, jasonData);
			} else {
				int submitKey = submitRequest(url, WebDataType.TIMELABELDATA, source, context);
				RequestContext reqContext = _contextMap.get(submitKey);
				if (reqContext != null) {
					queueRequest(url, submitKey);
				}
			}
		}
	}

	/**
	 * Offline, AppConfig receives null settings at once. Online, the singleton itself is the
	 * source and the boxed 0 is the context, so the response is applied but not forwarded.
	 */
	public static void requestSettings(String url){
		if (!Utility.checkRealNetwork()) {
			AppConfig.applySettings(null);
		}else{
			WebApi api = WebApi.getInstance();
			int submitKey = WebApi.submitRequest(url, WebDataType.SETTING, api, 0);
			WebApi.queueRequest(url, submitKey);
		}
	}
	
	/**
	 * The source may be null; empty arguments or no network produce error 2 only when a source
	 * exists. The target path travels on the context to `RequestComplete`.
	 */
	public static void downloadFile(String fileUrl, String fileName, AsyncRequest source, Object context){
		if (Utility.checkRealNetwork()){
			if (Utility.stringIsEmpty(fileUrl)||Utility.stringIsEmpty(fileName)){
				if (source != null){
					source.RequestError(context, 2, null);
				}				
			}else{
				int submitKey = submitRequest(fileUrl, WebDataType.DOWNLOAD, source, context);
				RequestContext reqContext = _contextMap.get(submitKey);
				if (reqContext != null) {
					reqContext.setValue("filePath", fileName);
					queueRequest(fileUrl, submitKey, 0);
				}
			}
		}else {
			if (source != null){
				source.RequestError(context, 2, null);
			}			
		}
	}

	
	/**
	 * Same cache-then-network flow as `requestWebVideoPage`, but the cache key is the URL
	 * unchanged.
	 */
	public static void requestVideoIntro(String url, AsyncRequest source, Object context, boolean first){
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEOINTRO,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
		    if (first){
	            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
	            if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
	                source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEOINTRO,url));
	                return;
	            }
		    }
			int submitKey = submitRequest(url, WebDataType.WEBVIDEOINTRO, source, context);
			queueRequest(url, submitKey);
		}
	}
	
	/**
	 * There is no `first` flag; online calls always try the cache before fetching.
	 */
	public static void requestStarInfo(String url, AsyncRequest source, Object context){
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.STARINFO,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
			if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.STARINFO,url));
			} else {
				int submitKey = submitRequest(url, WebDataType.STARINFO, source, context);
				queueRequest(url, submitKey);
			}
		}
	}
	
	/**
	 * The cache is never used offline; that case is always error 2. Online with `first` and a
	 * passing `isValidTime` check, a cached copy is accepted within the `cache_source_expire`
	 * setting (default 300) and returned as raw text.
	 */
	public static void requestSourceInfo(String url, AsyncRequest source, Object context, boolean first){
		if (!Utility.checkRealNetwork()) {
			source.RequestError(context, 2, null);
			return;
		}
		if (first&&Utility.isValidTime(System.currentTimeMillis())){
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true, AppConfig.getConfigInt("cache_source_expire", 300));
			if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
				source.RequestComplete(context, jasonData);
				return;
			}
		}
		int submitKey = submitRequest(url, WebDataType.SOURCEINFO, source, context);
		queueRequest(url, submitKey);
	}
	
	/**
	 * Same flow as `requestVideoIntro`, parsed as an item collection.
	 */
	public static void requestWebVideoItemList(String url, AsyncRequest source, Object context, boolean first){
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEOITEMLIST,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
		    if (first){
	            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
	            if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
	                source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEOITEMLIST,url));
	                return;
	            }
		    }
			int submitKey = submitRequest(url, WebDataType.WEBVIDEOITEMLIST, source, context);
			queueRequest(url, submitKey);
		}
	}
    
    /**
     * Same flow, parsed as filter conditions.
     */
    public static void requestTvFilter(String url, AsyncRequest source, Object context, boolean first) {
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.TVFILTER,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
		    if (first){
	            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
	            if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
	                source.RequestComplete(context, parseResponse(jasonData, WebDataType.TVFILTER,url));
	                return;
	            }
		    }
			int submitKey = submitRequest(url, WebDataType.TVFILTER, source, context);
			queueRequest(url, submitKey);
		}
	}

	/**
	 * The cache is read only when offline; online calls always fetch.
	 */
	public static void requestTvNavigation(String url, AsyncRequest source, Object context) {
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.TVNAVIGATION,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			int submitKey = submitRequest(url, WebDataType.TVNAVIGATION, source, context);
			queueRequest(url, submitKey);
		}
	}

	/**
	 * EPG, live-source, plain-string and danmaku requests never consult the cache and fail with
	 * code 2 when offline.
	 */
	public static void requestEpg(String url, AsyncRequest source, Object context) {
		if (!Utility.checkRealNetwork()) {
			source.RequestError(context, 2, null);
		} else {
			int submitKey = submitRequest(url, WebDataType.EPG, source, context);
			queueRequest(url, submitKey);
		}
	}

    public static void requestLiveSource(String url,AsyncRequest source, Object context){
        if (!Utility.checkRealNetwork()) {
            source.RequestError(context, 2, null);
        } else {
            int submitKey = submitRequest(url, WebDataType.LIVESOURCE, source, context);
            queueRequest(url, submitKey);
        }
    }
    
    public static void requestString(String url, AsyncRequest source, Object context) {
        if (!Utility.checkRealNetwork()) {
            source.RequestError(context, 2, null);
        } else {
            int submitKey = submitRequest(url, WebDataType.STRING, source, context);
            queueRequest(url, submitKey);
        }
    }
    
    /**
     * Like the other cached requests, but the cached or fetched text is returned unparsed.
     */
    public static void requestStringCache(String url, AsyncRequest source, Object context, boolean first) {
        if (!Utility.checkRealNetwork()) {
            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
            if (!Utility.stringIsEmpty(jasonData)) {
                source.RequestComplete(context, jasonData);
            } else {
                source.RequestError(context, 2, null);
            }
        } else {
            if (first){
                String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
                if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
                    source.RequestComplete(context, jasonData);
                    return;
                }
            }
            int submitKey = submitRequest(url, WebDataType.STRINGCACHE, source, context);
            queueRequest(url, submitKey);
        }
    }
	
	/**
	 * Online requests always fetch and mark the context as page 1; the cache is used only offline.
	 */
	public static void requestTopicsList(String url, AsyncRequest source, Object context) {
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.TOPICSLIST,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			int submitKey = submitRequest(url, WebDataType.TOPICSLIST, source, context);
			RequestContext reqContext = _contextMap.get(submitKey);
			if (reqContext != null) {
				reqContext.setValue("page", 1);
				queueRequest(url, submitKey);
			}
		}
	}
	
	/**
	 * Same flow as `requestVideoIntro`, parsed with the topic item rules in `parseResponse`.
	 */
	public static void requestTopicsItemList(String url, AsyncRequest source, Object context, boolean first) {
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.TOPICSITEMLIST,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
		    if (first){
	            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
	            if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
	                source.RequestComplete(context, parseResponse(jasonData, WebDataType.TOPICSITEMLIST,url));
	                return;
	            }
		    }
			int submitKey = submitRequest(url, WebDataType.TOPICSITEMLIST, source, context);
			queueRequest(url, submitKey);
		}
	}

	/**
	 * With no `first` flag, a usable cached copy always short-circuits the network when online.
	 */
	public static void requestTopicNav(String url, AsyncRequest source, Object context) {
		if (!Utility.checkRealNetwork()) {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
			if (!Utility.stringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.TOPICNAV,url));
			} else {
				source.RequestError(context, 2, null);
			}
		} else {
			String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
			if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
				source.RequestComplete(context, parseResponse(jasonData, WebDataType.TOPICNAV,url));
				return;
			}
			int submitKey = submitRequest(url, WebDataType.TOPICNAV, source, context);
			queueRequest(url, submitKey);
		}
	}
    /**
     * Same always-check-cache flow as `requestTopicNav`, parsed as a playlist.
     */
    public static void requestWebVideoPlaylist(String url, AsyncRequest source, Object context) { 
        if (!Utility.checkRealNetwork()) {
            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
            if (!Utility.stringIsEmpty(jasonData)) {
                source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEOPLAYLIST,url));
            } else {
                source.RequestError(context, 2, null);
            }
        } else {
            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
                source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEOPLAYLIST,url));
                return;
            }
            int submitKey = submitRequest(url, WebDataType.WEBVIDEOPLAYLIST, source, context);
            queueRequest(url, submitKey);
        }
    }
	
	public static void requestDanmaku(String url, AsyncRequest source, Object context){
        if (!Utility.checkRealNetwork()) {
            source.RequestError(context, 2, null);
        } else {
            int submitKey = submitRequest(url, WebDataType.DANMAKU, source, context);
            queueRequest(url, submitKey);
        }	    
	}
	
	/**
	 * Same always-check-cache flow, parsed as a single episode item.
	 */
	public static void requestWebVideoEpisode(String url, AsyncRequest source, Object context) {
        if (!Utility.checkRealNetwork()) {
            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
            if (!Utility.stringIsEmpty(jasonData)) {
                source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEOEPISODE,url));
            } else {
                source.RequestError(context, 2, null);
            }
        } else {
            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
                source.RequestComplete(context, parseResponse(jasonData, WebDataType.WEBVIDEOEPISODE,url));
                return;
            }
            int submitKey = submitRequest(url, WebDataType.WEBVIDEOEPISODE, source, context);
            queueRequest(url, submitKey);
        }
	}
	
	/**
	 * Same always-check-cache flow, parsed with the media-URL parser.
	 */
	public static void requestMediaUrl(String url, AsyncRequest source, Object context) {
        if (!Utility.checkRealNetwork()) {
            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, false);
            if (!Utility.stringIsEmpty(jasonData)) {
                source.RequestComplete(context, parseResponse(jasonData, WebDataType.MEDIAURL,url));
            } else {
                source.RequestError(context, 2, null);
            }
        } else {
            String jasonData = CacheManager.getCacheDataForUrl(url, CacheDataType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(jasonData)) {
                source.RequestComplete(context, parseResponse(jasonData, WebDataType.MEDIAURL,url));
                return;
            }
            int submitKey = submitRequest(url, WebDataType.MEDIAURL, source, context);
            queueRequest(url, submitKey);
        }
	}

	/**
	 * For example, with server domain S and a URL "S/v1/list", every S becomes `{domain}`, giving
	 * "{domain}/v1/list". The first entry of DomainManager's list is then substituted for the
	 * first request, so the list must hold at least one domain.
	 */
	private static int submitRequest(String url, WebDataType type, AsyncRequest source, Object context) {
		int submitKey = 0;
		// Server URLs keep a {domain} template so a failed request can be retried on the next domain
		if (!Utility.stringIsEmpty(url) && url.contains(AppConfig.getServerDomain())) {
			String prefix = AppConfig.getServerDomain();
			String domain = null;
			String urlFormat = url.replace(prefix, "{domain}");
			ArrayList<String> domainList = DomainManager.getInstance().getDomainList();
			domain = domainList.get(0);
			String cvtUrl = urlFormat.replace("{domain}", domain);
			// `makeRequestContext` registers the context in `_contextMap` and returns the key
			// later used by `queueRequest` and the callbacks.
			submitKey = makeRequestContext(cvtUrl, type, source, context);
			RequestContext reqContext = _contextMap.get(submitKey);
			if (reqContext != null) {
				reqContext.setValue("urlFormat", urlFormat);
				reqContext.setValue("domainIndex", 0);
				reqContext.setValue("domainList", domainList);
				// The untouched URL is kept so cache keys stay the same whichever domain served
				// the response.
				reqContext.setValue("originalurl", url);
			}
		} else {
			// URLs outside the server domain get a plain context with no retry data, so
			// `RequestError` reports their failures straight away.
			submitKey = makeRequestContext(url, type, source, context);
		}
		return submitKey;
	}

	/**
	 * Returns the URL the caller passed in for server-domain requests, and the context's current
	 * URL otherwise; it is used as the cache key throughout `RequestComplete`.
	 */
	private static String getOriginalUrl(RequestContext context) {
		String url = (String) context.getValue("originalurl");
		return Utility.stringIsEmpty(url) ? context.getUrl() : url;
	}
}
