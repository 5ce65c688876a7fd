/*
 * Loads the data behind each flip page on worker threads and hands every result to onDataLoaded,
 * falling back to the cached copy of the same URL when a request fails. Data type 1 fetches image
 * data and rewrites its nav list with filterNavs, which also refills partners. Data type 2 then
 * checks a nav URL against partners to choose the partner endpoint or the paged list endpoint,
 * keeping timeLabel between pages. Data type 4 fetches group data. For flip index 1 the list
 * response is parsed into items, which handleAction indexes on an item click.
 */
package com.jalronor.android.scene;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.WebResponseData;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CacheManager.CacheType;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.DomainStats;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FlipListScene extends BaseScene {
	protected FlipListScene() {
		super(null, null, 0);
	}

	/**
	 * Nav values of partner navigations found by the latest filterNavs call; loadImage case 2
	 * reads it, so partner routing only matches after a data type 1 response has been processed.
	 */
	private ArrayList<String> partners = new ArrayList<String>();

	/**
	 * Parsed from the "image_list" array of a flip index 1 list response (live or cached);
	 * handleAction uses message param1 as an index into it.
	 */
	private List<MListItemData> items;

	public final int getListId()
	{
		return listId;
	}

	private int listId;

	/**
	 * Paging cursor returned by the last time-label response; cleared when flip index 1 reloads so
	 * the list starts again without a time-label parameter.
	 */
	private String timeLabel;

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// After destroy items is null, so later click messages make handleAction return false.
		if (items != null) {
			items.clear();
			items = null;
		}
	}

	@Override
	public final int getSortMode(int flipIndex) {

		// Only flip index 2 uses the configured flip sort mode; every other index keeps the base
		// behaviour.
		if (flipIndex == 2) {
			return AppConfig.getFlipSortMode();
		}

		return super.getSortMode(flipIndex);
	}

	@Override
	public final boolean handleAction(int messageId, int param1, int param2) {
		// Message 16 is an item click with param1 as the position; an empty list or an index
		// outside 0..size-1 returns false without tracking anything.
		if (messageId == 16) {
			if (items == null || items.size() == 0 || param1 < 0
					|| param1 >= items.size())
				return false;
			final MListItemData data = items.get(param1);
			if (data != null) {
				DomainStats.trackWithType(
						"FlipClicked",
						String.format("", data.dataType, data.id));
			}
			// The result is whatever the item's own handler returns, given the scene type name and
			// this list id.
			return data.handleData(getActivity(), this.getSceneTypeName(), listId);
		}
		return super.handleAction(messageId, param1, param2);
	}

	@Override
	public final void loadImage(final long scene, final int viewObj,
			final int viewType, final int dataType, final int flipIndex,
			final int layoutId, final String url) {
		if (isDetached())
			return;

		// Each view id is recorded once, however often its image is requested.
		if (!this.requestedImageIds.contains(viewObj)) {
			this.requestedImageIds.add(viewObj);
		}

		switch (dataType) {
		case 1: {
			// While start data is outstanding or the scene is paused, only the latest request is
			// kept in pendingData, replacing any earlier one, and no thread starts.
			if (hasStartData || paused) {
				pendingData = new PendingData(scene, viewObj, viewType,
						dataType, flipIndex, layoutId, url);
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					final String dataUrl = AppConfig.getFlipImageUrl(getListId());
					ApiClient.requestStringCache(dataUrl,
							new AsyncRequest() {
								public void RequestComplete(Object sender,
										Object result) {
									String data = (String) result;
									// filterNavs also refreshes partners, which later type 2 loads
									// depend on.
									data = filterNavs(data);
									onDataLoaded(dataUrl, scene, viewObj,
											viewType, dataType, (data == null ? "" : data),
											false, false, 0);
								}

								public void RequestError(Object sender,
										int errCode, String errMsg) {
									String cacheData = CacheManager.loadCache(
											dataUrl, CacheType.WebVideoData,
											false);
									// Cached data goes through the same nav rewrite so the nav
									// list and partners match the live path.
									cacheData = filterNavs(cacheData);
									// An empty string stands in for null, and the error flag with
									// its code tells the consumer this came from cache.
									onDataLoaded(dataUrl, scene, viewObj,
											viewType, dataType, (cacheData == null ? "" : cacheData),
											false, true, errCode);
								}
							}, 0, true);
				}
			}).start();
			break;
		}
		case 2: {
			new Thread(new Runnable() {
				public void run() {
					if (isDetached())
						return;

					// In dev builds this nav is answered by dispatching action 27 instead of
					// loading a list.
					if (AppConfig.getBuildType() == BuildType.Dev && "nav=purchase_record".equals(url)) {
						handleAction(27, 0, 0);
						return;
					} else if (url != null && partners.contains(url.substring(url.lastIndexOf("=") + 1))) {

						// Example: url "nav=abc" is matched by "abc", the text after the last '=';
						// with no '=' the whole url is compared.
						final String dataUrl = AppConfig.getPartnerNavUrl(flipIndex, AppConfig.getPartnerSortMode(), "" + Utility.encodeURIComponent(url));
						ApiClient.requestStringCache(dataUrl,
								new AsyncRequest() {
									public void RequestComplete(Object sender,
											Object result) {
										String data = (String) result;
										onDataLoaded(dataUrl, scene, viewObj,
												viewType, dataType, (data == null ? "" : data),
												false, false, 0);
									}

									public void RequestError(Object sender,
											int errCode, String errMsg) {
										String cacheData = CacheManager.loadCache(
												dataUrl, CacheType.WebVideoData,
												false);
										onDataLoaded(dataUrl, scene, viewObj,
												viewType, dataType, (cacheData == null ? "" : cacheData),
												false, true, errCode);
									}
								}, 0, true);
						return;
					}

					if(flipIndex == 1)
						timeLabel = "";
					final String dataUrl = AppConfig.getFlipListUrl(flipIndex, AppConfig.getFlipSortMode(), "" + Utility.encodeURIComponent(url),
							layoutId, getListId());
					// A label kept from the previous page is appended to the request, while
					// dataUrl itself stays label-free so cache lookups and deletes use the base
					// URL.
					final String requestUrl = !Utility
							.stringIsEmpty(timeLabel) ? String.format("",
							dataUrl, "&time-label=", Utility.encodeURIComponent(timeLabel)) : dataUrl;
					if (url != null && url.endsWith("")) {
						ApiClient.requestTimeLabelData(requestUrl,
								new AsyncRequest() {

									@Override
									public void RequestComplete(Object sender,
											Object result) {
										boolean isOutofDate = false;
										String data = null;
										// This local shadows the field, so the field is written
										// through FlipListScene.this below.
										String timeLabel = null;

										if ((result != null)
												&& (result instanceof WebResponseData)) {
											data = (String) ((WebResponseData) result)._data;
											timeLabel = ((WebResponseData) result)._timeLabel;
											isOutofDate = ((WebResponseData) result)._outofDate;
										} else {
											data = (String) result;
										}
										FlipListScene.this.timeLabel = Utility
												.checkNullString(timeLabel);
										// An out-of-date response drops the cached entry for the
										// base URL, and the flag is passed on to onDataLoaded.
										if (isOutofDate) {
											CacheManager.deleteCache(dataUrl,
													CacheType.WebVideoData);
										}
										
										onDataLoaded(dataUrl, scene, viewObj,
												viewType, dataType, (data == null ? "" : data),
												isOutofDate, false, 0);
									}

									@Override
									public void RequestError(Object sender,
											int errCode, String errMsg) {
										String cacheData = CacheManager.loadCache(
												dataUrl, CacheType.WebVideoData,
												false);
										onDataLoaded(dataUrl, scene, viewObj,
												viewType, dataType, (cacheData == null ? "" : cacheData),
												false, true, errCode);
									}

								}, 0);
					} else {
						ApiClient.requestTimeLabelData(requestUrl,
								new AsyncRequest() {
									
									@Override
									public void RequestComplete(Object sender, Object result) {
										boolean isOutofDate = false;
										String data = null;
										String timeLabel = null;

										if ((result != null)
												&& (result instanceof WebResponseData)) {
											data = (String) ((WebResponseData) result)._data;
											timeLabel = ((WebResponseData) result)._timeLabel;
											isOutofDate = ((WebResponseData) result)._outofDate;
										} else {
											data = (String) result;
										}
										FlipListScene.this.timeLabel = Utility.checkNullString(timeLabel);
										if (isOutofDate) {
											CacheManager.deleteCache(dataUrl, CacheType.WebVideoData);
										}
										// On the first flip page the items are parsed for click
										// handling, and every item with a non-empty log_view is
										// sent in one sendAdLog batch.
										if(flipIndex == 1)
										{
											items = MListItemData.parseMListItemData(
													JsonUtil.getJsonArray(
															JsonUtil.getJsonObject(data), "image_list"), 3);
											if(items != null)
											{
												ArrayList<String> log_views = new ArrayList<String>();
												for(MListItemData item: items)
												{
													if(item.transferData != null && !Utility.stringIsEmpty(item.transferData.log_view))
														log_views.add(item.transferData.log_view);
												}
												LogUtil.sendAdLog(log_views);
											}
												
										}

										onDataLoaded(dataUrl, scene, viewObj,
												viewType, dataType, (data == null ? "" : data), isOutofDate, false, 0);
									}

									@Override
									public void RequestError(Object sender, int errCode, String errMsg) {
										String cacheData = CacheManager
												.loadCache(dataUrl,
														CacheType.WebVideoData,
														false);
										// Parsing the cached copy as well keeps clicks working
										// when the request fails.
										if(flipIndex == 1)
										{
											items = MListItemData.parseMListItemData(
													JsonUtil.getJsonArray(
															JsonUtil.getJsonObject(cacheData), "image_list"), 3);
											if(items != null)
											{
												ArrayList<String> log_views = new ArrayList<String>();
												for(MListItemData item: items)
												{
													if(item.transferData != null && !Utility.stringIsEmpty(item.transferData.log_view))
														log_views.add(item.transferData.log_view);
												}
												LogUtil.sendAdLog(log_views);
											}
												
										}
										onDataLoaded(dataUrl, scene, viewObj,
												viewType, dataType, (cacheData == null ? "" : cacheData),
												false, true, errCode);
									}
									
								}, 0);
					}
					
				}
			}).start();
			break;

		}
		case 4: {
			new Thread(new Runnable() {
				public void run() {
					// Group data is not passed through filterNavs, so partners is left untouched
					// here.
					final String dataUrl = AppConfig.getFlipGroupUrl(getListId());
					ApiClient.requestStringCache(dataUrl,
							new AsyncRequest() {
								public void RequestComplete(Object sender,
										Object result) {
									String data = (String) result;
									onDataLoaded(dataUrl, scene, viewObj,
											viewType, dataType, (data == null ? "" : data),
											false, false, 0);
								}

								public void RequestError(Object sender,
										int errCode, String errMsg) {
									String cacheData = CacheManager.loadCache(
											dataUrl, CacheType.WebVideoData,
											false);
									onDataLoaded(dataUrl, scene, viewObj,
											viewType, dataType, (cacheData == null ? "" : cacheData),
											false, true, errCode);
								}
							}, 0, true);
				}
			}).start();
			break;
		}
		default: {
			// Any other data type is loaded by the base scene.
			super.loadImage(scene, viewObj, viewType, dataType, flipIndex,
					layoutId, url);
		}
		}
	}
	
	// 把合作导航(pl_navs)并入navs，并记录合作导航的nav值
	private String filterNavs(String str) {
		// Cleared first, so partners reflects only this response, even when parsing later fails.
		partners.clear();
		int major = SceneManager.instance.getVersionCode();
		try {
			// Below this version code the string is returned unchanged.
			if(major >= 201507230)
			{
				JSONObject jSub = (JSONObject)Utility.parseJSONObject(str);
				
				String partner = JsonUtil.getJsonString(jSub, "partner");
				if(!Utility.stringIsEmpty(partner))
					AnalyticsHelper.onEvent(Utility.getContext(), partner + "_Info_View", "videolist");

				// The rebuild runs only when navs exists and either pl_navs exists or the app runs
				// on a limited channel; otherwise str is returned as given.
				if(jSub.has("navs") && (jSub.has("pl_navs") || AppConfig.isLimitedChannel())){
					JSONArray mNavs = jSub.getJSONArray("navs");
					JSONArray plNavs = jSub.has("pl_navs") ? jSub.getJSONArray("pl_navs") : null;
					if((plNavs != null && plNavs.length() > 0) || AppConfig.isLimitedChannel()){//有合作导航或特定渠道时重建导航列表
						ArrayList<JSONObject> list = new ArrayList<JSONObject>();
						for (int i = 0; i < mNavs.length(); i++) {
							list.add(mNavs.getJSONObject(i));
						}
						if (plNavs != null && plNavs.length() > 0) {
							for (int i = 0; i < plNavs.length(); i++) {
								JSONObject obj = plNavs.getJSONObject(i);
								String display = JsonUtil.getJsonString(obj, "display");
								String nav = JsonUtil.getJsonString(obj, "");
								String after = JsonUtil.getJsonString(obj, "after");//在after之后插入该导航
								if (!Utility.stringIsEmpty(display) && !Utility.stringIsEmpty(nav)) {
									partners.add(nav);
									if (!Utility.stringIsEmpty(after)) {
										// The partner is inserted right after the first nav whose
										// value equals after; if none matches it is not inserted,
										// though its nav stays in partners.
										for (int k = 0; k < list.size(); k++) {
											if(after.equals(JsonUtil.getJsonString(list.get(k), ""))) {
												// Partners are inserted one at a time into the
												// growing list, so a later partner can be anchored
												// on an earlier inserted one.
												list.add(k+1, obj);
												break;
											}
										}
									} else {
										// Without an anchor each partner goes to the front, so two
										// such entries A then B end up as B, A.
										list.add(0, obj);
									}
								}
							}
						}
						
						if(AppConfig.isLimitedChannel())//特定渠道去掉指定的导航
						{
							// Matches are collected first and removed afterwards so the index loop
							// is not disturbed while scanning.
							List<JSONObject> deleteNavList = new ArrayList<JSONObject>();
							for(int i = 0; i < list.size(); i++)
							{
								JSONObject obj = list.get(i);
								String name = JsonUtil.getJsonString(obj, "");
								if("".equals(name) || "".equals(name))
									deleteNavList.add(obj);
							}
							for(JSONObject obj : deleteNavList)
							{
								list.remove(obj);
							}
						}
						
						JSONArray rNavs = new JSONArray();
						for (int i = 0; i < list.size(); i++) {
							rNavs.put(list.get(i));
						}
						// The rebuilt array replaces navs and the object is serialized back into
						// the returned string.
						jSub.put("navs", rNavs);
					}
					str = jSub.toString();
				}
			}
		}catch(Exception e){}
		return str;
	}

}
