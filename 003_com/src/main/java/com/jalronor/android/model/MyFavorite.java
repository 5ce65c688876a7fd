/*
 * Stores favourites as rows of Id and FavoriteTime in a local database table chosen by the video
 * data type. Each database method opens the database, runs one statement and closes it before any
 * sync or event step. Writes are mirrored to UserDataSync and announced through a favourite event
 * bundle. insertFavoriteByVid handles a single video: to like it, it checks the table, requests
 * the video intro, and writes the WebVideo row and then the favourite; to unlike it, it deletes
 * the favourite and passes the id to WebVideo.checkWebVideo. Observers of
 * "notify_myfavorite_changed" are notified along the way.
 */
package com.jalronor.android.model;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.localdb.LocalDatabase;
import com.jalronor.android.sync.UserDataSync;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyFavorite {
    /**
     * Exposed as getId/setId. Holds the row's Id, which is a web video id or a VOD playlist id
     * depending on the table.
     */
    private int videoId;
    public int getId(){
        return this.videoId;
    }

    public void setId(int id){
        this.videoId = id;
    }

    /**
     * The time given at insertion. getAllFavorites orders by it ascending, so the oldest favourite
     * comes first.
     */
    private long favoriteTime;
    public long getFavoriteTime(){
        return this.favoriteTime;
    }

    public void setFavoriteTime(long time){
        this.favoriteTime = time;
    }

    /**
     * Any type other than VodPlayList, WebVideo included, maps to the MyFavorite table.
     */
    public static String getTableName(VideoDataType videoDataType){
        String dbTable = "MyFavorite";
        if(videoDataType == VideoDataType.VodPlayList){
            dbTable = "VodPlayListFavorite";
        }
        return dbTable;
    }

    /**
     * 根据ID获取收藏信息
     */
    public static MyFavorite getFavoriteByWebVideoId(int id, VideoDataType videoDataType) {
        // Despite the name, the type argument picks the table, so playlists can be looked up too.
        // Returns null when the database cannot open or no row matches; with several matches, only
        // the first row is used.
        MyFavorite myFavorite = null;
        LocalDatabase db = LocalDatabase.open("webvideo.db");
        if(db != null) {
            String dbName = getTableName(videoDataType);
            String sql = String.format("select Id,FavoriteTime from %s where Id=%d", dbName, id);
            ArrayList<HashMap<String,Object>> datas = db.query(sql);
            db.close();
            if(datas == null || datas.size() == 0)return myFavorite;
            HashMap<String,Object> record = datas.get(0);
            myFavorite = MyFavorite.parseFromDatabase(record);
        }
        return myFavorite;
    }

    public static ArrayList<MyFavorite> getAllFavorites(VideoDataType videoDataType) {
        // Returns null rather than an empty list when the database cannot open or the table is
        // empty. Records that parseFromDatabase rejects are skipped.
        ArrayList<MyFavorite> favorites = null;
        LocalDatabase db = LocalDatabase.open("webvideo.db");
        if(db == null) return favorites;
        String dbName = getTableName(videoDataType);
        String sql = String.format("select Id,FavoriteTime from %s order by FavoriteTime asc", dbName);
        ArrayList<HashMap<String,Object>> datas = db.query(sql);
        db.close();
        if(datas == null || datas.size() == 0) return favorites;
        favorites = new ArrayList<MyFavorite>();
        for(HashMap<String,Object> record : datas) {
            MyFavorite myFavorite = MyFavorite.parseFromDatabase(record);
            if(myFavorite != null) favorites.add(myFavorite);
        }
        return favorites;
    }

    public static Object getAllFavoriteRecords(VideoDataType videoDataType) {
        // Joins the favourite table with its detail table and returns an ArrayList of WebVideo or
        // of WebVideoPlayList, so the caller casts by the type it passed. Returns null when the
        // query yields no rows.
        LocalDatabase db = LocalDatabase.open("webvideo.db");
        if(db == null) return null;
        String sql = "";
        if(videoDataType == VideoDataType.WebVideo) {
            sql = "select * from MyFavorite inner join WebVideo on MyFavorite.Id = WebVideo.Id";
        }else if(videoDataType == VideoDataType.VodPlayList){
            sql = "select * from VodPlayListFavorite inner join VodPlayList on VodPlayListFavorite.Id = VodPlayList.Id";
        }
        ArrayList<HashMap<String,Object>> datas = db.query(sql);
        db.close();
        if(datas == null || datas.size() == 0) return null;
        if(videoDataType == VideoDataType.WebVideo) {
            ArrayList<WebVideo> webVideos = new ArrayList<WebVideo>();
            for(HashMap<String,Object> record : datas) {
                WebVideo webVideo = WebVideo.parseFromDatabase(record);
                webVideos.add(webVideo);
            }
            return webVideos;
        }else if(videoDataType == VideoDataType.VodPlayList){
            ArrayList<WebVideoPlayList> webVideoPlayLists = new ArrayList<WebVideoPlayList>();
            for(HashMap<String,Object> record : datas){
                WebVideoPlayList webVideoPlayList = WebVideoPlayList.parseFromDatabase(record);
                webVideoPlayLists.add(webVideoPlayList);
            }
            return webVideoPlayLists;
        }else{
            return null;
        }
    }

    public static MyFavorite parseFromDatabase(HashMap<String,Object> record) {
        // A null or empty record gives null. Id and FavoriteTime are read by those exact column
        // names through Utility.parseInt and parseLong.
        if(record == null || record.size() == 0) return null;
        MyFavorite myFavorite = new MyFavorite();
        myFavorite.setId(Utility.parseInt(record.get("Id")));
        myFavorite.setFavoriteTime(Utility.parseLong(record.get("FavoriteTime")));
        return myFavorite;
    }

    public static void insertFavorite(int id, long favoriteTime, VideoDataType videoDataType){
        // Defaults to syncing, so the row is also sent to UserDataSync and a favourite event is
        // broadcast.
        insertFavorite(id,favoriteTime,videoDataType,true);
    }

    /**
     * With syncFavorite false, only the local row is written: no UserDataSync call and no
     * event. No duplicate check is made here; insertFavoriteByVid checks first.
     */
    @SuppressLint("DefaultLocale")
    public static void insertFavorite(int id, long favoriteTime, VideoDataType videoDataType,boolean syncFavorite){
        LocalDatabase db = LocalDatabase.open("webvideo.db");
        if(db == null) return;
        String dbName = getTableName(videoDataType);
        // Id and time are formatted into the statement as integers. The @SuppressLint annotation
        // only silences lint's default-locale warning for String.format.
        String sql = String.format("insert into %s(Id,FavoriteTime) values(%d,%d)", dbName, id, favoriteTime);
        db.execute(sql);
        db.close();
        // Sync and the event come only after the local write. If the database could not open, the
        // method has already returned before either.
        if(syncFavorite){
            UserDataSync.addFavorite(id, favoriteTime, videoDataType);
            //发送收藏事件
            String type = "";
            Bundle bundle = new Bundle();
            String title = "";
            String label = "";
            String icon = "";
            String uri = "";
            // Details come from the stored WebVideo or playlist. When that record is missing,
            // title, label, icon and uri stay empty strings but the event is still sent. The uri's
            // type value is 1 for videos and 0 for playlists.
            if(videoDataType == VideoDataType.WebVideo){
                type = "video_favorite";
                WebVideo webVideo = WebVideo.getWebVideoById(id);
                if(webVideo != null) {
                    title = webVideo.name;
                    label = webVideo.label;
                    icon = webVideo.icon;
                    uri = String.format("moli://moli.tv?type=%d&value=%d", 1, id);
                }
            }else if(videoDataType == VideoDataType.VodPlayList){
                type = "vodplaylist_favorite";
                WebVideoPlayList vodPlayList = WebVideoPlayList.getVodPlayListById(id);
                if(vodPlayList != null){
                    title = vodPlayList.getTitle();
                    label = vodPlayList.getDesc();
                    icon = vodPlayList.getThumbnail();
                    uri = String.format("moli://moli.tv?type=%d&value=%d", 0, id);
                }
            }
            // A type other than the two known ones sends an empty type string.
            bundle.putString("type",type);
            bundle.putString("operation","insert");
            bundle.putString("id",String.valueOf(id));
            bundle.putString("title",title);
            bundle.putString("label",label);
            bundle.putString("icon",icon);
            bundle.putString("uri",uri);
            DimenUtil.sendFavoriteEvent(bundle);
        }
    }

    @SuppressLint("DefaultLocale")
    public static void deleteFavorite(int id, VideoDataType videoDataType){
        // The delete, the sync removal and the "delete" event all run even if no row had that id.
        // The event carries only type, operation and id.
        LocalDatabase db = LocalDatabase.open("webvideo.db");
        if(db == null) return;
        String dbName = getTableName(videoDataType);
        String sql = String.format("delete from %s where Id=%d", dbName, id);
        db.execute(sql);
        db.close();
        UserDataSync.removeFavorite(id, videoDataType);
        //发送取消收藏事件
        String type = "";
        Bundle bundle = new Bundle();
        if(videoDataType == VideoDataType.WebVideo){
            type = "video_favorite";
        }else if(videoDataType == VideoDataType.VodPlayList){
            type = "vodplaylist_favorite";
        }
        bundle.putString("type",type);
        bundle.putString("operation","delete");
        bundle.putString("id",String.valueOf(id));
        DimenUtil.sendFavoriteEvent(bundle);
    }

    public static void clearFavorite(VideoDataType videoDataType){
        // Removes every row of the chosen table, then clears that type's synced favourites and
        // sends a "clear" event without an id.
        LocalDatabase db = LocalDatabase.open("webvideo.db");
        if(db == null) return;
        String dbName = getTableName(videoDataType);
        String sql = String.format("delete from %s", dbName);
        db.execute(sql);
        db.close();
        UserDataSync.clearFavorites(videoDataType);
        String type = "";
        Bundle bundle = new Bundle();
        if(videoDataType == VideoDataType.WebVideo){
            type = "video_favorite";
        }else if(videoDataType == VideoDataType.VodPlayList){
            type = "vodplaylist_favorite";
        }
        bundle.putString("type",type);
        bundle.putString("operation","clear");
        DimenUtil.sendFavoriteEvent(bundle);
    }

    /**
     * With isLike true, vid is added as a WebVideo favourite unless it is already stored; with
     * false, it is removed only if stored. syncFavorite is used only on the add path; removal
     * always syncs through deleteFavorite.
     */
    public static void insertFavoriteByVid(int vid, boolean isLike,boolean syncFavorite){
        // The same url is used for the request and for the cache lookup on failure.
        final String url = AppConfig.getVideoUrl(vid);
        if(isLike) {
            MyFavorite favoriteTmp = MyFavorite.getFavoriteByWebVideoId(vid,VideoDataType.WebVideo);
            if(favoriteTmp != null) return;
            // The request is tagged with vid, and each callback compares the tag it receives in pa
            // with vid before acting.
            ApiClient.requestVideoIntro(url, new AsyncRequest() {
                @Override
                public void RequestError(Object pa, int Error, String responseData) {
                    // On failure, the cached response for the url stands in for the network
                    // result. A missing or non-object cache ends the callback without writing.
                    int _id = (Integer)pa;
                    if(_id == vid) {
                        String cache = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData,false);
                        cache = DimenUtil.formatResponse(cache);
                        Object cacheObject = JsonParser.parseJSONObject(cache);
                        if(cacheObject != null && cacheObject instanceof JSONObject) {
                            WebVideoInfo info = WebVideoInfo.parseJson((JSONObject) cacheObject);
                            // A payload for a different video id is ignored.
                            if (info.id != vid) return;
                            WebVideo video = new WebVideo();
                            video.id = info.id;
                            // An empty image url falls back to AppConfig's default icon for that
                            // id.
                            video.icon = Utility.stringIsEmpty(info.imgUrl) ? AppConfig.getDefaultIcon(info.id) : info.imgUrl;
                            video.label = info.label;
                            video.name = info.title;
                            video.videoDefinition = info.vd;
                            video.setVideoInfo(info);
                            // The video row goes first, so the favourite event built inside
                            // insertFavorite carries its title and icon.
                            WebVideo.insert(video);
                            MyFavorite.insertFavorite(video.id, System.currentTimeMillis(), VideoDataType.WebVideo, syncFavorite);
                            ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
                        }
                    }
                }

                @Override
                public void RequestComplete(Object pa, Object res) {
                    int _id = (Integer)pa;
                    if(_id == vid) {
                        // Success expects a parsed WebVideoInfo; any other result is dropped
                        // without writing.
                        if (res != null && res instanceof WebVideoInfo) {
                            WebVideoInfo info = (WebVideoInfo) res;
                            if (info.id != vid) return;
                            WebVideo video = new WebVideo();
                            video.id = info.id;
                            video.icon = Utility.stringIsEmpty(info.imgUrl) ? AppConfig.getDefaultIcon(info.id) : info.imgUrl;
                            video.label = info.label;
                            video.name = info.title;
                            video.videoDefinition = info.vd;
                            video.setVideoInfo(info);
                            WebVideo.insert(video);
                            MyFavorite.insertFavorite(video.id, System.currentTimeMillis(), VideoDataType.WebVideo, syncFavorite);
                            ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
                        }
                    }
                }
            },vid,true);
        }else
        {
            // Unlike only acts when a favourite row exists. In that case checkWebVideo receives
            // the id after the row is deleted.
            MyFavorite favoriteTmp = MyFavorite.getFavoriteByWebVideoId(vid,VideoDataType.WebVideo);
            if(favoriteTmp == null)return;
            MyFavorite.deleteFavorite(vid,VideoDataType.WebVideo);
            WebVideo.checkWebVideo(vid);
        }
        // In the like path this fires as soon as the request is sent, before a callback writes the
        // row; each callback notifies again once the row is written.
        ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
    }
}
