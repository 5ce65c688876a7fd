/*
 * Records playback progress for items and episodes inside a playlist in the VodPlayListHistory
 * table of webvideo.db, one row per (Id, ItemId, EpisodeId). insertHistory updates or inserts that
 * row, announces a playlist's first history through DimenUtil.notifyDataChanged and hands the
 * record to UserDataSync. deleteHistory and clearHistory remove rows, then send the matching sync
 * call and notification. Readers open the database, query, close it and build objects from row
 * maps. toJSONObject and the JSON parsers carry records as JSON with the playlist id under
 * TopicId.
 */
package com.jalronor.android.model;

import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.sync.UserDataSync;
import com.jalronor.android.localdb.LocalDatabase;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VodPlayListHistory extends VideoBaseHistory {

	/**
	 * Playlist id; insertHistory, getHistory and deleteHistory treat values of zero or less as no
	 * playlist.
	 */
	public int id;

	public int itemId;

	public int episodeId;

	/**
	 * Epoch milliseconds of the last write; readers order by it to find the latest entry.
	 */
	public long playTime;

	public int position;

	public int duration;

	public VodPlayListHistory() {
	}

	/**
	 * Private reader for query rows; a null map leaves every field zero.
	 */
	private VodPlayListHistory(Map<String, Object> map) {
		if (map == null)
			return;
		this.id = Utility.parseInt(map.get("Id"));
		this.itemId = Utility.parseInt(map.get("ItemId"));
		this.episodeId = Utility.parseInt(map.get("EpisodeId"));
		this.playTime = Utility.parseLong(map.get("PlayTime"));
		this.position = Utility.parseInt(map.get("Position"));
		this.duration = Utility.parseInt(map.get("Duration"));
	}

	/**
	 * Reads only the ids, with the playlist id under TopicId, and stamps playTime with the current
	 * time. Position and duration stay zero, and a read error keeps whatever was set before it.
	 */
	public VodPlayListHistory(JSONObject json) {
		if (json == null)
			return;
		try {
			if (json.has("TopicId"))
				id = Utility.parseInt(json.get("TopicId"));
			if (json.has("ItemId"))
				itemId = Utility.parseInt(json.get("ItemId"));
			if (json.has("EpisodeId"))
				episodeId = Utility.parseInt(json.get("EpisodeId"));
			playTime = System.currentTimeMillis();
		} catch (Exception e) {

		}
	}

	private VodPlayListHistory(int id, int itemId, int episodeId, int position, int duration, long playTime) {
		this.id = id;
		this.itemId = itemId;
		this.episodeId = episodeId;
		this.position = position;
		this.duration = duration;
		this.playTime = playTime;
	}

	public static void insertHistory(int id, int itemId, int episodeId, int position, int duration) {
		insertHistory(id, itemId, episodeId, position, duration, true);
	}

	public static void insertHistory(int id, int itemId, int episodeId, int position, int duration, boolean needSync) {
		// Non-positive ids are dropped before the database is opened, so nothing is stored or
		// synced.
		if (id <= 0)
			return;
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db == null)
			return;
		// Checks for any row of this playlist before writing; none means this call adds the
		// playlist's first history, so a change notice is sent.
		ArrayList<HashMap<String, Object>> topicGetList = db
				.query(String.format("select * from VodPlayListHistory where Id=%d", id));
		if (topicGetList == null || topicGetList.size() == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "vodplaylist_history");
			bundle.putString("operation", "insert");
			// The notice needs the playlist's title, description and thumbnail; if the playlist is
			// not found no notice is sent, but the history is still written.
			WebVideoPlayList wvpl = WebVideoPlayList.getVodPlayListById(id);
			if (wvpl != null) {
				bundle.putString("id", String.valueOf(id));
				bundle.putString("title", wvpl.getTitle());
				bundle.putString("label", wvpl.getDesc());
				bundle.putString("icon", wvpl.getThumbnail());
				// The uri embeds the playlist id as its value parameter.
				bundle.putString("uri", String.format("moli://moli.tv?type=%d&value=%d",
						0, id));
				DimenUtil.notifyDataChanged(bundle);
			}
		}
		// Only Duration is fetched, since it is the one stored value the update may keep.
		ArrayList<HashMap<String, Object>> topicItemGetList = db.query(String.format(
				"select Duration from VodPlayListHistory where Id=%d and ItemId=%d and EpisodeId=%d", id, itemId,
				episodeId));
		long playTime = System.currentTimeMillis();
		if (topicItemGetList != null && topicItemGetList.size() != 0) { // 已经存在
			HashMap<String, Object> map = topicItemGetList.get(0);
			int preDuration = 0;
			if (map != null && map.size() > 0)
				preDuration = Utility.parseInt(map.get("Duration"));
			// 当不再取到真实的时间时,保留原时间
			if (duration == 0 && preDuration > 0)
				duration = preDuration;
			// Example: with a stored Duration of 5400, a call with duration 0 and position 300
			// writes Position 300, keeps Duration 5400 and sets PlayTime to now.
			db.execSql(String
					.format("update VodPlayListHistory set PlayTime=%1$d,Position=%2$d,Duration=%3$d where Id=%4$d and ItemId=%5$d and EpisodeId=%6$d",
							playTime, position, duration, id, itemId, episodeId));
		} else
			db.execSql(String
					.format("insert into VodPlayListHistory(Id,ItemId,EpisodeId,PlayTime,Position,Duration) values(%1$d,%2$d,%3$d,%4$d,%5$d,%6$d)",
							id, itemId, episodeId, playTime, position, duration));
		// The sync record is built after close, with the same playTime and the duration that was
		// actually stored.
		db.close();
		if (needSync)
			UserDataSync.addPlayHistory(new VodPlayListHistory(id, itemId, episodeId, position, duration, playTime),
					VideoDataType.VodPlayList);
	}

	/**
	 * Returns the exact (id, itemId, episodeId) row, or null when id is not positive, the database
	 * cannot open or no row matches.
	 */
	public static VodPlayListHistory getHistory(int id, int itemId, int episodeId) {
		VodPlayListHistory history = null;
		if (id > 0) {
			LocalDatabase db = LocalDatabase.open("webvideo.db");
			if (db != null) {
				ArrayList<HashMap<String, Object>> topicGetList = db
						.query(String
								.format("select * from VodPlayListHistory where Id=%d and ItemId=%d and EpisodeId=%d",
										id, itemId, episodeId));
				db.close();
				if (topicGetList != null && topicGetList.size() != 0)
					history = new VodPlayListHistory(topicGetList.get(0));
			}
		}
		return history;
	}

	/**
	 * The most recently played row of the playlist, across all its items and episodes.
	 */
	public static VodPlayListHistory getHistory(int id) {
		VodPlayListHistory history = null;
		if (id > 0) {
			LocalDatabase db = LocalDatabase.open("webvideo.db");
			if (db != null) {
				ArrayList<HashMap<String, Object>> topicGetList = db.query(String.format(
						"select * from VodPlayListHistory where Id=%d order by PlayTime desc LIMIT 1", id));
				db.close();
				if (topicGetList != null && topicGetList.size() != 0)
					history = new VodPlayListHistory(topicGetList.get(0));
			}
		}
		return history;
	}

	/**
	 * All rows of one playlist, newest first; null instead of an empty list when none exist, and
	 * id is not range-checked here.
	 */
	public static ArrayList<VodPlayListHistory> getHistoryList(int id) {
		ArrayList<VodPlayListHistory> historyList = null;
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db != null) {
			ArrayList<HashMap<String, Object>> topicGetList = db
					.query(String.format("select * from VodPlayListHistory where Id=%d order by PlayTime desc", id));
			db.close();
			if (topicGetList != null && topicGetList.size() != 0) {
				historyList = new ArrayList<VodPlayListHistory>();
				for (HashMap<String, Object> map : topicGetList)
					historyList.add(new VodPlayListHistory(map));
			}
		}
		return historyList;
	}

	public static ArrayList<VideoBaseHistory> getLatestHistoryList() {
		ArrayList<VideoBaseHistory> historyList = null;
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db != null) {
			// For each playlist, the join keeps the rows whose PlayTime equals that playlist's
			// maximum; two rows sharing that time both come back.
			ArrayList<HashMap<String, Object>> topicGetList = db
					.query("select a.* from VodPlayListHistory as a inner join (select Id,max(PlayTime) PlayTime from VodPlayListHistory group by Id) as b on a.Id = b.Id and a.PlayTime = b.PlayTime");
			db.close();
			if (topicGetList != null && topicGetList.size() != 0) {
				historyList = new ArrayList<VideoBaseHistory>();
				for (HashMap<String, Object> map : topicGetList)
					historyList.add(new VodPlayListHistory(map));
			}
		}
		return historyList;
	}

	public static ArrayList<WebVideoPlayList> getAllVodPlayListHistories() {
		ArrayList<WebVideoPlayList> historyList = null;
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db != null) {
			ArrayList<HashMap<String, Object>> topicGetList = db
					.query("select a.* from VodPlayList as a inner join (select Id,max(PlayTime) PlayTime from VodPlayListHistory group by Id) as b on a.Id = b.Id");
			db.close();
			if (topicGetList != null && topicGetList.size() != 0) {
				historyList = new ArrayList<WebVideoPlayList>();
				for (HashMap<String, Object> map : topicGetList) {
					WebVideoPlayList wpl = WebVideoPlayList.parseFromDatabase(map);
					historyList.add(wpl);
				}
			}
		}
		return historyList;
	}

	/**
	 * Same mapping as the private Map constructor, but returns null for a null or empty map.
	 */
	public static VodPlayListHistory parseFromDatabase(HashMap<String, Object> map) {
		if (map != null && map.size() != 0) {
			VodPlayListHistory playListHistory = new VodPlayListHistory();
			playListHistory.id = Utility.parseInt(map.get("Id"));
			playListHistory.itemId = Utility.parseInt(map.get("ItemId"));
			playListHistory.episodeId = Utility.parseInt(map.get("EpisodeId"));
			playListHistory.playTime = Utility.parseLong(map.get("PlayTime"));
			playListHistory.position = Utility.parseInt(map.get("Position"));
			playListHistory.duration = Utility.parseInt(map.get("Duration"));
			return playListHistory;
		}
		return null;
	}

	public static void deleteHistory(int id) {
		if (id <= 0)
			return;
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db == null)
			return;
		db.execSql(String.format("delete from VodPlayListHistory where Id=%d", id));
		db.close();
		// The sync removal and the delete notice follow the local delete even if no row matched.
		UserDataSync.removePlayHistory(id, VideoDataType.VodPlayList);
		Bundle bundle = new Bundle();
		bundle.putString("type", "vodplaylist_history");
		bundle.putString("operation", "delete");
		bundle.putString("id", String.valueOf(id));
		DimenUtil.notifyDataChanged(bundle);
	}

	public static void clearHistory() {
		LocalDatabase db = LocalDatabase.open("webvideo.db");
		if (db == null)
			return;
		// Deletes every playlist's history, then clears the matching sync data and sends a clear
		// notice without an id.
		db.execSql("delete from VodPlayListHistory");
		db.close();
		UserDataSync.clearPlayHistory(VideoDataType.VodPlayList);
		Bundle bundle = new Bundle();
		bundle.putString("type", "vodplaylist_history");
		bundle.putString("operation", "clear");
		DimenUtil.notifyDataChanged(bundle);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("TopicId", this.id);
			object.put("ItemId", this.itemId);
			object.put("EpisodeId", this.episodeId);
			object.put("Position", this.position);
			object.put("Duration", this.duration);
			object.put("PlayTime", this.playTime);
		} catch (Throwable e) {
			object = null;
		}
		return object;
	}

	/**
	 * Unlike the JSON constructor, every key is required: json.get throws on a missing key and the
	 * whole result becomes null. PlayTime comes from the data rather than the clock.
	 */
	public static VodPlayListHistory parseFromJSONObject(JSONObject json) {
		if (json != null) {
			VodPlayListHistory playListHistory = new VodPlayListHistory();
			try {
				playListHistory.id = Utility.parseInt(json.get("TopicId"));
				playListHistory.itemId = Utility.parseInt(json.get("ItemId"));
				playListHistory.episodeId = Utility.parseInt(json.get("EpisodeId"));
				playListHistory.playTime = Utility.parseLong(json.get("PlayTime"));
				playListHistory.position = Utility.parseInt(json.get("Position"));
				playListHistory.duration = Utility.parseInt(json.get("Duration"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return playListHistory;
		}
		return null;
	}
}
