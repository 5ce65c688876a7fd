/*
 * Keeps one shared home-data object in memory, loads it once from the saved file in app data or
 * from the bundled asset, and refreshes it from the index-data URL. A caller that passes an
 * AsyncRequest is answered with the current data, either straight away when it was fetched under
 * 300 seconds ago or from the network callback, on success or failure. A null request means a
 * background refresh, which is throttled and, when the fetched data differ, announces the change
 * through the observer manager. The lock guards the lazy load and the replacement of the cached
 * data together with its file write.
 */
package com.jalronor.android.homedata;

import android.app.Activity;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.link.ActivityNavigator;
import com.jalronor.android.link.MoliUri;
import com.jalronor.android.model.HomeData;
import com.jalronor.android.net.ServerResponse;

final public class HomeDataCache {
	private HomeData homeData;
	private long lastRequestTime;
	private long lastUpdateTime;
	private Object lock;
	
	public static interface RequestListener {
		public Object handleAction(int operator, Object param1, Object param2);
	}
	
	public HomeDataCache() {
		lock = new Object();
		// Starting the clock at construction means the first background refresh waits a full
		// interval.
		lastRequestTime = System.currentTimeMillis();
		// Zero makes the 300-second freshness check fail, so the first caller request goes to the
		// network.
		lastUpdateTime = 0;
	}
	
	private static HomeDataCache instance = new HomeDataCache();
	
	public static HomeDataCache getInstance() {
		return instance;
	}

	/** The server response a screen was opened for (its REQUESTID), or null. */
	public static ServerResponse getResponse(int requestId) {
		return ServerResponse.take(requestId);
	}

	/** Follows a response's "redirect" link once its screen closes. */
	public static void handleRedirect(Activity activity, String url) {
		ActivityNavigator.navigate(activity, new MoliUri(url));
	}
	
	public void requestHomeData(final AsyncRequest request, final Object state, boolean forceRefresh) {
		// A caller request always proceeds; a background refresh only when the app context is
		// activated.
		if (request!=null || AppContext.getInstance().isActivated()) {
			// background refreshes are throttled by the configured interval
			if (request==null) {
				// Intervals are seconds, compared with elapsed milliseconds divided by 1000.
				// Example: with the default 1380 and a last request 1000 seconds ago, 1000 < 1380,
				// so the refresh is skipped.
				int interval = Utility.getContextSize()==0 ?
						AppConfig.getConfigInt("indexdata_interval_service", 10620) :
							AppConfig.getConfigInt("indexdata_interval", 1380);
				if ((System.currentTimeMillis() - lastRequestTime)/1000 < interval)
					return;
			}
			
			synchronized (lock) {
				// The saved copy is tried before the bundled asset, and each is kept only if it
				// parses as valid; if both fail, homeData stays null.
				if (homeData==null) {
					String homeDataPath = HomeDataCache.getCachePath();
					HomeData localHomeData = new HomeData(Utility.readFile(homeDataPath));
					if (localHomeData.isValid) {
						homeData = localHomeData;
					}
					
					if (homeData==null) {
						localHomeData = new HomeData(Utility.readAssets("home.json"));
						if (localHomeData.isValid) {
							homeData = localHomeData;
						}
					}
				}
			}

			// Only a caller without forceRefresh is served from memory, and only when data exist
			// and the last successful fetch was under 300 seconds ago.
			if (request!=null && !forceRefresh && homeData!=null && 
					(System.currentTimeMillis() -lastUpdateTime)/1000 < 300L) {
				request.RequestComplete(state, homeData);
			}
			else {
				lastRequestTime = System.currentTimeMillis();
				// The cached version, or null when nothing is cached, goes into the URL.
				ApiClient.requestString(AppConfig.getIndexDataUrl(homeData==null?null:homeData.ver), new AsyncRequest() {							
					@Override
					public void RequestComplete(Object state, Object param) {
						if (param!=null) {
							if (param instanceof String) {
								HomeData localHomeData = new HomeData((String)param);
								if (localHomeData.isValid) {
									lastUpdateTime = System.currentTimeMillis();
									// Equal data only move lastUpdateTime. Different data replace
									// the cache and are written to the file. They are broadcast
									// only for background refreshes, since a caller receives them
									// directly.
									if (!localHomeData.equals(homeData)) {
										synchronized (lock) {
											homeData = localHomeData;
											String cachePath = HomeDataCache.getCachePath();
											Utility.saveFile(cachePath, (String)param);
											if (request==null) {
												ObserverManager.getInstance().notify("notify_homedata_changed", null, homeData);
											}
										}
									}
								}
							}
						}
						
						if (request!=null)
							request.RequestComplete(state, homeData);
					}
					
					@Override
					public void RequestError(Object state, int error, String msg) {
						// On failure the caller still gets whatever is cached, which may be null.
						if (request!=null)
							request.RequestComplete(state, homeData);
					}
				}, state);
			}
		}
	}
	
	private static String getCachePath() {
		return Utility.combinePath(AppConfig.getAppDataPath(), "home.json");
	}
}
