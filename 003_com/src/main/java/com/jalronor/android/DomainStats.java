/*
 * Collects usage statistics in two ways: counters aggregated in memory and later written as JSON
 * "stat_" files into the app log folder for upload, and single events handed straight to
 * StatSender. trackCounts fills the nested counts map on a background thread under countsLock, and
 * flush serializes that map with time, version and uuid into a new file, then clears it.
 * saveDeviceInfo writes a device snapshot file the same way, and uploadStatFiles sends the stored
 * files, with fileLock keeping writes and the upload pass apart. The remaining track methods build
 * a map with a timestamp and usually a result code, and append the region to the app arguments
 * before sending. Play sessions keep per-session state across calls, and that state is reset on
 * WillPlay.
 */
package com.jalronor.android;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.stat.EventType;
import com.belnovio.android.stat.ResultCode;
import com.belnovio.android.stat.StatSender;
import com.belnovio.android.util.Utility;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DomainStats {
	/**
	 * Event name, then key, then value, mapped to how many times that value was recorded;
	 * trackCounts adds to it and flush empties it, both while holding countsLock.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, Integer>>> counts = new HashMap<String, HashMap<String, HashMap<String, Integer>>>();
	private static HashMap<String, HashMap<String, HashMap<String, Long>>> durations = new HashMap<String, HashMap<String, HashMap<String, Long>>>();
	/**
	 * Guards counts, durations and entryCount, so a flush never serializes a map that a background
	 * increment is halfway through.
	 */
	private static Object countsLock = new Object();
	// number of distinct counted values since the last flush
	private static int entryCount = 0;
	/**
	 * Serializes writing a stat file against the upload pass, so an upload does not read or delete
	 * a file that is still being written.
	 */
	private static Object fileLock = new Object();
	public static String PAID_COMPLETE_EVENT = "CIBNPaidComplete";
	public static String PAID_PREVIEW_COMPLETED_EVENT = "CIBNPaidPreviewCompleted";
	public static String PAID_PAY_CLICK_EVENT = "CIBNPaidPayClick";
	public static String PAID_PLAY_CLICK_EVENT = "CIBNPaidPlayClick";
	/**
	 * Per app session id, the result code stored by that session's earlier non-EndPlay events;
	 * later events of the same session report this code instead of their own.
	 */
	private static Map<String, ResultCode> lastEventTypes = new ArrayMap<String, ResultCode>();
	/**
	 * Per session, the event types seen so far; EndPlay uses it to check whether BeginPlay
	 * happened.
	 */
	private static Map<String, ArrayList<EventType>> sessionEvents = new ArrayMap<String, ArrayList<EventType>>();
	public static String YOUKU_AD_TYPE = "youku_ad";
	public static String YOUKU_PLAYER_TYPE = "youku_player";
	public static String YOUKU_LOAD_FAIL_TYPE = "youku_loadfail";
	public static String YOUKU_PLAY_ERROR_TYPE = "youku_playerror";
	public static String METRO_TYPE = "metro";
	

	/**
	 * Counts one occurrence of value type under key "type"; e.g. trackWithType("X", "metro")
	 * followed by flush writes {"X":{"type":{"metro":1}}}.
	 */
	public static void trackWithType(final String eventName, final String type) {
		trackCounts(eventName, new String[] {
			"type"
		}, new String[] {
			type
		});
	}
	
	
	/**
	 * Counting runs later on a background thread and reads the caller's arrays at that point, so
	 * callers should not change them after the call.
	 */
	public static void trackCounts(final String eventName, final String[] keys,
			final String[] values) {
		// Skipped in debug builds and for missing, empty or mismatched arrays, which keeps keys[i]
		// and values[i] paired inside the loop.
		if (Utility.DEBUG || keys == null || values == null || keys.length == 0 || keys.length != values.length)
			return;
		
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (countsLock) {
					HashMap<String, HashMap<String, Integer>> eventCounts = (HashMap<String, HashMap<String, Integer>>) counts.get(eventName);
					if (eventCounts == null) {
						eventCounts = new HashMap<String, HashMap<String, Integer>>();
						counts.put(eventName, eventCounts);
					}
					for (int i = 0; i < keys.length; i++) {
						HashMap<String, Integer> eventCount = (HashMap<String, Integer>) eventCounts.get(keys[i]);
						if (eventCount == null) {
							eventCount = new HashMap<String, Integer>();
							eventCounts.put(keys[i], eventCount);
						}
						Integer count = (Integer) eventCount.get(values[i]);
						// A value seen for the first time starts at 0 and bumps entryCount, so
						// entryCount counts distinct event/key/value triples, not increments:
						// recording "a" twice and "b" once under one key leaves it at 2.
						if (count == null) {
							count = 0;
							entryCount++;
						}
						count++;
						eventCount.put(values[i], count);
					}
				}
			}
		});
	}
	
	public static void trackRequestError(String requestUrl, int errorCode, String errorMessage) {
		if (!Utility.ACTIVATED)
			return;
		try {
			Uri uri = Uri.parse(requestUrl);
			trackCounts("RequestError",
					new String[] {
							"errorId", "errorMessage"
					},
					new String[] {
							errorCode + "_" + uri.getHost() + "_" + uri.getLastPathSegment(),
							Utility.checkNullString(errorMessage)
					});
		}catch(Throwable e){}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void flush(boolean forceUpload) {
		Utility.LogD("my", "MoliStatHelper flush");
		synchronized (countsLock) {
			if (counts.size() > 0 || durations.size() > 0) {
				
				String statFolder = AppConfig.getAppLogPath();

				File folder = new File(statFolder);
				if (!folder.exists())
					folder.mkdirs();
				// The "stat_" prefix plus the current millisecond time is what the upload filter
				// looks for.
				String filePath = Utility.combinePath(statFolder, "stat_"+String.valueOf(System.currentTimeMillis()));
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("time", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(
							new Date()));
					jsonObject.put("version", Utility.getMoliVersionName());
					jsonObject.put("uuid", AppConfig.getMyUUID());
					if (counts.size() > 0)
						jsonObject.put("count", Utility.toJSONObject(counts));
					if (durations.size() > 0)
						jsonObject.put("duration", Utility.toJSONObject(durations));
					
					String stat = jsonObject.toString();
					Utility.LogD("MoliLog", stat);
					synchronized (fileLock) {
						Utility.saveFile(filePath, stat);
					}
					// The maps are cleared only after saveFile returns; if building the JSON or
					// saving throws, the counts stay in memory and go out with the next flush.
					counts.clear();
					durations.clear();
					entryCount = 0;
				} catch (Exception e) {
				}
			}
		}
		// The upload starts after countsLock is released, so it does not hold up trackCounts.
		if (forceUpload) {
			uploadStatFiles();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static synchronized void saveDeviceInfo() {
		if (!Utility.DEBUG) {			
			String statFolder = AppConfig.getAppLogPath();

			File folder = new File(statFolder);
			if (!folder.exists())
				folder.mkdirs();
			String filePath = Utility.combinePath(statFolder, "stat_"+String.valueOf(System.currentTimeMillis()));
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("time", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(
						new Date()));
				jsonObject.put("version", Utility.getMoliVersionName());
				jsonObject.put("uuid", AppConfig.getMyUUID());
				jsonObject.put("os", Build.VERSION.RELEASE);
				jsonObject.put("device", "android");
				jsonObject.put("devicetype", Utility.isTV() ? "tv" : "mobile");
				
				jsonObject.put("deviceid", AppConfig.getDeviceID());
				jsonObject.put("userid", AppConfig.getUserID());
				jsonObject.put("app", AppConfig.getAppArg());
				jsonObject.put("region", AppConfig.getRegion());
				jsonObject.put("model", Build.MODEL);
				jsonObject.put("buildboard", Build.BOARD);
				jsonObject.put("buildbrand", Build.BRAND);
				jsonObject.put("buildcpuabi", Build.CPU_ABI);
				jsonObject.put("builddevice", Build.DEVICE);
				jsonObject.put("builddisplay", Build.DISPLAY);
				// Read inside its own try so that, if this field is missing at runtime, the rest
				// of the snapshot is still saved.
				try {
					jsonObject.put("buildfingerprint", Build.FINGERPRINT);
				} catch (NoSuchFieldError e) {
					
				}
				jsonObject.put("buildhost", Build.HOST);
				jsonObject.put("buildid", Build.ID);
				jsonObject.put("buildmanufacturer", Build.MANUFACTURER);
				jsonObject.put("buildproduct", Build.PRODUCT);
				jsonObject.put("buildtags", Build.TAGS);
				jsonObject.put("buildtype", Build.TYPE);
				jsonObject.put("builduser", Build.USER);
				com.belnovio.android.player.CpuInfo cpuInfo = new com.belnovio.android.player.CpuInfo();
				jsonObject.put("cpuprocessor", cpuInfo.getProcessor());
				jsonObject.put("cpufeature", cpuInfo.getFeatures());

				String stat = jsonObject.toString();
				Utility.LogD("MoliLog", stat);
				synchronized (fileLock) {
					Utility.saveFile(filePath, stat);
				}
			} catch (Exception e) {
			}
			// Runs even if saving failed, so stat files left over from earlier still get sent.
			uploadStatFiles();
		}
	}
	
	/** The network is back: the stat files waiting for it are uploaded. */
	public static void setConnected(boolean connected) {
		if (connected) uploadStatFiles();
	}

	/** Uploads the stat files now, e.g. before the process ends. */
	public static void setUploadEnabled(boolean enabled) {
		if (enabled) uploadStatFiles();
	}

	public static void uploadStatFiles() {
		// Returns at once when Utility.getContextSize() is 0; otherwise the work runs in the
		// background and stops early when there is no real network.
		if (Utility.getContextSize() == 0)
			return;
		Utility.runInBackground(new Runnable() {
			public void run() {
				if (!Utility.checkRealNetwork())
					return;
				try {
					synchronized (fileLock) {
						// every stat_ file in the log folder is uploaded
						File folder = new File(AppConfig.getAppLogPath());
						if (!folder.exists())
							return;
						File[] statFiles = folder.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								return filename.startsWith("stat_");
							}
						});
						if (statFiles != null && statFiles.length > 0) {
							for (File statFile : statFiles) {
								// Only a successful upload deletes a file; files that
								// DimenUtil.isValidFile rejects, and files whose upload fails,
								// stay in the folder for the next pass. Each file goes to a URL
								// built from its own name.
								if (DimenUtil.isValidFile(statFile)) {
									if (HttpRequest.uploadFile(statFile, AppConfig.getStatUploadUrl(statFile.getName()))) {
										statFile.delete();
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	
	public static void trackPlaySession(String appSessionId, EventType etype, ResultCode resultCode,
			PlayItem playItem, PlayListProvider playListProvider) {
		trackPlaySessionWithExtras(appSessionId, etype, resultCode, playItem, playListProvider, null);
	}
	
	/**
	 * WillPlay clears the state of every session, not only this one. After that, the session's
	 * first code sticks: WillPlay with code A, then BeginPlay with B, then EndPlay with C all send
	 * A. EndPlay removes the session's state and sends nothing unless BeginPlay was recorded.
	 */
	public static void trackPlaySessionWithExtras(String appSessionId, EventType etype, ResultCode resultCode,
			PlayItem playItem, PlayListProvider playListProvider, Map<String, String> extras) {
		
		if (etype == EventType.WillPlay) {
			lastEventTypes.clear();
			sessionEvents.clear();
		}else if(lastEventTypes.containsKey(appSessionId)) {
			resultCode = lastEventTypes.get(appSessionId);
		}
		ArrayList<EventType> events = sessionEvents.get(appSessionId);
		if (etype == EventType.EndPlay) {
			lastEventTypes.remove(appSessionId);
			sessionEvents.remove(appSessionId);
			if (events == null || !events.contains(EventType.BeginPlay))
				return;
		}else {
			lastEventTypes.put(appSessionId, resultCode);
			if (events == null) {
				events = new ArrayList<EventType>();
				sessionEvents.put(appSessionId, events);
			}
			events.add(etype);
		}
		
		// The caller's extras are passed to send as a separate map; extras2 gets the timestamp,
		// the result code, and ids chosen by the item's runtime type (video and episode, or
		// channel, plus playlist).
		Map<String, String> extras2 = new ArrayMap<String, String>();
		extras2.put("time", String.valueOf(System.currentTimeMillis()));
		extras2.put("etype", String.valueOf(resultCode.getCode()));
		Utility.LogD("session", "etype = " + resultCode.name());
		if (playItem != null && playItem instanceof WebVideoPlayItem) {
			extras2.put("vid", String.valueOf(((WebVideoPlayItem)playItem).getWebVideoId()));
			extras2.put("eid", String.valueOf(((WebVideoPlayItem)playItem).getEpisodeId()));
		}
		if (playItem != null && playItem instanceof LiveChannel) {
			extras2.put("clid", String.valueOf(((LiveChannel)playItem).channelId));
		}
		if (playListProvider != null && playListProvider instanceof WebVideoPlayList) {
			extras2.put("plid", String.valueOf(((WebVideoPlayList)playListProvider).getId()));
		}
		String appArg = AppConfig.getArgumentsWithoutRegion();
		appArg += "&region=" + AppConfig.getRegion();
		StatSender.getInstance().send(0, appSessionId, etype, extras, extras2, appArg);
	}
	
	/**
	 * Joins trackKeys[0..requestIndex] with "-", clamping the index to the last key: keys [home,
	 * list, detail] with index 5 give "home-list-detail" and with index 1 give "home-list". An
	 * index of 0 or less sends nothing.
	 */
	public static void trackRequestPath(String requestUrl, ArrayList<String> trackKeys, int requestIndex, boolean isSuccess) {
		try {
			if (trackKeys == null || trackKeys.size() == 0)
				return;
			if (requestIndex <= 0)
				return;
			if (requestIndex >= trackKeys.size())
				requestIndex = trackKeys.size() - 1;
			String trackInfo = null;
			for (int i = 0; i <= requestIndex; i ++) {
				if (trackInfo == null)
					trackInfo = trackKeys.get(i);
				else {
					trackInfo += "-" + trackKeys.get(i);
				}
			}
			if (Utility.stringIsEmpty(trackInfo))
				return;
			Uri uri = Uri.parse(requestUrl);
			final EventType etype = EventType.RequestTrack;
			final ResultCode resultCode = isSuccess ? ResultCode.Request_OK : ResultCode.Request_Error;
			final Map<String, String> trackTag = new ArrayMap<String, String>();
			// Both tags are passed through Utility.encode; the result is Request_OK or
			// Request_Error depending on isSuccess.
			trackTag.put("M-Track", Utility.encode(trackInfo));
			trackTag.put("M-Path", Utility.encode(uri.getLastPathSegment()));
			
			Map<String, String> extras2 = new ArrayMap<String, String>();
			extras2.put("time", String.valueOf(System.currentTimeMillis()));
			extras2.put("etype", String.valueOf(resultCode.getCode()));
			Utility.LogD("session", "etype = " + resultCode.name());
			
			String appArg = AppConfig.getArgumentsWithoutRegion();
			appArg += "&region=" + AppConfig.getRegion();
			StatSender.getInstance().send(1, AppContext.getInstance().getAppSessionId(), etype, trackTag, extras2, appArg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the version the app came from as "fv" under the caller's event type; unlike the other
	 * senders, extras2 carries no result code.
	 */
	public static void trackVersion(EventType etype, String fromVersion) {
		Map<String, String> extras2 = new ArrayMap<String, String>();
		extras2.put("time", String.valueOf(System.currentTimeMillis()));
		extras2.put("fv", fromVersion);
		Map<String, String> extras = null;
		if (!Utility.stringIsEmpty(null)) {
			extras = new ArrayMap<String, String>();
			extras.put("M-Path", Utility.encode(null));
		}
		String appArg = AppConfig.getArgumentsWithoutRegion();
		appArg += "&region=" + AppConfig.getRegion();
		StatSender.getInstance().send(1, AppContext.getInstance().getAppSessionId(), etype, extras, extras2, appArg);
	}
	
	/**
	 * A null info is ignored; otherwise the video id is always reported as a DataError with the
	 * video-offline code.
	 */
	public static void trackVideoOffline(WebVideoInfo webVideoInfo) {
		if (webVideoInfo == null)
			return;
		Map<String, String> extras2 = new ArrayMap<String, String>();
		extras2.put("time", String.valueOf(System.currentTimeMillis()));
		extras2.put("vid", String.valueOf(webVideoInfo.id));
		extras2.put("etype", String.valueOf(ResultCode.DataError_Video_Offline.getCode()));
		String appArg = AppConfig.getArgumentsWithoutRegion();
		appArg += "&region=" + AppConfig.getRegion();
		StatSender.getInstance().send(1, AppContext.getInstance().getAppSessionId(), EventType.DataError, null, extras2, appArg);
	}
	
	/**
	 * A null partner is ignored; the partner id is sent with the result code and, when present,
	 * video/episode or channel ids.
	 */
	public static void trackPartnerEvent(AppItem partner,
			ResultCode resultCode, PlayItem playItem) {
		if (partner == null)
			return;
		Map<String, String> extras2 = new ArrayMap<String, String>();
		extras2.put("time", String.valueOf(System.currentTimeMillis()));
		extras2.put("appid", String.valueOf(partner.id));
		extras2.put("etype", String.valueOf(resultCode.getCode()));
		if (playItem != null && playItem instanceof WebVideoPlayItem) {
			extras2.put("vid", String.valueOf(((WebVideoPlayItem)playItem).getWebVideoId()));
			extras2.put("eid", String.valueOf(((WebVideoPlayItem)playItem).getEpisodeId()));
		}
		if (playItem != null && playItem instanceof LiveChannel) {
			extras2.put("clid", String.valueOf(((LiveChannel)playItem).channelId));
		}
		String appArg = AppConfig.getArgumentsWithoutRegion();
		appArg += "&region=" + AppConfig.getRegion();
		StatSender.getInstance().send(1, AppContext.getInstance().getAppSessionId(), EventType.Partner, null, extras2, appArg);
	}
	
	/**
	 * Null value and fromValue become ""; only fromvalue goes through Utility.encode, while page
	 * and value are sent as they are.
	 */
	public static void trackPageView(String page, Object value, String from, Object fromValue) {
		Utility.LogD("my", String.format("onPageView page=%s, value=%s, from=%s, fromvalue=%s", Utility.checkNullString(page), value == null ? "" : String.valueOf(value), Utility.checkNullString(from), fromValue == null ? "" : String.valueOf(fromValue)));
		Map<String, String> extras2 = new ArrayMap<String, String>();
		extras2.put("time", String.valueOf(System.currentTimeMillis()));
		extras2.put("page", page);
		extras2.put("value", value == null ? "" : String.valueOf(value));
		extras2.put("from", Utility.checkNullString(from));
		extras2.put("fromvalue", Utility.encode(fromValue == null ? "" : String.valueOf(fromValue)));
		String appArg = AppConfig.getArgumentsWithoutRegion();
		appArg += "&region=" + AppConfig.getRegion();
		StatSender.getInstance().send(1, AppContext.getInstance().getAppSessionId(), EventType.PageView, null, extras2, appArg);
	}
	
	public static void trackActionPairs(String action, String[] keys, String[] values) {
        trackActionPairsInto(action, keys, values, null);
	}
	
	/**
	 * When the arrays are null or their lengths differ, every pair is dropped but the action is
	 * still sent. Values are null-checked and encoded. A map passed in by the caller is written
	 * into directly.
	 */
	public static void trackActionPairsInto(String action, String[] keys, String[] values, Map<String, String> tags) {
	    if (tags == null) {
	    	tags = new ArrayMap<String, String>();
	    }
	    if (keys != null && values != null && keys.length == values.length) {
	        for (int i = 0; i < keys.length; i++) {
	            tags.put(keys[i], Utility.encode(Utility.checkNullString(values[i])));
	        }
	    }
        trackAction(action, tags);
	}
	
	/**
	 * Adds time and the encoded action to tags, writing into the caller's map when one is given,
	 * and sends it as an Action event.
	 */
	public static void trackAction(String action, Map<String, String> tags) {
        if (tags == null)
        	tags = new ArrayMap<String, String>();
        tags.put("time", String.valueOf(System.currentTimeMillis()));
        tags.put("action", Utility.encode(action));
        String appArg = AppConfig.getArgumentsWithoutRegion();
        appArg += "&region=" + AppConfig.getRegion();
        StatSender.getInstance().send(1, AppContext.getInstance().getAppSessionId(), EventType.Action, null, tags, appArg);
	}
	
	public static void trackSource(String source, String params, Map<String, String> tags) {
        if (tags == null)
        	tags = new ArrayMap<String, String>();
        tags.put("time", String.valueOf(System.currentTimeMillis()));
        tags.put("source", Utility.checkNullString(source));
        // A non-empty params string goes in front of the app arguments, e.g. "a=1" gives "a=1&" +
        // arguments + "&region=" + region.
        String appArg = Utility.stringIsEmpty(params) ? AppConfig.getArgumentsWithoutRegion() : params + "&" + AppConfig.getArgumentsWithoutRegion();
        appArg += "&region=" + AppConfig.getRegion();
        StatSender.getInstance().send(1, AppContext.getInstance().getAppSessionId(), EventType.Action, null, tags, appArg);
	}
}
