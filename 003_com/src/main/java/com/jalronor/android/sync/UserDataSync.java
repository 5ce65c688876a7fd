/*
 * Keeps a user's favourites, play history and light-exercise records in step between the local
 * "webvideo.db" database and a server. Single changes and whole lists are sent as JSON arrays,
 * posted on background tasks that lock on the class so those posts run one at a time. downloadAll
 * fetches everything at once and replaces the local tables with it. It then loads video and
 * playlist details for the ids it saw and notifies the two change observers. backupTables copies
 * the tables into tmp_ tables, and restoreTables moves them back and drops the copies, so a
 * restore needs a prior backup.
 */
package com.jalronor.android.sync;

import android.support.v4.util.ArrayMap;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.SettingsActions;
import com.jalronor.android.UserSession;
import com.jalronor.android.localdb.LocalDatabase;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.InvokeMethod;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.UserDataType;
import com.jalronor.android.model.VideoBaseHistory;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDataSync {

	/**
	 * Every post in this class sends its JSON text with this header map, and each call builds a
	 * new map.
	 */
	private static Map multipartHeaders(){
		Map headers= new ArrayMap();
		headers.put("Content-Type", "multipart/form-data");
		return headers;
    }

	/**
	 * Playlists are keyed "TopicId" and every other type "VideoId". The same key builds upload
	 * objects and reads the downloaded "fav" and "fav_pl" arrays, so changing it affects both
	 * directions.
	 */
	public static String getIdKey(VideoDataType type){
		return type == VideoDataType.VodPlayList? "TopicId": "VideoId";
	}

	/**
	 * Shared key for favourite timestamps, both in uploads and when downloadAll reads favourite
	 * entries.
	 */
	public static String getFavoriteTimeKey(){
		return "FavoriteTime";
	}

	/**
	 * Queues a post of a one-element array. For example, id 42 with time 5000 for a web video
	 * sends [{"VideoId":42,"FavoriteTime":5000}] to the Fav url; a playlist sends "TopicId" to
	 * Fav_pl. The method returns before the post, and any exception is caught inside the task, so
	 * the caller gets no result.
	 */
	public static void addFavorite(final int id, final long favoriteTime, final VideoDataType dataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				// The class lock makes this post wait for any other locked task in this class. For
				// example, an add and a remove of the same id reach the server in the order their
				// tasks took the lock.
				synchronized (UserDataSync.class) {
					try{
						// User id and token are read when the task runs, not when addFavorite was
						// called, so a sign-out in between changes which account is used.
						String url= AppConfig.getFavoriteUrl(dataType == VideoDataType.VodPlayList? UserDataType.Fav_pl : UserDataType.Fav,
								UserSession.getUserId(),UserSession.getUserToken());
						JSONArray data= new JSONArray();
						JSONObject obj= new JSONObject();
						obj.put(getIdKey(dataType), id);
						obj.put(getFavoriteTimeKey(), favoriteTime);
						data.put(obj);
						HttpRequest.syncPost(url,data.toString().getBytes(),multipartHeaders());
					}
					catch(Exception e){
					}
		    	}
			}
		});
	}

	/**
	 * Same shape as addFavorite but without a time field, posted to the Delfav or Delfav_pl url.
	 */
	public static void removeFavorite(final int id, final VideoDataType dataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					try{
						String url= AppConfig.getFavoriteUrl(dataType == VideoDataType.VodPlayList? UserDataType.Delfav_pl : UserDataType.Delfav,
								UserSession.getUserId(),UserSession.getUserToken());
						JSONArray data= new JSONArray();
						JSONObject obj= new JSONObject();
						obj.put(getIdKey(dataType), id);
						data.put(obj);
						HttpRequest.syncPost(url,data.toString().getBytes(),multipartHeaders());
					}
					catch(Exception e){
					}
		    	}
			}
		});
	}

	public static void clearFavorites(final VideoDataType dataType) {
		// WebVideo maps to Clearfav, VodPlayList to Clearfav_pl, and any other type to
		// Clearfav_all. The choice is made before the task is queued.
		final UserDataType userDataType= dataType == VideoDataType.WebVideo? UserDataType.Clearfav :
			(dataType == VideoDataType.VodPlayList? UserDataType.Clearfav_pl : UserDataType.Clearfav_all);
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					String url= AppConfig.getFavoriteUrl(userDataType,UserSession.getUserId(),UserSession.getUserToken());
					// The body is the empty JSON array; which favourites are cleared is carried
					// only by the UserDataType in the url.
					HttpRequest.syncPost(url, "[]".getBytes(), multipartHeaders());
		    	}
			}
		});
	}

	/**
	 * Sends every local favourite of one type in a single post to the same url addFavorite uses. A
	 * null or empty local list sends nothing at all.
	 */
	public static void uploadFavorites(final VideoDataType dataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					// The list is read inside the lock, so it reflects the database at run time,
					// not at call time.
					ArrayList<MyFavorite> listFavorites= MyFavorite.getAllFavorites(dataType);
					if(listFavorites == null || listFavorites.size() <= 0)
						return;
					try{
						JSONArray data= new JSONArray();
						for(MyFavorite favorite : listFavorites){
							JSONObject obj= new JSONObject();
							obj.put(getIdKey(dataType), favorite.getId());
							obj.put(getFavoriteTimeKey(), favorite.getFavoriteTime());
							data.put(obj);
						}

						String url= AppConfig.getFavoriteUrl(dataType == VideoDataType.VodPlayList? UserDataType.Fav_pl : UserDataType.Fav,
								UserSession.getUserId(),UserSession.getUserToken());
						HttpRequest.syncPost(url,data.toString().getBytes(),multipartHeaders());
					}
					catch(Exception e){
					}
		    	}
			}
		});
	}

	/**
	 * Serialization is left to the history object's toJSONObject. A null result skips the post
	 * entirely. Playlists go to Play_pl and other types to Play.
	 */
	public static void addPlayHistory(final VideoBaseHistory playHistory, final VideoDataType dataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					try{
						String url= AppConfig.getPlayHistoryUrl(dataType == VideoDataType.VodPlayList? UserDataType.Play_pl : UserDataType.Play,
								UserSession.getUserId(),UserSession.getUserToken());
						JSONArray data= new JSONArray();
						JSONObject obj= playHistory.toJSONObject();
						if(obj != null){
							data.put(obj);
							HttpRequest.syncPost(url,data.toString().getBytes(),multipartHeaders());
						}
					}
					catch(Exception e){
					}
		    	}
			}
		});
	}

	/**
	 * Posts [{key: id}] to Delplay or Delplay_pl, with the key from getIdKey.
	 */
	public static void removePlayHistory(final int id, final VideoDataType dataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					try{
						String url= AppConfig.getPlayHistoryUrl(dataType == VideoDataType.VodPlayList? UserDataType.Delplay_pl : UserDataType.Delplay,
								UserSession.getUserId(),UserSession.getUserToken());
						JSONArray data= new JSONArray();
						JSONObject obj= new JSONObject();
						obj.put(getIdKey(dataType), id);
						data.put(obj);
						HttpRequest.syncPost(url,data.toString().getBytes(),multipartHeaders());
					}
					catch(Exception e){
					}
		    	}
			}
		});
	}

	public static void clearPlayHistory(final VideoDataType dataType) {
		// WebVideo maps to Clearplay, VodPlayList to Clearplay_pl, and any other type to
		// Clearplay_all. As with favourites, the body is "[]".
		final UserDataType userDataType= dataType == VideoDataType.WebVideo? UserDataType.Clearplay :
			(dataType == VideoDataType.VodPlayList? UserDataType.Clearplay_pl : UserDataType.Clearplay_all);
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					String url= AppConfig.getPlayHistoryUrl(userDataType,UserSession.getUserId(),UserSession.getUserToken());
					HttpRequest.syncPost(url, "[]".getBytes(), multipartHeaders());
		    	}
			}
		});
	}

	/**
	 * Playlists read VodPlayListHistory and every other type reads WebPlayHistory.
	 */
	public static void uploadPlayHistory(final VideoDataType dataType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					ArrayList<VideoBaseHistory> listHistory=
							dataType == VideoDataType.VodPlayList? VodPlayListHistory.getLatestHistoryList() :
								WebPlayHistory.getLatestHistoryList();
					// Returns without posting on a null or empty list.
					if(listHistory == null || listHistory.size() <= 0)
						return;
					try{
						JSONArray data= new JSONArray();
						for(VideoBaseHistory playHistory : listHistory){
							// Entries whose toJSONObject is null are left out. If every entry is
							// null, "[]" is still posted to the Play url.
							JSONObject obj= playHistory.toJSONObject();
							if(obj != null)
								data.put(obj);
						}

						String url= AppConfig.getPlayHistoryUrl(dataType == VideoDataType.VodPlayList? UserDataType.Play_pl : UserDataType.Play,
								UserSession.getUserId(),UserSession.getUserToken());
						HttpRequest.syncPost(url,data.toString().getBytes(),multipartHeaders());
					}
					catch(Exception e){
					}
		    	}
			}
		});
	}

	/**
	 * onResult receives the Integer error reason when the request fails, null when parsing or
	 * storing fails, and the raw response String on success, so callers tell outcomes apart by
	 * type.
	 */
	public interface ResultCallback{
		public void onResult(Object result);
	}
	/**
	 * Unlike the uploads, this does not take the class lock, so it can run alongside them. The
	 * response is handled in the AsyncRequest callbacks below, and the database work and a second
	 * HTTP request for playlists happen inside RequestComplete.
	 */
	public static void downloadAll(final ResultCallback callback) {
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				String url= AppConfig.getUserDataUrl(UserDataType.Getall,UserSession.getUserId(),UserSession.getUserToken());
				ApiClient.requestString(url, new AsyncRequest() {

					@Override
					public void RequestError(Object object, int reason,
							String errorInfo) {
						// The reason is reported, then passed on boxed as an Integer.
						DimenUtil.reportError(reason);
						if(callback != null)
							callback.onResult(reason);
					}

					@Override
					public void RequestComplete(Object object, Object result) {
						// Anything other than a String counts as a failure and gets null.
						if(result == null || !(result instanceof String)){
							if(callback != null)
								callback.onResult(null);
							return;
						}
						// These collect distinct ids from favourites and history together, so each
						// video or playlist is looked up once. For example, video 7 in both "fav"
						// and "history" appears once.
						List<Integer> listWebVideoId= new ArrayList<Integer>();
						ArrayList<Integer> listPlayListId= new ArrayList<Integer>();
						LocalDatabase webVideoDb= null;
						try{
							Object responseObj=  JsonParser.parseJSONObject((String) result);
							boolean isSuccess= false;
							if(responseObj != null && responseObj instanceof JSONObject){
								// The database is opened only after the response parses as a JSON
								// object. Every later exit must close it: the history early
								// returns close it themselves, the catch closes it, and the normal
								// path closes it after the "data" block.
								webVideoDb = LocalDatabase.open("webvideo.db");
								if (webVideoDb == null) {
									if(callback != null)
										callback.onResult(null);
									return;
								}
								JSONObject response= (JSONObject) responseObj;
								// Without a "data" key, isSuccess stays false and the callback
								// gets null.
								if(response.has("data")){
									JSONObject data= response.getJSONObject("data");
									//web favorite
									if(data.has("fav")){
										// A present "fav" key empties the local table even when
										// its array is empty, so an empty server list clears local
										// favourites. An absent key leaves the table untouched.
										webVideoDb.execSql(String.format("delete from %s", MyFavorite.getTableName(VideoDataType.WebVideo)));
										JSONArray favArray= data.getJSONArray("fav");
										if(favArray != null && favArray.length() > 0){
											for(int i=0;i<favArray.length();i++){
												JSONObject obj= favArray.getJSONObject(i);
												// Entries whose id parses to 0 or less are neither
												// stored nor collected. For example,
												// {"VideoId":"17","FavoriteTime":5000} inserts row
												// (17, 5000) and adds 17 to the id list.
												int id= Utility.parseInt(obj.get(getIdKey(VideoDataType.WebVideo)));
												long favoriteTime= Utility.parseLong(obj.get(getFavoriteTimeKey()));
												if(id > 0){
													if(!listWebVideoId.contains(id))
														listWebVideoId.add(id);
													// Values enter the SQL through %d, so only numbers
													// reach this statement.
													webVideoDb.execSql(String.format("insert into %s(Id,FavoriteTime) values(%d,%d)", MyFavorite.getTableName(VideoDataType.WebVideo),id,favoriteTime));
												}
											}
										}
									}
									//playlist favorite
									if(data.has("fav_pl")){
										// Same handling as "fav", but for playlist favourites,
										// with ids read under "TopicId" and collected into
										// listPlayListId.
										webVideoDb.execSql(String.format("delete from %s", MyFavorite.getTableName(VideoDataType.VodPlayList)));
										JSONArray favArray= data.getJSONArray("fav_pl");
										if(favArray != null && favArray.length() > 0){
											for(int i=0;i<favArray.length();i++){
												JSONObject obj= favArray.getJSONObject(i);
												int id= Utility.parseInt(obj.get(getIdKey(VideoDataType.VodPlayList)));
												long favoriteTime= Utility.parseLong(obj.get(getFavoriteTimeKey()));
												if(id > 0){
													if(!listPlayListId.contains(id))
														listPlayListId.add(id);
													webVideoDb.execSql(String.format("insert into %s(Id,FavoriteTime) values(%d,%d)", MyFavorite.getTableName(VideoDataType.VodPlayList),id,favoriteTime));
												}
											}
										}
									}
									//web history
									if(data.has("history")){
										// The local web history table is emptied before its
										// entries are parsed.
										webVideoDb.execSql("delete from WebPlayHistory");
										JSONArray historyArray= data.getJSONArray("history");
										if(historyArray != null && historyArray.length() > 0){
											for(int i=0;i<historyArray.length();i++){
												JSONObject obj= historyArray.getJSONObject(i);
												WebPlayHistory history= WebPlayHistory.parseFromJSONObject(obj);
												// One unparsable entry ends the whole download: the
												// database is closed, the callback gets null, and
												// observers are not notified. Tables already emptied
												// or refilled above keep that state.
												if(history == null){
													webVideoDb.close();
													if(callback != null)
														callback.onResult(null);
													return;
												}
												// Entries with videoId 0 or less are skipped; the
												// rest are stored and their ids collected for the
												// detail fetch.
												if(history.videoId > 0){
													if(!listWebVideoId.contains(history.videoId))
														listWebVideoId.add(history.videoId);
													// parseFromJSONObject has already doubled the quotes in the title for the SQL literal
													String episodeTitle= history.episodeTitle;
													// Only the title goes in as a quoted string; every
													// other column is formatted with %d.
													webVideoDb.execSql(String.format("insert into WebPlayHistory(Id,Position,Duration,PlayTime,Season,Episode,Eid,EpisodeTitle) values(%d,%d,%d,%d,%d,%d,%d,'%s')",
															history.videoId, history.position,
															history.duration, history.playTime, history.season,
															history.episode,  history.episodeId,  episodeTitle));
												}
											}
										}
									}
									//playlist history
									if(data.has("history_pl")){
										// Same pattern for playlist history, keyed by history.id.
										// The positional %1$d to %6$d specifiers follow the
										// argument order.
										webVideoDb.execSql("delete from VodPlayListHistory");
										JSONArray historyArray= data.getJSONArray("history_pl");
										if(historyArray != null && historyArray.length() > 0){
											for(int i=0;i<historyArray.length();i++){
												JSONObject obj= historyArray.getJSONObject(i);
												VodPlayListHistory history=VodPlayListHistory.parseFromJSONObject(obj);
												if(history == null){
													webVideoDb.close();
													if(callback != null)
														callback.onResult(null);
													return;
												}
												if(history.id > 0){
													if(!listPlayListId.contains(history.id))
														listPlayListId.add(history.id);
													webVideoDb.execSql(String.format("insert into VodPlayListHistory(Id,ItemId,EpisodeId,PlayTime,Position,Duration) values(%1$d,%2$d,%3$d,%4$d,%5$d,%6$d)",
													history.id,history.itemId,history.episodeId,history.playTime,history.position,history.duration));
												}
											}
										}
									}
									//light exercise history
									if(data.has("sports")){
										// The table is emptied here, but each entry is stored
										// through SettingsActions.saveLightExerciseRecord. These
										// entries add no ids to either list.
										webVideoDb.execSql("delete from LightExerciseHistory");
										JSONArray historyArray= data.getJSONArray("sports");
										if(historyArray != null && historyArray.length() > 0){
											for(int i=0;i<historyArray.length();i++){
												JSONObject obj= historyArray.getJSONObject(i);
												SettingsActions.saveLightExerciseRecord(obj);
											}
										}
									}

									// WebVideo is replaced only when at least one id was
									// collected. The delete runs before the fetch, so if getVideos
									// returns nothing the table is left empty, and rows for ids
									// not in the list are gone.
									if(listWebVideoId.size() > 0){
										webVideoDb.execSql("delete from WebVideo");
										ArrayList<WebVideo> listVideos= WebVideoContext.getVideos(listWebVideoId);
										if(listVideos != null && listVideos.size() > 0){
											for(WebVideo video : listVideos){
												if(video == null)
													continue;
												// Null entries in the fetched list are skipped
												// before insert.
												WebVideo.insert(video);
											}
										}
									}

									if(listPlayListId.size() > 0){
										webVideoDb.execSql("delete from VodPlayList");
										// All playlist ids go into one url, and details come back
										// from a second HTTP request made on this thread.
										String url= AppConfig.getPlayListUrl(listPlayListId.toArray(new Integer[0]));
										String html= HttpRequest.httpRequestString(url);
										ArrayList<WebVideoPlayList> listPlayList= WebVideoPlayList.parseWebVideoPlayList(html);
										if(listPlayList != null && listPlayList.size() > 0){
											for(WebVideoPlayList vdo : listPlayList){
												WebVideoPlayList.insert(vdo);
											}
										}
									}
									// This is reached only after every section above ran without
									// an exception or an early return.
									isSuccess= true;
								}
								webVideoDb.close();
							}
							// Reached with isSuccess false when the response is not a JSON object
							// or has no "data" key; the callback gets null and observers are not
							// notified.
							if(!isSuccess){
								if(callback != null)
									callback.onResult(null);
								return;
							}
						}
						catch(Exception e){
							// The database may still be null if the exception came from parsing,
							// hence the check. The callback gets null, and observers are not
							// notified.
							if(webVideoDb != null)
								webVideoDb.close();
							if(callback != null)
								callback.onResult(null);
							e.printStackTrace();
							return;
						}

						// Observers hear of the change only on success, and the callback then
						// receives the raw response string.
						ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
						ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
						if(callback != null)
							callback.onResult(result);
						return;
					}
				}, 0);
	    	}
    	});
	}

	/**
	 * Builds one JSON object holding five arrays under the same keys downloadAll reads. Each key
	 * is set even when its array is empty.
	 */
	public static void uploadAll() {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				synchronized (UserDataSync.class) {
					try{
						JSONObject uploadall= new JSONObject();
						ArrayList<MyFavorite> listFavorites= MyFavorite.getAllFavorites(VideoDataType.WebVideo);
						ArrayList<MyFavorite> listPlayListFavorites= MyFavorite.getAllFavorites(VideoDataType.VodPlayList);
						ArrayList<VideoBaseHistory> listHistory= WebPlayHistory.getLatestHistoryList();
						ArrayList<VideoBaseHistory> listPlayListHistory= VodPlayListHistory.getLatestHistoryList();
						// Light-exercise rows come as maps and are converted one by one through
						// InvokeMethod.toJSONObject.
						ArrayList<HashMap<String, Object>> listLightExerciseHistory= InvokeMethod.getLightExerciseHistory();

						JSONArray favArray= new JSONArray();
						JSONArray favPlayListArray= new JSONArray();
						JSONArray historyArray= new JSONArray();
						JSONArray historyPlayListArray= new JSONArray();
						JSONArray lightExerciseHistoryArray= new JSONArray();
						if(listFavorites != null && listFavorites.size() > 0){
							for(MyFavorite favorite : listFavorites){
								JSONObject obj= new JSONObject();
								obj.put(getIdKey(VideoDataType.WebVideo), favorite.getId());
								obj.put(getFavoriteTimeKey(), favorite.getFavoriteTime());
								favArray.put(obj);
							}
						}
						if(listPlayListFavorites != null && listPlayListFavorites.size() > 0){
							for(MyFavorite favorite : listPlayListFavorites){
								JSONObject obj= new JSONObject();
								obj.put(getIdKey(VideoDataType.VodPlayList), favorite.getId());
								obj.put(getFavoriteTimeKey(), favorite.getFavoriteTime());
								favPlayListArray.put(obj);
							}
						}
						if(listHistory != null && listHistory.size() > 0){
							for(VideoBaseHistory history : listHistory){
								JSONObject obj= history.toJSONObject();
								// History entries that serialize to null are left out, as in
								// uploadPlayHistory.
								if(obj != null)
									historyArray.put(obj);
							}
						}
						if(listPlayListHistory != null && listPlayListHistory.size() > 0){
							for(VideoBaseHistory history : listPlayListHistory){
								JSONObject obj= history.toJSONObject();
								if(obj != null)
									historyPlayListArray.put(obj);
							}
						}
						if(listLightExerciseHistory != null && listLightExerciseHistory.size() > 0){
							for(HashMap<String, Object> item : listLightExerciseHistory){
								// Each converted item is appended as returned.
								lightExerciseHistoryArray.put(InvokeMethod.toJSONObject(item));
							}
						}

						uploadall.put("fav", favArray);
						uploadall.put("fav_pl", favPlayListArray);
						uploadall.put("history", historyArray);
						uploadall.put("sports", lightExerciseHistoryArray);
						uploadall.put("history_pl", historyPlayListArray);

						String url= AppConfig.getUserDataUrl(UserDataType.Uploadall,UserSession.getUserId(),UserSession.getUserToken());
						// A single post carries all categories; any exception anywhere above is
						// caught and nothing is sent.
						HttpRequest.syncPost(url,uploadall.toString().getBytes(),multipartHeaders());
					}
					catch(Exception e){
					}
		    	}
			}
		});
	}

	/**
	 * Runs on the caller's thread without the class lock. Seven statement pairs create a tmp_
	 * table and copy rows into it. One try covers them all, so if one statement fails, for example
	 * because a tmp_ table is left from a backup not yet restored, every later table is not
	 * copied.
	 */
	public static void backupTables(){
		LocalDatabase webVideoDb = LocalDatabase.open("webvideo.db");
		if (webVideoDb == null) {
			return;
		}
		try{
			// This column list has to stay in step with WebVideo and with restoreTables, since
			// both copies name their columns explicitly.
			webVideoDb.execSql("CREATE TABLE [tmp_WebVideo] ("
					+ "[Id] INTEGER PRIMARY KEY, "
					+ "[ParentId] INTEGER,"
					+ "[Name] TEXT, "
					+ "[Description] TEXT, "
					+ "[Icon] TEXT, "
					+ "[Version] INTEGER, "
					+ "[Label] TEXT, "
					+ "[ChannelId] INTEGER NOT NULL DEFAULT ('0'), "
					+ "[EpisodeType] INTEGER NOT NULL DEFAULT ('0'), "
					+ "[SeasonNum] INTEGER NOT NULL DEFAULT ('0'), "
					+ "[MaxSeason] INTEGER NOT NULL DEFAULT ('0'), "
					+ "[EpisodeCount] INTEGER NOT NULL DEFAULT ('0'), "
					+ "[MaxEpisode] INTEGER NOT NULL DEFAULT ('0'), "
					+ "[UpdateTime] INTEGER NOT NULL DEFAULT ('0'), "
					+ "[VideoDefinition] INTEGER NOT NULL DEFAULT ('0'))");
			webVideoDb.execSql("insert into tmp_WebVideo(Id,ParentId,Name,Description,Icon," +
					"Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition) select Id,ParentId,Name,Description,Icon," +
					"Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition from WebVideo");

			// Same copy for VodPlayList, with Id as a non-null primary key.
			webVideoDb.execSql("CREATE TABLE [tmp_VodPlayList] ("
					+ "[Id] INTEGER  PRIMARY KEY NOT NULL,"
					+ "[PlayListId] INTEGER DEFAULT '0' NOT NULL,"
					+ "[Title] TEXT  NULL,"
					+ "[Desc] TEXT  NULL,"
					+ "[Author] TEXT  NULL,"
					+ "[Tags] TEXT  NULL,"
					+ "[Thumbnail] TEXT  NULL,"
					+ "[UpdateTime] INTEGER DEFAULT '0' NOT NULL"
					+ ")");
			webVideoDb.execSql("insert into tmp_VodPlayList(Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime) select Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime from VodPlayList");


			// Both favourite tables have the same two-column shape.
			webVideoDb.execSql("create table tmp_MyFavorite ([Id] INTEGER PRIMARY KEY, [FavoriteTime] INTEGER)");
			webVideoDb.execSql("insert into tmp_MyFavorite(Id,FavoriteTime) select Id,FavoriteTime from MyFavorite");
			webVideoDb.execSql("create table tmp_VodPlayListFavorite ([Id] INTEGER PRIMARY KEY, [FavoriteTime] INTEGER)");
			webVideoDb.execSql("insert into tmp_VodPlayListFavorite(Id,FavoriteTime) select Id,FavoriteTime from VodPlayListFavorite");
			// The three-column primary key (Id, ItemId, EpisodeId) lets one playlist hold a row
			// per item and episode.
			webVideoDb.execSql("create table tmp_VodPlayListHistory ([Id] INTEGER DEFAULT '0' NOT NULL,[ItemId] INTEGER DEFAULT '0' NOT NULL,[EpisodeId] INTEGER DEFAULT '0' NOT NULL,[PlayTime] INTEGER DEFAULT '0' NOT NULL,[Position] INTEGER DEFAULT '0' NOT NULL,[Duration] INTEGER DEFAULT '0' NOT NULL,PRIMARY KEY ([Id],[ItemId],[EpisodeId]))");
			webVideoDb.execSql("insert into tmp_VodPlayListHistory(Id,ItemId,EpisodeId,PlayTime,Position,Duration) select Id,ItemId,EpisodeId,PlayTime,Position,Duration from VodPlayListHistory");
			// EpisodeId is copied explicitly rather than left to AUTOINCREMENT, so restored rows
			// keep their original ids.
			webVideoDb.execSql("create table tmp_WebPlayHistory ([Id] INTEGER, [Url] TEXT, [Position] INTEGER, [Duration] INTEGER, [PlayTime] INTEGER," +
					"[Season] INTEGER NOT NULL DEFAULT '0', [Episode] INTEGER NOT NULL DEFAULT '0', [EpisodeId] INTEGER PRIMARY KEY AUTOINCREMENT,Eid INTEGER,EpisodeTitle TEXT,EpisodeDesc TEXT)");
			webVideoDb.execSql("insert into tmp_WebPlayHistory(Id,Url,Position,Duration,PlayTime," +
					"Season,Episode,EpisodeId,Eid,EpisodeTitle,EpisodeDesc) select Id,Url,Position,Duration,PlayTime," +
					"Season,Episode,EpisodeId,Eid,EpisodeTitle,EpisodeDesc from WebPlayHistory");
			// Id is likewise copied, keeping each light-exercise row's id.
			webVideoDb.execSql("create table tmp_LightExerciseHistory([Id] INTEGER DEFAULT '0' NOT NULL" +
					" PRIMARY KEY AUTOINCREMENT, [LightExerciseId] INTEGER, [LightExerciseTitle] TEXT, [Trace] TEXT, [Duration] INTEGER, [Times] INTEGER, [Calorie] FLOAT, [PlayTime] INTEGER)");
			webVideoDb.execSql("insert into tmp_LightExerciseHistory(Id,LightExerciseId,LightExerciseTitle,Trace,Duration,Times,Calorie,PlayTime)" +
						" select Id,LightExerciseId,LightExerciseTitle,Trace,Duration,Times,Calorie,PlayTime from LightExerciseHistory");
		}
		catch(Exception e){}
		// Closed after the try, whether or not a statement failed.
		webVideoDb.close();
	}

	/**
	 * For each table it empties the live table, copies the tmp_ rows back, then drops the tmp_
	 * table; the drop must come after the copy. Tables are handled in a fixed order: MyFavorite,
	 * VodPlayListFavorite, VodPlayListHistory, WebPlayHistory, LightExerciseHistory, WebVideo,
	 * VodPlayList. A missing tmp_ table throws, which leaves that table emptied and every later
	 * one untouched.
	 */
	public static void restoreTables(){
		LocalDatabase webVideoDb = LocalDatabase.open("webvideo.db");
		if (webVideoDb == null) {
			return;
		}
		try{
			webVideoDb.execSql("delete from MyFavorite");
			webVideoDb.execSql("insert into MyFavorite(Id,FavoriteTime) select Id,FavoriteTime from tmp_MyFavorite");
			webVideoDb.execSql("drop table tmp_MyFavorite");

			webVideoDb.execSql("delete from VodPlayListFavorite");
			webVideoDb.execSql("insert into VodPlayListFavorite(Id,FavoriteTime) select Id,FavoriteTime from tmp_VodPlayListFavorite");
			webVideoDb.execSql("drop table tmp_VodPlayListFavorite");

			webVideoDb.execSql("delete from VodPlayListHistory");
			webVideoDb.execSql("insert into VodPlayListHistory(Id,ItemId,EpisodeId,PlayTime,Position,Duration) select Id,ItemId,EpisodeId,PlayTime,Position,Duration from tmp_VodPlayListHistory");
			webVideoDb.execSql("drop table tmp_VodPlayListHistory");

			webVideoDb.execSql("delete from WebPlayHistory");
			webVideoDb.execSql("insert into WebPlayHistory(Id,Url,Position,Duration,PlayTime," +
					"Season,Episode,EpisodeId,Eid,EpisodeTitle,EpisodeDesc) select Id,Url,Position,Duration,PlayTime," +
					"Season,Episode,EpisodeId,Eid,EpisodeTitle,EpisodeDesc from tmp_WebPlayHistory");
			webVideoDb.execSql("drop table tmp_WebPlayHistory");

			webVideoDb.execSql("delete from LightExerciseHistory");
			webVideoDb.execSql("insert into LightExerciseHistory(Id,LightExerciseId,LightExerciseTitle,Trace,Duration,Times,Calorie,PlayTime)" +
					" select Id,LightExerciseId,LightExerciseTitle,Trace,Duration,Times,Calorie,PlayTime from tmp_LightExerciseHistory");
			webVideoDb.execSql("drop table tmp_LightExerciseHistory");

			// Video and playlist details are restored after the favourite and history rows that
			// refer to them by id.
			webVideoDb.execSql("delete from WebVideo");
			webVideoDb.execSql("insert into WebVideo(Id,ParentId,Name,Description,Icon," +
					"Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition) select Id,ParentId,Name,Description,Icon," +
					"Version,Label,ChannelId,EpisodeType,SeasonNum,MaxSeason,EpisodeCount,MaxEpisode,UpdateTime,VideoDefinition from tmp_WebVideo");
			webVideoDb.execSql("drop table tmp_WebVideo");

			webVideoDb.execSql("delete from VodPlayList");
			webVideoDb.execSql("insert into VodPlayList(Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime) select Id,PlayListId,Title,Desc,Author,Tags,Thumbnail,UpdateTime from tmp_VodPlayList");
			webVideoDb.execSql("drop table tmp_VodPlayList");
		}
		catch(Exception e){}
		webVideoDb.close();
		// Both notifications are sent once the database is open, even if a statement in the try
		// failed.
		ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
		ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
	}

	/** Empties the local favourites and play history; the server's copy stays. */
	public static void clearLocalData() {
		// Runs on the caller's thread and leaves the WebVideo, VodPlayList and
		// LightExerciseHistory rows in place.
		LocalDatabase webVideoDb = LocalDatabase.open("webvideo.db");
		if (webVideoDb == null) {
			return;
		}
		webVideoDb.execSql("delete from MyFavorite");
		webVideoDb.execSql("delete from VodPlayListFavorite");
		webVideoDb.execSql("delete from WebPlayHistory");
		webVideoDb.execSql("delete from VodPlayListHistory");
		webVideoDb.close();
		// Observers are told after the database is closed, so they re-read the emptied tables.
		ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
		ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
	}
}
