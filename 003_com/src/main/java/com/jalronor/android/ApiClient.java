/*
 * Fetches server data for the app's video, topic, star, live and settings screens, turns replies
 * into model objects, and keeps raw replies in a string cache that serves as a fallback. Each
 * public static request method first checks the network: offline it answers from the cache or
 * reports error code 2; online it may answer from the cache, otherwise makeRequest creates a
 * request context and queueRequest hands the url to a WebRequest with the singleton as callback.
 * RequestComplete then picks a handling path from the context's WebDataType, caches the raw text,
 * parses it through parseResponse and forwards the result to the caller's AsyncRequest.
 * RequestError first retries on the next backup domain if one was recorded, and only then reports
 * failure. All requests share the inherited _contextMap keyed by request id; an entry stays there
 * across retries and is removed once the request completes or finally fails.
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
 * Singleton that every queued WebRequest reports back to; the static request methods never hand
 * callers an instance, they only route callbacks through it.
 */
public final class ApiClient extends BaseWebApi {
    /**
     * Created lazily on first use by getInstance and kept for the life of the process.
     */
    private static ApiClient instance = null;

    private ApiClient() {
    }

    /**
     * Synchronized so that concurrent first calls still produce one instance, which matters
     * because contexts are looked up by id on whatever instance receives the callback.
     */
    private synchronized static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Receives the reply for the request id that makeRequest produced; response is a byte array
     * or, for some types, a WebResponseData whose _data holds the bytes.
     */
    @Override
    public void RequestComplete(Object id, Object response) {
        // Ids with no context, for example ones already removed, are ignored, so a late or
        // repeated callback does nothing.
        if(_contextMap.containsKey(id)) {
            RequestContext context = _contextMap.get(id);
            if (context != null) {
            	// Any success is reported to DomainManager with the url actually used, which after
            	// a retry is the backup-domain url set by RequestError.
            	DomainManager.getInstance().onUrlSuccess(context.getUrl());
				// A domainIndex above 0 means the first domain failed and a backup answered; for
				// example with three domains, a success on index 1 is tracked as a successful path
				// over index 1. Requests without a domain list read 0 here and are not tracked.
				int domainIndex = Utility.parseInt(context.getValue("domainIndex"), 0);
				if (domainIndex > 0) {
					try {
						// Any Throwable from the statistics call is caught so that tracking can
						// never stop the reply from being delivered.
						DomainStats.trackRequestPath(context.getUrl(), (ArrayList)context.getValue("domainList"), domainIndex, true);
						// 接口被轮询成功统计
					} catch (Throwable e) {
						
					}
				}
	            AsyncRequest iwebRequest = context.getSource();
	            WebDataType webType = context.getType();
	            Object result = null;
	            // The completion time is taken before parsing, so diff measures only the network
	            // round trip and the test screen can report parsing time separately.
	            long time = System.currentTimeMillis();
	            long reqTime = context.getRequestTime();
	            long diff = 0;
	            try {
	            	diff = time - reqTime;
	            	// For downloads the bytes are written to the filePath stored by downloadFile,
	            	// and the caller receives that path; an empty or null reply leaves the result
	            	// null.
	            	if (WebDataType.DOWNLOAD == webType) {
	            		String file = (String)context.getValue("filePath");
	            		if (!Utility.stringIsEmpty(file) && response != null && ((byte[])response).length > 0) {
	            			Utility.saveFile(file, (byte[])response);
	            			result = file;
	            		}
	            	}else if (WebDataType.SETTING == webType) {
	                    // Settings are applied here directly; requestSettings registers the
	                    // singleton as the source, so the check near the end forwards nothing for
	                    // this type.
	                    AppConfig.updateSettings(bytesToString((byte[]) response));
	            	}else if (WebDataType.MAC == webType) {
	            		result = parseResponse(bytesToString((byte[]) response), webType);
	            	}else if (WebDataType.SEARCHENGINEICON == webType) {
	            		// 不返回数据
	            	}else if (WebDataType.WEBVIDEO == webType) {
						// Video lists may arrive wrapped in WebResponseData, which carries an
						// out-of-date flag and a time label; a plain byte array leaves the flag
						// false and the label empty.
						boolean outofDate = false;
						String timeLabel = "";
						String strData = "";
	            		if (null != response && response instanceof WebResponseData) {
	            			WebResponseData data = (WebResponseData)response;
	            			strData = bytesToString((byte[]) data._data);
	            			outofDate = data._outofDate;
	            			timeLabel = data._timeLabel;
	            		}else
	            			strData = bytesToString((byte[]) response);
						// An empty reply is neither cached nor parsed, so the caller receives
						// null.
						if (!Utility.stringIsEmpty(strData)) {
							String orginaurl = getOriginalUrl(context);
							String cachekey = orginaurl;
							// The cache key drops everything from the last "&time-label=" onward,
							// for example "list?a=1&time-label=7&b=2" becomes "list?a=1", so
							// replies for different time labels share one entry;
							// requestVideoListPaged builds its key the same way.
							if (!Utility.stringIsEmpty(orginaurl) && orginaurl.contains("&time-label=")) {
								cachekey = orginaurl.substring(0, orginaurl.lastIndexOf("&time-label="));
							}
							
							// The raw text is cached before parsing, so the entry is saved even if
							// parsing later throws.
							CacheManager.saveCache(cachekey, strData, CacheManager.CacheType.WebVideoData);
							
							result = parseResponse(strData, webType);
							// The wrapper's flag and label are copied onto the parsed list because
							// parseResponse sees only the text.
							if (null != result && result instanceof WebVideoList) {
								WebVideoList videoList = (WebVideoList)result; 
								videoList.outofDate = outofDate;
								videoList.timeLabel = timeLabel;
							}
						}
	            	}else if (WebDataType.TVFILTER == webType) {
	            		// Filter, navigation, intro, item list, topic and playlist replies all
	            		// follow one pattern: cache the raw text under the caller's original url,
	            		// then parse it by type.
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            			CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.TVNAVIGATION == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            			CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.SEARCH == webType) {
	            		// Search replies are parsed but not cached, so the request paths have no
	            		// offline copy of them.
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.WEBVIDEOINTRO == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
		            		CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.WEBVIDEOITEMLIST == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            			CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.SOURCEINFO == webType) {
	            		// Source info is cached but handed over as the raw string, not parsed,
	            		// even though parseResponse has a branch for this type.
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
		            		CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = strData;
	            		}
	            	}else if (WebDataType.TOPICSLIST == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            			CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.TOPICSITEMLIST == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            			CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.TOPICNAV == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            			CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.WEBVIDEOPLAYLIST == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            			CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.STARLIST == webType) {
						// Star lists mirror the video list path: unwrap, cache under the url
						// without its time label, parse, then copy the flag and label onto the
						// StarList.
						boolean outofDate = false;
						String timeLabel = "";
						String strData = "";
	            		if (null != response && response instanceof WebResponseData) {
	            			WebResponseData data = (WebResponseData)response;
	            			strData = bytesToString((byte[]) data._data);
	            			outofDate = data._outofDate;
	            			timeLabel = data._timeLabel;
	            		}else
	            			strData = bytesToString((byte[]) response);
						if (!Utility.stringIsEmpty(strData)) {
							String orginaurl = getOriginalUrl(context);
							String cachekey = orginaurl;
							if (!Utility.stringIsEmpty(orginaurl) && orginaurl.contains("&time-label=")) {
								cachekey = orginaurl.substring(0, orginaurl.lastIndexOf("&time-label="));
							}
							
							CacheManager.saveCache(cachekey, strData, CacheManager.CacheType.WebVideoData);
							
							result = parseResponse(strData, webType);
							if (null != result && result instanceof StarList) {
								StarList videoList = (StarList)result; 
								videoList.outofDate = outofDate;
								videoList.timeLabel = timeLabel;
							}
						}
	            	}else if (WebDataType.STARINFO == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
		            		CacheManager.saveCache(getOriginalUrl(context), strData, CacheManager.CacheType.WebVideoData);
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.UPDATEFAVORITES == webType) {
	            		// For this type and the next the text is converted but result stays null,
	            		// so the caller's RequestComplete receives null.
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            		}
	            	}else if (WebDataType.WEBVIDEOSYNC == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
	            		}
	            	}else if (WebDataType.EPG == webType) {
	            		// Programme guide, live source and plain string requests pass the text
	            		// through unparsed and uncached.
	            		result = bytesToString((byte[])response);
	            	}else if (WebDataType.LIVESOURCE == webType) {
	            		result = bytesToString((byte[])response);
	            	}else if (WebDataType.STRING == webType) {
	            		result = bytesToString((byte[])response);
	            	}else if (WebDataType.STRINGCACHE == webType) {
	            		// The text is cached only when not empty, but it is always returned, so
	            		// the caller may receive an empty string.
	            		String strData = "";
	            		if (null != response && response instanceof WebResponseData) {
	            			WebResponseData data = (WebResponseData)response;
	            			strData = bytesToString((byte[]) data._data);
	            		}else
	            			strData = bytesToString((byte[]) response);
						if (!Utility.stringIsEmpty(strData)) {
							String orginaurl = getOriginalUrl(context);
							CacheManager.saveCache(orginaurl, strData, CacheManager.CacheType.WebVideoData);
						}
	            		result = strData;
	            	}else if (WebDataType.TIMELABELDATA == webType) {
						// Time-label data keeps the wrapper shape for the caller: a fresh
						// WebResponseData whose _data is now a String rather than bytes, or a
						// plain String when the reply was not wrapped.
						boolean outofDate = false;
						String strData = "";
						Object resultObj = null;
	            		if (null != response && response instanceof WebResponseData) {
	            			WebResponseData data = (WebResponseData)response;
	            			WebResponseData resData = new WebResponseData();
	            			strData = bytesToString((byte[]) data._data);
	            			outofDate = data._outofDate;
	            			resData._outofDate = outofDate;
	            			resData._timeLabel = data._timeLabel;
	            			resData._data = strData;
	            			resultObj = resData;
	            		}else {
	            			strData = bytesToString((byte[]) response);
	            			resultObj = strData;
	            		}
	            		
						String orginaurl = getOriginalUrl(context);
						if (!Utility.stringIsEmpty(orginaurl) && orginaurl.contains("&time-label=")) {
							orginaurl = orginaurl.substring(0, orginaurl.lastIndexOf("&time-label="));
						}
						// An out-of-date reply deletes the cached entry instead of refreshing it,
						// so the next offline or cache lookup in requestTimeLabelData will not
						// find the stale copy.
						if (outofDate) {
							CacheManager.deleteCache(orginaurl, CacheManager.CacheType.WebVideoData);
						}else {
							if (!Utility.stringIsEmpty(strData))
								CacheManager.saveCache(orginaurl, strData, CacheManager.CacheType.WebVideoData);
						}
						
	            		result = resultObj;
	            	}else if (WebDataType.DANMAKU == webType) {
	            		// Danmaku, episode and media url replies are parsed into models but never
	            		// cached here.
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.WEBVIDEOEPISODE == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
		            		result = parseResponse(strData, webType);
	            		}
	            	}else if (WebDataType.MEDIAURL == webType) {
	            		String strData = bytesToString((byte[])response);
	            		if (!Utility.stringIsEmpty(strData)) {
		            		result = parseResponse(strData, webType);
	            		}
	            	}
	            	else {
	            		// Any other type is handed over as a string.
	            		result = bytesToString((byte[]) response);
	            	}
	                // When the caller's context is a RequestInfo from TestServerInterfaceActivity,
	                // timing and the raw reply text are filled in for display; parse time is
	                // skipped for downloads because nothing is parsed.
	                Object appContext = context.getContext();
					if (appContext != null && appContext instanceof TestServerInterfaceActivity.RequestInfo) {
						TestServerInterfaceActivity.RequestInfo info = (TestServerInterfaceActivity.RequestInfo)appContext;
						info.requestDuration = diff + "";
						if (WebDataType.DOWNLOAD != webType)
							info.parseDuration = (System.currentTimeMillis() - time) + "";
						info.responseText = (response != null && response instanceof WebResponseData) ? bytesToString((byte[]) ((WebResponseData)response)._data) : bytesToString((byte[]) response);
					}
	                // The check against this keeps internally started requests, such as settings,
	                // from calling back into the singleton.
	                if (iwebRequest != null && iwebRequest != this) {
	                    iwebRequest.RequestComplete(appContext, result);
	                }
            	} catch (Exception e) {
            		// A failure while converting or parsing becomes a RequestError with code 0 and
            		// the message of the exception's cause, or an empty reason when there is no
            		// cause.
            		if (iwebRequest != null && iwebRequest != this) {
                		String reason = "";
                		if (null != e.getCause()) 
                			reason = e.getCause().getMessage();
	                    iwebRequest.RequestError(context.getContext(), 0, reason);
	                }
            	}
                // The context is removed after success or failure alike, so each id is delivered
                // once.
                _contextMap.remove(id);
            }
        }
    }

    /**
     * Turns reply text into a model chosen by type. JsonParser yields a JSONObject, a JSONArray or
     * null; null gives null, and a type with no branch for the parsed shape keeps the original
     * string, for example a STARLIST reply that parses to an array returns the text itself.
     */
    public static Object parseResponse(String response, WebDataType dataType) {
        Object jsonObject = JsonParser.parseJSONObject(response);
        Object result = response;
        if (jsonObject == null) {
            result = null;
        } else {
            if (jsonObject instanceof JSONObject) {
                if (dataType == WebDataType.WEBVIDEO) {
                    result = WebVideoList.parseJson((JSONObject) jsonObject);
                } else if (dataType == WebDataType.SEARCH) {
                    result = WebVideoList.parseJson((JSONObject) jsonObject);
                } else if (dataType == WebDataType.WEBVIDEOINTRO) {
					// Some types pass the JSON through DataPluginHelper with a per-type numeric
					// code before parsing; the model parser then sees the object it returns.
					JSONObject videoinfoInfo = DataPluginHelper.handleJSONObjectData(10004, (JSONObject)jsonObject, null);
                    result = WebVideoInfo.parseJson(videoinfoInfo);
                } else if (dataType == WebDataType.UPDATEFAVORITES) {
                    result = WebVideoList.parseJson((JSONObject) jsonObject);
                } else if (dataType == WebDataType.WEBVIDEOSYNC) {
                    result = WebVideoList.parseJson((JSONObject) jsonObject);
                } else if (dataType == WebDataType.TVFILTER) {
                    result = FilterCondition.parseJson((JSONObject) jsonObject);
                } else if (dataType == WebDataType.TVNAVIGATION) {
                    result = NavCondition.parseJson((JSONObject) jsonObject);
                } else if (dataType == WebDataType.WEBVIDEOITEMLIST) {
					JSONObject videoitemlistInfo = DataPluginHelper.handleJSONObjectData(10005, (JSONObject)jsonObject, null);
                    result = WebVideoItemCollection.parseJson(videoitemlistInfo);
                } else if (dataType == WebDataType.TOPICSLIST) {
                    result = TopicList.parseJson((JSONObject) jsonObject);
                } else if (dataType == WebDataType.TOPICSITEMLIST) {
					// Topic item lists in object form are handled with the value 6 and parsed from
					// their "list" array; the array form further down uses 3 for both helper and
					// parser.
					JSONObject topicitemlistObject = DataPluginHelper.handleJSONObjectData(10008, (JSONObject)jsonObject, 6);
					JSONArray array = JsonUtil.getJsonArray(topicitemlistObject, "list");
                    result = MListItemData.parseMListItemData(array, 6);
                } else if (dataType == WebDataType.TOPICNAV) {
                    result = Topic.parserTopicData((JSONObject) jsonObject);
                } else if (dataType == WebDataType.SOURCEINFO) {
                    result = UrlParserItem.parserUrlParser((JSONObject) jsonObject);
                } else if (dataType == WebDataType.STARLIST) {
                    result = StarList.parseJson((JSONObject) jsonObject);
                } else if (dataType == WebDataType.STARINFO) {
                    result = new StarInfo((JSONObject) jsonObject);
                } else if (dataType == WebDataType.DANMAKU) {
                    result = new ScrollSubtitleData((JSONObject) jsonObject);
                } else if (dataType == WebDataType.WEBVIDEOEPISODE) {
                    result = new WebVideoItem((JSONObject) jsonObject);
                } else if (dataType == WebDataType.MEDIAURL) {
                    result = UrlParserItem.parserUrlParserItem((JSONObject) jsonObject);
                } else if (dataType == WebDataType.WEBVIDEOPLAYLIST) {
					JSONObject object = DataPluginHelper.handleJSONObjectData(10007, (JSONObject)jsonObject, null);
                    result = WebVideoPlayList.parserWebVideoPlayList(object);
                }
            }else if (jsonObject instanceof JSONArray){
                if (dataType == WebDataType.WEBVIDEO) {
                    result = WebVideo.parseArray((JSONArray)jsonObject, 0);
                }else if (dataType == WebDataType.TOPICSITEMLIST) {
					JSONArray array = DataPluginHelper.handleJSONArrayData(10008, (JSONArray)jsonObject, 3);
                    result = MListItemData.parseMListItemData(array, 3);
                }
            }
        }
        return result;
    }

    /**
     * Called when a queued request fails; it either retries the same id on another domain or
     * reports the failure and forgets the context.
     */
    @Override
    public void RequestError(Object id, int errCode, String reason) {
        if(_contextMap.containsKey(id)) {
            RequestContext context = _contextMap.get(id);
            if (context != null) {
            	String orginaurl = context.getUrl();
	            // The failing url is reported to DomainManager and statistics before any retry, so
	            // each failed domain is recorded.
	            DomainManager.getInstance().onUrlFailed(orginaurl);
				DomainStats.trackRequestError(orginaurl, errCode, reason);
				// 调用接口失败统计
				ArrayList<String> domainList = (ArrayList<String>)context.getValue("domainList");
				// A domain list exists only for urls that makeRequest recognised as using the api
				// domain; other urls fail straight through.
				if (domainList != null) {
					// 尝试下一个备用域名
					do {
						String urlFormat = (String) context.getValue("urlFormat");
						int domainIndex = ((Integer) context.getValue("domainIndex")).intValue();
						// Moves to the next domain while one remains: with three domains, index 0
						// becomes 1 and index 1 becomes 2, but a failure at index 2 breaks out and
						// falls through to reporting.
						if (domainIndex + 1 < domainList.size()) {
							context.setValue("domainIndex", domainIndex + 1);
						} else
							break;
						// The retry url is rebuilt from the stored template, for example
						// "{domain}/list?id=1" with the second domain in place of the placeholder.
						String newUrl = urlFormat.replace("{domain}", domainList.get(domainIndex + 1));
						Utility.LogD("Debug", "retry:" + newUrl);
						context.setUrl(newUrl);
						// The same id is queued again so the existing context, its type and its
						// caller are reused; returning here keeps the context in the map and tells
						// the caller nothing yet.
						queueRequest(newUrl, id);
						return;
					} while (false);
				}
				// Reached when every domain has failed, so the whole path is tracked as failed at
				// the final index.
				if (domainList != null) {
					try {
						DomainStats.trackRequestPath(orginaurl, domainList, Utility.parseInt(context.getValue("domainIndex"), 0), false);
						// 接口轮询都失败了统计
					} catch (Throwable e) {
						
					}
				}
                // A settings failure also lets AppConfig react, whether or not a caller is
                // registered.
                if (context.getType() == WebDataType.SETTING) {
                    AppConfig.onSettingsFailed();
                }
                // The caller, if any, is notified with its own context object before the entry is
                // removed.
                AsyncRequest iwebRequest = context.getSource();
                if (iwebRequest == null) {
                    _contextMap.remove(id);
                } else {
                    iwebRequest.RequestError(context.getContext(), errCode, reason);
                    _contextMap.remove(id);
                }
            }
        }
    }

    /**
     * Every request except downloads is queued on a "WEB" WebRequest with the singleton as
     * callback, and the id links the callback back to its context.
     */
    private static void queueRequest(String url, Object id) {
        ApiClient apiClient = getInstance();
        WebRequest webRequest = new WebRequest("WEB");
        webRequest.queue(url, apiClient, id);
    }
    
    /**
     * Requests the whole list without a page number (page -1) and without consulting the cache
     * first.
     */
    public static void requestVideoList(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
    	requestVideoListPaged(url, -1, iwebRequest, appContext, false);
    }

    /**
     * Loads a video list, either from the cache or from the network, storing the page number in
     * the request context.
     */
    public static void requestVideoListPaged(
            String url,
            int page,
            AsyncRequest iwebRequest,
            Object appContext,
            boolean useCache) {
    	// The cache key is stripped of its time label exactly as RequestComplete does when saving,
    	// so lookups hit the same entry.
    	String cachekey = url;
		if (!Utility.stringIsEmpty(cachekey) && cachekey.contains("&time-label=")) {
			cachekey = cachekey.substring(0, cachekey.lastIndexOf("&time-label="));
		}
        // Offline, a cached copy is parsed and returned; without one the caller gets error code 2.
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(cachekey, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEO));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            // Online with useCache, a non-empty cached copy answers immediately and no request is
            // made.
            if (useCache) {
                String result = CacheManager.loadCache(cachekey, CacheManager.CacheType.WebVideoData, true);
                if (!Utility.checkWebCacheStringIsEmpty(result)) {
                    iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEO));
                    return;
                }
            }
            Integer id = makeRequest(url, WebDataType.WEBVIDEO, iwebRequest, appContext);
            // If no context was created nothing is queued and the caller is not notified.
            RequestContext context = _contextMap.get(id);
            if (context != null) {
                context.setValue("page", page);
                queueRequest(url, id);
            }
        }
    }
    
    /**
     * Like the paged list request, but the cache is always consulted online and cached text is
     * handed over unparsed.
     */
    public static void requestTimeLabelData(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
    	String cachekey = url;
		if (!Utility.stringIsEmpty(cachekey) && cachekey.contains("&time-label=")) {
			cachekey = cachekey.substring(0, cachekey.lastIndexOf("&time-label="));
		}
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(cachekey, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, result);
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            String result = CacheManager.loadCache(cachekey, CacheManager.CacheType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(result)) {
                iwebRequest.RequestComplete(appContext, result);
                return;
            }
            Integer id = makeRequest(url, WebDataType.TIMELABELDATA, iwebRequest, appContext);
            RequestContext context = _contextMap.get(id);
            if (context != null) {
                queueRequest(url, id);
            }
        }
    }

    /**
     * Offline, settings are updated with null; online, the singleton is the source and 0 the
     * caller context, so completion applies settings without forwarding anything.
     */
    public static void requestSettings(String url) {
        if (!Utility.checkRealNetwork()) {
            AppConfig.updateSettings(null);
        } else {
            ApiClient apiClient = getInstance();
            Integer id = makeRequest(url, WebDataType.SETTING, apiClient, 0);
            queueRequest(url, id);
        }
    }
    
    /**
     * Fails at once with code 2 when offline or when the url or target path is empty, calling back
     * only if a caller was given.
     */
    public static void downloadFile(
            String url,
            String filePath,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork() || Utility.stringIsEmpty(url) || Utility.stringIsEmpty(filePath)) {
        	if (null != iwebRequest)
                iwebRequest.RequestError(appContext, 2, null);
            return;
        }

        Integer id = makeRequest(url, WebDataType.DOWNLOAD, iwebRequest, appContext);
        RequestContext context = _contextMap.get(id);
        // Without a context there is nowhere to keep the file path, so nothing is queued.
        if (context == null)
            return;
        context.setValue("filePath", filePath);
        ApiClient apiClient = ApiClient.getInstance();
        WebRequest webRequest = new WebRequest("WEB");
        // Downloads are queued directly rather than through queueRequest, passing two extra
        // arguments to queue.
        webRequest.queue(url, apiClient, id, 0, true);
    }

    /**
     * Video intro follows the common cached pattern: offline reads the cache, online uses it only
     * when useCache is set, and the cached text is parsed as WEBVIDEOINTRO before returning.
     */
    public static void requestVideoIntro(
            String url,
            AsyncRequest iwebRequest,
            Object appContext,
            boolean useCache) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEOINTRO));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            if (useCache) {
                String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
                if (!Utility.checkWebCacheStringIsEmpty(result)) {
                    iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEOINTRO));
                    return;
                }
            }
            Integer id = makeRequest(url, WebDataType.WEBVIDEOINTRO, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    /**
     * Star info always prefers a cached copy when online, going to the network only when the cache
     * is empty.
     */
    public static void requestStarInfo(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.STARINFO));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(result)) {
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.STARINFO));
            }else {
	            Integer id = makeRequest(url, WebDataType.STARINFO, iwebRequest, appContext);
	            queueRequest(url, id);
            }
        }
    }
    

    /**
     * Source info is never served offline; online, a cached copy is used only when useCache is set
     * and Utility.isValidTime accepts the current time, with the expiry read from
     * "cache_source_expire", default 300.
     */
    public static void requestSourceInfo(
            String url,
            AsyncRequest iwebRequest,
            Object appContext,
            boolean useCache) {
        if (!Utility.checkRealNetwork()) {
            iwebRequest.RequestError(appContext, 2, null);
        } else {
        	if (useCache && Utility.isValidTime(System.currentTimeMillis())) {
        		String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true, AppConfig.getConfigInt("cache_source_expire", 300));
        		if (!Utility.checkWebCacheStringIsEmpty(result)) {
        			// Cached source info is returned as raw text, matching what RequestComplete
        			// delivers for this type.
        			iwebRequest.RequestComplete(appContext, result);
                    return;
        		}
        	}
            Integer id = makeRequest(url, WebDataType.SOURCEINFO, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    /**
     * Item lists use the common pattern with the cache consulted online only when useCache is set.
     */
    public static void requestVideoItemList(
            String url,
            AsyncRequest iwebRequest,
            Object appContext,
            boolean useCache) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEOITEMLIST));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            if (useCache) {
                String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
                if (!Utility.checkWebCacheStringIsEmpty(result)) {
                    iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEOITEMLIST));
                    return;
                }
            }
            Integer id = makeRequest(url, WebDataType.WEBVIDEOITEMLIST, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    /**
     * Filter conditions use the same pattern, parsed into FilterCondition.
     */
    public static void requestTvFilter(
            String url,
            AsyncRequest iwebRequest,
            Object appContext,
            boolean useCache) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.TVFILTER));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            if (useCache) {
                String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
                if (!Utility.checkWebCacheStringIsEmpty(result)) {
                    iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.TVFILTER));
                    return;
                }
            }
            Integer id = makeRequest(url, WebDataType.TVFILTER, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    /**
     * Navigation is read from the cache only when offline; online it always goes to the network.
     */
    public static void requestTvNavigation(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.TVNAVIGATION));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            Integer id = makeRequest(url, WebDataType.TVNAVIGATION, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    /**
     * Programme guide, live source and plain string requests have no offline fallback and never
     * read the cache.
     */
    public static void requestEpg(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            iwebRequest.RequestError(appContext, 2, null);
        } else {
            Integer id = makeRequest(url, WebDataType.EPG, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }
    
    public static void requestLiveSource(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            iwebRequest.RequestError(appContext, 2, null);
        } else {
            Integer id = makeRequest(url, WebDataType.LIVESOURCE, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    public static void requestString(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            iwebRequest.RequestError(appContext, 2, null);
        } else {
            Integer id = makeRequest(url, WebDataType.STRING, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }
    

    /**
     * Cached string requests return cached text unparsed, offline always and online when useCache
     * is set.
     */
    public static void requestStringCache(
            String url,
            AsyncRequest iwebRequest, 
			Object appContext,
			boolean useCache) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, result);
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            if (useCache) {
                String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
                if (!Utility.checkWebCacheStringIsEmpty(result)) {
                    iwebRequest.RequestComplete(appContext, result);
                    return;
                }
            }
            Integer id = makeRequest(url, WebDataType.STRINGCACHE, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    /**
     * Topic lists fall back to the cache only offline and record page 1 in the context before
     * queueing.
     */
    public static void requestTopicsList(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.TOPICSLIST));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            Integer id = makeRequest(url, WebDataType.TOPICSLIST, iwebRequest, appContext);
            RequestContext context = _contextMap.get(id);
            // A missing context means nothing is queued and no callback follows.
            if (context != null) {
                context.setValue("page", 1);
                queueRequest(url, id);
            }
        }
    }

    /**
     * Topic item lists use the common pattern, parsed as TOPICSITEMLIST, which accepts either an
     * object or an array.
     */
    public static void requestTopicsItemList(
            String url,
            AsyncRequest iwebRequest,
            Object appContext,
            boolean useCache) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.TOPICSITEMLIST));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
            if (useCache) {
                String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
                if (!Utility.checkWebCacheStringIsEmpty(result)) {
                    iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.TOPICSITEMLIST));
                    return;
                }
            }
            Integer id = makeRequest(url, WebDataType.TOPICSITEMLIST, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    /**
     * Topic navigation, playlists, episodes and media urls always prefer a non-empty cached copy
     * when online and only otherwise query the network.
     */
    public static void requestTopicNav(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.TOPICNAV));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
        	String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(result)) {
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.TOPICNAV));
            }else {
	            Integer id = makeRequest(url, WebDataType.TOPICNAV, iwebRequest, appContext);
	            queueRequest(url, id);
            }
        }
    }

    public static void requestWebVideoPlayList(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEOPLAYLIST));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
        	String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(result)) {
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEOPLAYLIST));
            }else {
	            Integer id = makeRequest(url, WebDataType.WEBVIDEOPLAYLIST, iwebRequest, appContext);
	            queueRequest(url, id);
            }
        }
    }

    /**
     * Danmaku has no offline fallback and never reads the cache.
     */
    public static void requestDanmaku(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            iwebRequest.RequestError(appContext, 2, null);
        } else {
            Integer id = makeRequest(url, WebDataType.DANMAKU, iwebRequest, appContext);
            queueRequest(url, id);
        }
    }

    public static void requestWebVideoEpisode(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEOEPISODE));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
        	String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(result)) {
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.WEBVIDEOEPISODE));
            }else {
	            Integer id = makeRequest(url, WebDataType.WEBVIDEOEPISODE, iwebRequest, appContext);
	            queueRequest(url, id);
            }
        }
    }

    public static void requestMediaUrl(
            String url,
            AsyncRequest iwebRequest,
            Object appContext) {
        if (!Utility.checkRealNetwork()) {
            String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
            if (!Utility.stringIsEmpty(result))
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.MEDIAURL));
            else
                iwebRequest.RequestError(appContext, 2, null);
        } else {
        	String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, true);
            if (!Utility.checkWebCacheStringIsEmpty(result)) {
                iwebRequest.RequestComplete(appContext, parseResponse(result, WebDataType.MEDIAURL));
            }else {
	            Integer id = makeRequest(url, WebDataType.MEDIAURL, iwebRequest, appContext);
	            queueRequest(url, id);
            }
        }
    }
    
    /**
     * Creates the request context and, when the url contains the api domain, records what
     * RequestError needs to retry on backup domains.
     */
    private static Integer makeRequest(String url, WebDataType webType, AsyncRequest iwebRequest, Object appContext){
    	Integer id = null;
		if (!Utility.stringIsEmpty(url) && url.contains(AppConfig.getApiDomain())) {
			// 记录域名模板, 失败时依次换用备用域名
			String urlFormat = url.replace(AppConfig.getApiDomain(), "{domain}");
			ArrayList<String> domainList = DomainManager.getInstance().getDomainList();
			// The first attempt uses the first domain in DomainManager's list, so that list must
			// not be empty here.
			String firstUrl = urlFormat.replace("{domain}", domainList.get(0));
			id = makeRequestContext(firstUrl, webType, iwebRequest, appContext);
			RequestContext context = _contextMap.get(id);
			if (context != null) {
				context.setValue("urlFormat", urlFormat);
				context.setValue("domainIndex", 0);
				context.setValue("domainList", domainList);
				// The caller's url is kept so cache keys stay the same whichever domain finally
				// answers.
				context.setValue("originalurl", url);
			}
		}else 
			id = makeRequestContext(url, webType, iwebRequest, appContext);
		return id;
    }
    
    /**
     * Returns the url the caller passed in, falling back to the context's current url for requests
     * that were not templated.
     */
    private static String getOriginalUrl(RequestContext context) {
    	String url = (String)context.getValue("originalurl");
    	if (Utility.stringIsEmpty(url))
    		url = context.getUrl();
    	return url;
    }
}
