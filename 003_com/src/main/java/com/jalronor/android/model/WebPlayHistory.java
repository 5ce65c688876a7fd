/*
 * Stores and reads per-video, per-episode playback progress in the local "webvideo.db" table
 * WebPlayHistory, and converts rows and JSON to and from instances. insertHistory either inserts a
 * row or updates the one matching video, season and episode, then optionally pushes the entry
 * through UserDataSync and broadcasts a "video_history" Bundle through DimenUtil.notify. Each
 * static query opens the database, runs one statement, closes it and maps rows through
 * parseFromDatabase. Clearing and deleting by video id also update UserDataSync and send a
 * notification. toJSONObject and parseFromJSONObject share the same key names.
 */
package com.jalronor.android.model;

import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.localdb.LocalDatabase;
import com.jalronor.android.sync.UserDataSync;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WebPlayHistory extends VideoBaseHistory {
	public int videoId;
	public String url;
	public int position;
	public int duration;
	public long playTime;
	public int season;
	public int episode;
	public int episodeId;
	public String episodeTitle;
	public String episodeDesc;
	public String paidContent;
	/**
	 * Allowed gap between position and duration, in the same units as those two fields, for a play
	 * to count as finished.
	 */
	public static final int kPlayEndTolerate = 5000;

	/**
	 * A zero duration is never complete; otherwise the absolute gap is used, so with duration
	 * 60000, position 57000 (gap 3000) and position 63000 (gap 3000) both count as complete.
	 */
	public boolean isComplete() {
		return duration != 0 && Math.abs(duration - position) < kPlayEndTolerate;
	}
	
	
	public WebPlayHistory() {
		super();
	}
	
	/**
	 * Only the keys present are read, and playTime is stamped with the current time rather than
	 * taken from the JSON; an exception skips the remaining assignments, leaving them at their
	 * defaults.
	 */
	public WebPlayHistory(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				if (jsonObject.has("VideoId"))
					this.videoId = Utility.parseInt(jsonObject.get("VideoId"));
				if (jsonObject.has("Season"))
					this.season = Utility.parseInt(jsonObject.get("Season"));
				if (jsonObject.has("Episode"))
					this.episode = Utility.parseInt(jsonObject.get("Episode"));
				if (jsonObject.has("EpisodeId"))
					this.episodeId = Utility.parseInt(jsonObject.get("EpisodeId"));
				if (jsonObject.has("EpisodeTitle")) {
					this.episodeTitle = jsonObject.getString("EpisodeTitle");
				}
				this.playTime = System.currentTimeMillis();
			} catch (Exception e) {
				
			}
			
		}
	}
	
	/**
	 * Used only to build the object handed to UserDataSync, so paidContent is left unset.
	 */
	private WebPlayHistory(int videoId, String url, int position, int duration, int season, int episode, int episodeId, String episodeTitle, String episodeDesc, long playTime) {
		this.videoId = videoId;
		this.url = url;
		this.position = position;
		this.duration = duration;
		this.season = season;
		this.episode = episode;
		this.episodeId = episodeId;
		this.episodeTitle = episodeTitle;
		this.episodeDesc = episodeDesc;
		this.playTime = playTime;
	}

	public static void insertHistory(int videoId, String url, int position, int duration, int season, int episode, int episodeId, String episodeTitle, String episodeDesc,
			String paidContent) {
		insertHistory(videoId, url, position, duration, season, episode, episodeId, episodeTitle, episodeDesc, paidContent, true);
	}
	
	public static void insertHistory(int videoId, String url, int position, int duration, int season, int episode, int episodeId, String episodeTitle, String episodeDesc,
			String paidContent, boolean bFavoriteSync) {
		// Skips only when all three are empty; videoId 0 with season 1 still gets written.
		if (videoId <= 0 && season == 0 && episode == 0) return;
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database != null) {
			// single quotes are doubled for the SQL string literals
			String sqlUrl = Utility.stringIsEmpty(url) ? "" : url.replace("'", "''");
			String sqlEpisodeTitle = Utility.stringIsEmpty(episodeTitle) ? "" : episodeTitle.replace("'", "''");
			String sqlEpisodeDesc = Utility.stringIsEmpty(episodeDesc) ? "" : episodeDesc.replace("'", "''");
			String sqlPaidContent = Utility.stringIsEmpty(paidContent) ? "" : paidContent.replace("'", "''");
			// A row matches on video and season plus either the episode number or the episode id,
			// so a stored row can be found even when one of the two changed.
			ArrayList<HashMap<String, Object>> result = database.query(String.format("select Episode,Duration from WebPlayHistory where Id=%d and Season=%d and (Episode=%d or Eid=%d)",
					videoId, season, episode, episodeId));
			long playTime = System.currentTimeMillis();
			if (result == null || result.size() == 0) {
				database.execute(String.format("insert into WebPlayHistory(Id,Url,Position,Duration,PlayTime,Season,Episode,Eid,EpisodeTitle,EpisodeDesc,PaidContent)" +
						" values(%1$d,'%2$s',%3$d,%4$d,%5$d,%6$d,%7$d,%8$d,'%9$s','%10$s','%11$s')",
						videoId, sqlUrl, position, duration, playTime, season, episode, episodeId, sqlEpisodeTitle, sqlEpisodeDesc, sqlPaidContent));
			} else {
				// Keeps a known duration when the caller passes 0, e.g. stored 2400000 and new 0
				// writes 2400000 back.
				int dbDuration = parseDurationFromDB(result.get(0));
				if (duration == 0 && dbDuration > 0)
					duration = dbDuration;
				// The update rewrites Url, Position, Duration, PlayTime, Eid, Episode and
				// PaidContent but leaves EpisodeTitle and EpisodeDesc as first inserted.
				database.execute(String.format("update WebPlayHistory set Url='%1$s',Position=%2$d,Duration=%3$d,PlayTime=%4$d,Eid=%5$d,Episode=%8$d,PaidContent='%9$s'" +
						" where Id=%6$d and Season=%7$d and (Episode=%8$d or Eid=%5$d)", sqlUrl, position, duration, playTime, episodeId, videoId, season, episode, sqlPaidContent));
			}
			// The database is closed before syncing and notifying, so neither step holds the
			// connection.
			database.close();
			if (bFavoriteSync) {
				UserDataSync.addPlayHistory(new WebPlayHistory(videoId, url, position, duration, season, episode, episodeId, episodeTitle, episodeDesc, playTime), 
						VideoDataType.WebVideo);
				// The broadcast is sent only when a new row was inserted, and only if the video
				// itself is found by id.
				if (result == null || result.size() == 0) {
					Bundle data = new Bundle();
					WebVideo webVideo = WebVideo.getWebVideoById(videoId);
					if (webVideo != null) {
						data.putString("type", "video_history");
						data.putString("operation", "insert");
						data.putString("id", String.valueOf(videoId));
						data.putString("title", webVideo.name);
						data.putString("label",webVideo.label);
						data.putString("icon",webVideo.icon);
						String uri = String.format("moli://moli.tv?type=%d&value=%d", 1, videoId);
						data.putString("uri", uri);
						DimenUtil.notify(data);
					}
				}
			}
		}
	}
	
	public static WebPlayHistory getHistory(int videoId) {
		return getHistory(videoId, true);
	}
	
	/**
	 * With isSeries true only rows with positive Season, Eid and Episode qualify; otherwise the
	 * most recently played row of any kind is returned.
	 */
	public static WebPlayHistory getHistory(int videoId, boolean isSeries) {
		if (videoId <= 0)
			return null;
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null)
			return null;
		ArrayList<HashMap<String, Object>> result = database.query(
				isSeries ? 
				String.format("select * from WebPlayHistory where Id=%d and Season > 0 and Eid > 0 and Episode > 0 order by PlayTime desc LIMIT 1", videoId) :
					String.format("select * from WebPlayHistory where Id=%d order by PlayTime desc LIMIT 1", videoId));
		database.close();
		WebPlayHistory history = (result == null || result.size() == 0) ? null : parseFromDatabase(result.get(0));
		return history;
	}
	
	/**
	 * Rows come newest first and only the first occurrence of each season is kept, so seasons
	 * played as 3, 1, 3, 2 yield [3, 1, 2].
	 */
	public static ArrayList<Integer> getCollectionIds(int videoId) {
		if (videoId <= 0)
			return null;
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null)
			return null;
		ArrayList<HashMap<String, Object>> result = database.query(String.format("select Season from WebPlayHistory where Id=%d and Season > 0 and Eid > 0 and Episode > 0 order by PlayTime desc", videoId));
		database.close();
		if (result == null || result.size() == 0)
			return null;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (HashMap<String, Object> item : result) {
			// Empty rows are skipped here, while an empty list is never returned because no rows
			// gives null instead.
			if (item == null || item.size() == 0)
				continue;
			int season = Utility.parseInt(item.get("Season"));
			if (list.contains(season))
				continue;
			list.add(season);
		}
		return list;
	}
	
	public static WebPlayHistory getHistory(int videoId, int season, int episode) {
		if (videoId <= 0)
			return null;
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null)
			return null;
		// Unlike the other episode queries this one requires Eid > 0 but does not filter on
		// Episode > 0; the newest matching row wins.
		ArrayList<HashMap<String, Object>> result = database.query(String.format("select * from WebPlayHistory where Id=%d and Season=%d and episode=%d and Eid > 0 order by PlayTime desc", videoId, season, episode));
		database.close();
		WebPlayHistory history = (result == null || result.size() == 0) ? null : parseFromDatabase(result.get(0));
		return history;
	}
	
	/**
	 * Returns null rather than an empty list when nothing matches, and keeps the newest-first
	 * order of the query.
	 */
	public static ArrayList<WebPlayHistory> getHistoryList(int videoId, int season) {
		if (videoId <= 0)
			return null;
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null)
			return null;
		ArrayList<HashMap<String, Object>> result = database.query(String.format("select * from WebPlayHistory where Id=%d and Season=%d and Eid > 0 and Episode > 0 order by PlayTime desc", videoId, season));
		database.close();
		if (result == null || result.size() == 0) return null;
		ArrayList<WebPlayHistory> historyList = new ArrayList<WebPlayHistory>();
		for (HashMap<String, Object> item : result) {
			WebPlayHistory history = parseFromDatabase(item);
			if (history != null)
				historyList.add(history);
		}
		return historyList;
	}
	
	public static ArrayList<VideoBaseHistory> getLatestHistoryList() {
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null) return null;
		// The join keeps, per video Id, the row whose PlayTime equals that Id's maximum, so two
		// rows sharing the same latest PlayTime both come back.
		ArrayList<HashMap<String, Object>> result = database.query(String.format("select a.* from WebPlayHistory as a inner join " +
				"(select Id,max(PlayTime) PlayTime from WebPlayHistory group by Id) as b on a.Id = b.Id and a.PlayTime = b.PlayTime"));
		database.close();
		if (result == null || result.size() == 0) return null;
		ArrayList<VideoBaseHistory> historyList = new ArrayList<VideoBaseHistory>();
		for (HashMap<String, Object> item : result) {
			WebPlayHistory history = parseFromDatabase(item);
			if (history != null) {
				historyList.add(history);
			}
		}
		return historyList;
	}
	
	public static ArrayList<WebVideo> getAllPlayHistories() {
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null) return null;
		// Returns WebVideo rows for every Id that has any history; the join does not compare
		// PlayTime, and the query sets no order.
		ArrayList<HashMap<String, Object>> result = database.query("select a.* from WebVideo as a inner join " +
				"(select Id,max(PlayTime) PlayTime from WebPlayHistory group by Id) as b on a.Id = b.Id");
		database.close();
		if (result == null || result.size() == 0) return null;
		ArrayList<WebVideo> list = new ArrayList<WebVideo>();
		for (HashMap<String, Object> item : result) {
			list.add(WebVideo.parseFromDatabase(item));
		}
		return list;
	}
	
	/**
	 * Same filter as getHistoryList but returns only the newest row.
	 */
	public static WebPlayHistory getHistory(int videoId, int season) {
		if (videoId <= 0)
			return null;
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null)
			return null;
		ArrayList<HashMap<String, Object>> result = database.query(String.format("select * from WebPlayHistory where Id=%d and Season=%d and Eid > 0 and Episode > 0 order by PlayTime desc", videoId, season));
		database.close();
		WebPlayHistory history = (result == null || result.size() == 0) ? null : parseFromDatabase(result.get(0));
		return history;
	}
	
	/**
	 * Deletes every row, then clears the synced copy and broadcasts a "clear" operation with no
	 * id.
	 */
	public static void clearHistory() {
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null) {
			return;
		}
		database.execute("delete from WebPlayHistory");
		database.close();
		UserDataSync.clearPlayHistory(VideoDataType.WebVideo);
		Bundle data = new Bundle();
		data.putString("type", "video_history");
		data.putString("operation", "clear");
		DimenUtil.notify(data);
	}
	
	/**
	 * Removes all seasons and episodes of one video locally and from UserDataSync, then broadcasts
	 * a "delete" for that id.
	 */
	public static void deletePlayHistory(int videoId) {
		if (videoId <= 0)
			return;
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null) {
			return;
		}
		database.execute(String.format("delete from WebPlayHistory where Id=%d", videoId));
		database.close();
		UserDataSync.removePlayHistory(videoId, VideoDataType.WebVideo);
		Bundle data = new Bundle();
		data.putString("type", "video_history");
		data.putString("operation", "delete");
		data.putString("id", String.valueOf(videoId));
		DimenUtil.notify(data);
	}

	/**
	 * Only the local rows with this episode id are removed; no sync call or notification follows.
	 */
	public static void deletePlayHistoryByEid(int eid) {
		if (eid <= 0)
			return;
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null) {
			return;
		}
		database.execute(String.format("delete from WebPlayHistory where Eid=%d", eid));
		database.close();
	}

	/**
	 * Applies across all videos: season 2 with episode 10 removes every Season 2 row whose Episode
	 * is 11 or more, for any Id.
	 */
	public static void deletePlayHistoryByMaxNumber(int season, int episode) {
		LocalDatabase database = LocalDatabase.open("webvideo.db");
		if (database == null)
			return;
		database.execute(String.format("delete from WebPlayHistory where Season=%d and Episode>%d", season, episode));
		database.close();
	}
	
	/**
	 * Column names map one to one onto fields; text columns are cast directly, so they carry
	 * whatever the row holds.
	 */
	public static WebPlayHistory parseFromDatabase(HashMap<String, Object> item) {
		if (item == null || item.size() == 0) return null;
		WebPlayHistory history = new WebPlayHistory();
		history.videoId = Utility.parseInt(item.get("Id"));
		history.url = (String) item.get("Url");
		history.position = Utility.parseInt(item.get("Position"));
		history.duration = Utility.parseInt(item.get("Duration"));
		history.playTime = Utility.parseLong(item.get("PlayTime"));
		history.season = Utility.parseInt(item.get("Season"));
		history.episode = Utility.parseInt(item.get("Episode"));
		history.episodeId = Utility.parseInt(item.get("Eid"));
		history.episodeTitle = (String) item.get("EpisodeTitle");
		history.episodeDesc = (String) item.get("EpisodeDesc");
		history.paidContent = (String) item.get("PaidContent");
		return history;
	}
	
	/**
	 * Returns a fraction of duration: position 30000 of 120000 gives 0.25, and a non-positive
	 * duration gives 0.
	 */
	public float getPlayPercent() {
		float percent = 0;
		if (duration > 0) {
			// a negative position counts as fully played
			percent = position >= 0 ? 1.0f * position / duration : 1.0f;
			if (percent < 0)
				percent = 0;
		}
		return percent;
	}
	
	/**
	 * Reads only the Duration column, returning 0 for a null or empty row.
	 */
	public static int parseDurationFromDB(HashMap<String, Object> item) {
		if (item == null || item.size() == 0)
			return 0;
		return Utility.parseInt(item.get("Duration"));
	}

	/**
	 * Writes the same keys the JSON constructor and parseFromJSONObject read; url, episodeDesc and
	 * paidContent are not included.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("VideoId", videoId);
			jsonObject.put("Position", position);
			jsonObject.put("Duration", duration);
			jsonObject.put("PlayTime", playTime);
			jsonObject.put("Season", season);
			jsonObject.put("Episode", episode);
			jsonObject.put("EpisodeId", episodeId);
			jsonObject.put("EpisodeTitle", episodeTitle);
		} catch (Throwable e) {
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Every key is read with get, which throws when a key is missing, so any absent field makes
	 * the whole result null; the title has single quotes doubled as they are for SQL.
	 */
	public static WebPlayHistory parseFromJSONObject(JSONObject jsonObject) {
		if (jsonObject == null)
			return null;
		WebPlayHistory history = new WebPlayHistory();
		try {
			history.videoId = Utility.parseInt(jsonObject.get("VideoId"));
			history.position = Utility.parseInt(jsonObject.get("Position"));
			history.duration = Utility.parseInt(jsonObject.get("Duration"));
			history.playTime = Utility.parseLong(jsonObject.get("PlayTime"));
			history.season = Utility.parseInt(jsonObject.get("Season"));
			history.episode = Utility.parseInt(jsonObject.get("Episode"));
			history.episodeId = Utility.parseInt(jsonObject.get("EpisodeId"));
			String episodeTitle = jsonObject.getString("EpisodeTitle");
			history.episodeTitle = Utility.stringIsEmpty(episodeTitle) ? "" : episodeTitle.replace("'", "''");
		} catch (Exception e) {
			return null;
		}
		return history;
	}
}
