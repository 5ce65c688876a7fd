package com.jalronor.android.model;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.localdb.LocalDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A catalogue video as listed by the server (id, name, poster, label) and as stored in the
 * WebVideo table of webvideo.db for the favourites and the play history. Its detail page is
 * kept in videoInfo once loaded.
 */
public class WebVideo {
	public int id;
	public String name;
	public String icon;
	public String label;
	public int videoDefinition;
	public int episodeCount;
	public Date updateTime;
	public boolean isFavorited;
	private WebVideoInfo videoInfo;

	public WebVideo() {
	}

	/**
	 * Reads a list entry: id (or vid), title, imageUrl (or thumbnail), label, vd, episodeCount and
	 * updateTime (seconds).
	 */
	public WebVideo(JSONObject obj) {
		id = JsonUtil.getJsonInt(obj, "id", JsonUtil.getJsonInt(obj, "vid", 0));
		name = JsonUtil.getJsonString(obj, "title");
		icon = obj.has("imageUrl") ? JsonUtil.getJsonString(obj, "imageUrl") : JsonUtil.getJsonString(obj, "thumbnail");
		label = JsonUtil.getJsonString(obj, "label");
		videoDefinition = JsonUtil.getJsonInt(obj, "vd", 0);
		episodeCount = JsonUtil.getJsonInt(obj, "episodeCount", 0);
		long time = Utility.parseLong(JsonUtil.getObject(obj, "updateTime"));
		if (time > 0)
			updateTime = new Date(time * 1000);
	}

	public WebVideoInfo getVideoInfo() {
		return videoInfo;
	}

	public void setVideoInfo(WebVideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	/**
	 * The list entry as the local record lists read it (MListItemData of a video).
	 */
	JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("title", name);
			obj.put("imageUrl", icon);
			obj.put("label", label);
			obj.put("vd", videoDefinition);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * Entries that are not objects or have no id are skipped.
	 */
	public static ArrayList<WebVideo> parseArray(JSONArray array, int start) {
		ArrayList<WebVideo> videos = new ArrayList<WebVideo>();
		for (int i = start; array != null && i < array.length(); i++) {
			JSONObject obj = JsonUtil.getJsonObject(array, i);
			if (obj == null)
				continue;
			WebVideo video = new WebVideo(obj);
			if (video.id != 0)
				videos.add(video);
		}
		return videos;
	}

	public static WebVideo parseFromDatabase(HashMap<String, Object> row) {
		if (row == null || row.size() == 0)
			return null;
		WebVideo video = new WebVideo();
		video.id = Utility.parseInt(row.get("Id"));
		video.name = (String) row.get("Name");
		video.icon = (String) row.get("Icon");
		video.label = (String) row.get("Label");
		video.videoDefinition = Utility.parseInt(row.get("VideoDefinition"));
		video.episodeCount = Utility.parseInt(row.get("EpisodeCount"));
		long time = Utility.parseLong(row.get("UpdateTime"));
		if (time > 0)
			video.updateTime = new Date(time);
		return video;
	}

	/**
	 * Local path under which the image of the url is cached; null for no url.
	 */
	public static String getIconPath(String url) {
		if (Utility.stringIsEmpty(url))
			return null;
		return CacheManager.getCacheFile(url, CacheManager.CacheType.Image);
	}

	private static ArrayList<HashMap<String, Object>> query(String sql, String[] params) {
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db == null)
			return null;
		ArrayList<HashMap<String, Object>> rows = db.query(sql, params);
		db.close();
		return rows;
	}

	private static boolean execute(String sql, Object[] params) {
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db == null)
			return false;
		boolean result = db.executeNonQuery(sql, params);
		db.close();
		return result;
	}

	private static ArrayList<WebVideo> queryVideos(String sql, String[] params) {
		ArrayList<WebVideo> videos = new ArrayList<WebVideo>();
		ArrayList<HashMap<String, Object>> rows = query(sql, params);
		if (rows != null) {
			for (HashMap<String, Object> row : rows) {
				WebVideo video = parseFromDatabase(row);
				if (video != null)
					videos.add(video);
			}
		}
		return videos;
	}

	private static ArrayList<Integer> queryIds(String sql) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<HashMap<String, Object>> rows = query(sql, null);
		if (rows != null) {
			for (HashMap<String, Object> row : rows)
				ids.add(Utility.parseInt(row.get("Id")));
		}
		return ids;
	}

	public static WebVideo getWebVideoById(int id) {
		ArrayList<WebVideo> videos = queryVideos("select * from WebVideo where Id=?", new String[] { String.valueOf(id) });
		return videos.size() > 0 ? videos.get(0) : null;
	}

	/**
	 * Stores the video, replacing the row of the same id.
	 */
	public static boolean insert(WebVideo video) {
		if (video == null || video.id == 0)
			return false;
		long time = video.updateTime == null ? System.currentTimeMillis() : video.updateTime.getTime();
		return execute("insert or replace into WebVideo(Id,Name,Icon,Label,VideoDefinition,EpisodeCount,UpdateTime) values(?,?,?,?,?,?,?)",
				new Object[] { video.id, video.name, video.icon, video.label, video.videoDefinition, video.episodeCount, time });
	}

	public static boolean update(WebVideo video) {
		if (video == null)
			return false;
		long time = video.updateTime == null ? System.currentTimeMillis() : video.updateTime.getTime();
		return execute("update WebVideo set Name=?,Icon=?,Label=?,VideoDefinition=?,UpdateTime=? where Id=?",
				new Object[] { video.name, video.icon, video.label, video.videoDefinition, time, video.id });
	}

	public static boolean updateNameandIcon(int id, String name, String icon) {
		return execute("update WebVideo set Name=?,Icon=? where Id=?", new Object[] { name, icon, id });
	}

	/**
	 * Deletes the stored video once neither a favourite nor a play history row refers to it.
	 */
	public static void checkWebVideo(int id) {
		execute("delete from WebVideo where Id=? and not exists (select 1 from MyFavorite where Id=?)"
				+ " and not exists (select 1 from WebPlayHistory where Id=?)", new Object[] { id, id, id });
	}

	public static ArrayList<Integer> getAllWebVideoIds() {
		return queryIds("select Id from WebVideo");
	}

	/**
	 * Ids of the videos in the play history, last played first.
	 */
	public static ArrayList<Integer> getRecentlyWebVideoIds() {
		return queryIds("select Id from WebPlayHistory group by Id order by max(PlayTime) desc");
	}

	/**
	 * Ids of the favourite videos, last added first.
	 */
	public static ArrayList<Integer> getMyFavoriteWebVideoIds() {
		return queryIds("select Id from MyFavorite order by FavoriteTime desc");
	}

	/**
	 * The videos of the play history, last played first.
	 */
	public static ArrayList<WebVideo> getRecentWebVideo() {
		return queryVideos("select a.* from WebVideo as a inner join (select Id,max(PlayTime) PlayTime from WebPlayHistory group by Id) as b"
				+ " on a.Id=b.Id order by b.PlayTime desc", null);
	}

	private static ArrayList<WebVideo> getLocalRecord(int categoryId) {
		if (categoryId == -98)
			return queryVideos("select a.* from WebVideo as a inner join MyFavorite as b on a.Id=b.Id order by b.FavoriteTime desc", null);
		if (categoryId == -99)
			return getRecentWebVideo();
		return new ArrayList<WebVideo>();
	}

	/**
	 * The newest video of the favourites (-98) or the play history (-99), its episodeCount being the
	 * number of videos there; null when there is none.
	 */
	public static WebVideo getLocalRecordWebVideoInfo(int categoryId) {
		ArrayList<WebVideo> videos = getLocalRecord(categoryId);
		if (videos.size() == 0)
			return null;
		WebVideo video = videos.get(0);
		video.episodeCount = videos.size();
		return video;
	}

	/**
	 * The favourites (-98) or the play history (-99) as a list answer {videos:[…]}.
	 */
	public static String getLocalRecordWebVideoData(int categoryId) {
		JSONArray array = new JSONArray();
		for (WebVideo video : getLocalRecord(categoryId))
			array.put(video.toJSONObject());
		JSONObject obj = new JSONObject();
		try {
			obj.put("videos", array);
		} catch (Exception e) {
		}
		return obj.toString();
	}
}
