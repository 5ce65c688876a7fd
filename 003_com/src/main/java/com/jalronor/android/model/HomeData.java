/*
 * Parses a home-screen JSON payload into tabs of tiles, keeping only tabs and tiles that qualify.
 * The outer constructor passes the raw string through a data-plugin hook with id 10001, takes
 * "timestamp" as the version, and builds one HomeTabData per array entry, keeping a tab only if it
 * reports isValid. Each tab checks its platform condition, parses its tiles and tracks how far
 * they extend. It then drops tiles that another tile replaces or that repeat an earlier layout.
 * Two HomeData objects are equal when their version strings match.
 */
package com.jalronor.android.model;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.PlatformFilter;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData {
	
	public ArrayList<HomeTabData> tabs = null;
	public String ver = null;
	public boolean isValid = false;

	public HomeData() {}
	
	public HomeData(String data) {
		// The plugin handler may return null; every field then keeps its default and isValid stays
		// false.
		JSONObject json = DataPluginHelper.handleJSONObjectData(10001, JsonUtil.getJsonObject(data), null);
		if (json != null) {
			// An absent timestamp gives an empty ver rather than null, so two such objects still
			// compare equal.
			ver = JsonUtil.getJsonString(json, "timestamp", "");
			JSONArray array = JsonUtil.getJsonArray(json, "tabs");
			if (array != null && array.length() > 0) { 
				// tabs stays null when the array is missing or empty, so callers should test
				// isValid rather than tabs.
				tabs = new ArrayList<HomeTabData>();
				for (int n = 0; n < array.length(); n ++) {
					HomeTabData tabData = new HomeTabData(JsonUtil.getJsonObject(array, n));
					if (tabData.isValid)
						tabs.add(tabData);
				}
			}
			
			// Valid only if at least one tab survived; a payload whose tabs all fail the platform
			// check counts as invalid.
			this.isValid = (tabs != null && tabs.size() > 0);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// A null ver makes this object unequal to everything, itself included.
		if (o == null || !(o instanceof HomeData) || ver == null)
			return false;
		return ver.equals(((HomeData)o).ver);
	}
	
	/**
	 * Inner non-static class, so each instance needs an enclosing HomeData.
	 */
	public class HomeTabData {
		public ArrayList<TileData> tileList = null;
		public String name = null;
		public int type = 0;
		public int tag = 0;
		public int version;
		public boolean hasNew = false;
		public boolean isValid = false;
		/**
		 * Right and bottom extent of the tiles: the max of left+width and of top+height over every
		 * valid tile parsed, including tiles later dropped as duplicates. For example, tiles (left
		 * 0, width 100, top 0, height 50) and (left 100, width 80, top 0, height 60) give 180 by
		 * 60.
		 */
		public int mContentSumWidth = 0;
		public int mContentSumHeight = 0;
		public boolean isStart = false;
		public String dataUrl;

		/**
		 * Leaves isValid false and the layout sums at zero.
		 */
		public HomeTabData(ArrayList<TileData> tileList, String name) {
			this.tileList = tileList;
			this.name = name; 
		}
		
		public HomeTabData(JSONObject json) {
			if (json == null)
				return;
			
			JSONObject cd = JsonUtil.getJsonObject(json, "cd");
			// A tab without an android match under "cd" is rejected before any other field is
			// read.
			isValid = PlatformFilter.matchesPlatform(cd, "android");
			if (!isValid)
				return;
			
			version = JsonUtil.getJsonInt(json, "newVersion", 0);
			name = JsonUtil.getJsonString(json, "name");
			type = JsonUtil.getJsonInt(json, "type", 0);
			tag = JsonUtil.getJsonInt(json, "uiTag", 0);
			hasNew = Utility.parseBoolean(JsonUtil.getObject(json, "hasNew"));
			isStart = Utility.parseBoolean(JsonUtil.getObject(json, "isStart"));
			dataUrl = JsonUtil.getJsonString(json, "dataUrl");
			
			JSONArray jArray = JsonUtil.getJsonArray(json, "tiles");
			tileList = new ArrayList<TileData>();
			mContentSumHeight = 0;
			mContentSumWidth = 0;
			ArrayList<Integer> replaceList = new ArrayList<Integer>();
			if (jArray != null && jArray.length() > 0) {
			    for (int i = 0; i < jArray.length(); ++i) {
			    	JSONObject obj = JsonUtil.getJsonObject(jArray, i);
					TileData tile = new TileData(obj, type);
					if(tile.isValid){
						// Only positive replace values are collected; they are ids of tiles that
						// this tile supersedes.
						if (tile.replace > 0)
							replaceList.add(tile.replace);
						tileList.add(tile);
						mContentSumWidth = Math.max(mContentSumWidth, tile.left + tile.width);
						mContentSumHeight = Math.max(mContentSumHeight, tile.top + tile.height);
					}
			    }
			}
			
			if (tileList.size() > 0) { //过滤layout相同的tile
				ArrayList<String> layoutList = new ArrayList<String>();
				ArrayList<TileData> removeList = new ArrayList<TileData>();
				// Order matters. A tile whose id is in replaceList is dropped and its layout is
				// not recorded, so a later tile with that layout can still survive. Among repeated
				// layouts, the first in array order is kept.
				for (TileData tile : tileList) {
					if (replaceList.contains(tile.id)) {
						removeList.add(tile);
						continue;
					}
					
					if (layoutList.contains(tile.layout)) {
						removeList.add(tile);
						continue;
					}
					
					layoutList.add(tile.layout);
				}
				// Removal runs in a second pass because removing from tileList inside the for-each
				// loop above would throw ConcurrentModificationException.
				for (TileData tile : removeList) {
					tileList.remove(tile);
				}
			}
			
			// A tab left with no tiles is treated as invalid and skipped by the outer constructor.
			if (tileList.size() == 0)
				isValid = false;
		}
	}
	
}
