/*
 * Drives a video detail scene by answering numbered data requests in loadImage. Each numeric data
 * type either loads data or performs an action: video info, the episode list of a chosen
 * collection, related lists, the next-episode tip, a favorite toggle, a search by name, and
 * syncing stored play history with the loaded episodes. Network loads run on background threads
 * through ApiClient.requestStringCache, tagged with videoId. Their callbacks drop replies for a
 * video or collection that is no longer current, and on error they fall back to the cached copy
 * before handing text to onDataLoaded. updatePlayOptions turns loaded info into currentVideo,
 * publishes it to WebVideoContext.shareInstance and pushes button labels through
 * SceneManager.instance on the GL thread. Main-thread posts go through postDelayedTask, which
 * keeps only the latest post of each runnable.
 */
package com.jalronor.android.scene;

import android.util.SparseArray;
import android.view.Gravity;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.net.util.WebDataType;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.DomainStats;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public final class WebVideoScene extends BaseScene implements MRObserver {
    /**
     * Id of the video on screen; a type-10 request with a positive extraId replaces it, and every
     * asynchronous callback compares against it to throw away results for a previous video.
     */
    int videoId;
    /**
     * Negated and passed as the last argument of every requestStringCache call in this class.
     */
    private boolean forceRefresh = false;
    /**
     * Whether the video is a favorite; set from the MyFavorite lookup when info loads, flipped by
     * the type-14 toggle, and read to pick the favorite button label.
     */
    private boolean isFavorite;

    /**
     * Set by each successful favorite insert or delete so that onDestroy broadcasts a single
     * change notice instead of one per toggle.
     */
    private boolean favoriteChanged = false;
    /**
     * Set by notify when the current video's play position changes, and cleared whenever the video
     * reloads or a new collection is chosen.
     */
    private boolean playPositionChanged = false;

    /**
     * Id of the collection last chosen by a type-12 request. It redirects type 3/9 image loads
     * with extraId 5, filters type-24 images, and lets history syncing stop once the user switches
     * collection.
     */
    private int currentNavId;

    /**
     * True while the next-episode tip counts as visible; a second type-16 request during that
     * window dismisses the tip instead of showing it again.
     */
    private boolean nextEpisodeTipShown;

    /**
     * Daemon timer that clears nextEpisodeTipShown 2100 ms after a tip; cancelTipTimer disposes it
     * before any new one is made.
     */
    private Timer tipTimer;

    /**
     * Video built by updatePlayOptions from the latest info; onResume publishes it again to the
     * shared context.
     */
    private WebVideo currentVideo;

    /**
     * Cleared when a new video starts loading, on refresh and on destroy; set only by the deferred
     * options task when it fires while the scene is paused.
     */
    boolean ready = false;

    /**
     * Posted 300 ms after each resume and 10 ms after history syncing changes a title;
     * postDelayedTask ignores a null task, so nothing is posted while this is null.
     */
    private Runnable refreshTask;

    /**
     * Passes null, null and 0 to the base scene; videoId stays 0 until a type-10 request supplies
     * one.
     */
    protected WebVideoScene() {
        super(null, null, 0);
    }

    /**
     * Exposes the current video id as this scene's list id.
     */
    public final int getListId() {
        return videoId;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Puts this scene's video back into the shared context, so shared readers see it again
        // after the scene resumes.
        if (currentVideo != null)
            WebVideoContext.shareInstance.setCurrentWebVideo(currentVideo);
        // Earlier pending posts of refreshTask are removed first, so rapid resumes run it once,
        // 300 ms after the last one.
        postDelayedTask(refreshTask, 300);
    }

    @Override
    public final void onDestroy() {
        // Resets the shared search video id to 0 as the scene goes away.
        WebVideoContext.shareInstance.setVideoIdFromSearch(0);
        // Unregisters first so notify cannot reach the scene while it is being torn down.
        ObserverManager.getInstance().removeObserver(this);
        ready = false;
        // Drops a pending refreshTask so it cannot run against a destroyed scene.
        if (activity != null && activity.MainHandler != null)
            if (refreshTask != null)
                activity.MainHandler.removeCallbacks(refreshTask);
        // One broadcast covers any number of favorite toggles made during the scene's life.
        if (favoriteChanged)
            ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
        // Stops the tip timer so its thread does not outlive the scene.
        cancelTipTimer();
        currentVideo = null;
        super.onDestroy();
    }

    @Override
    public final void loadImage(final long dataId, final int imageId, final int index, final int dataType, final int subId, final int extraId, final String text) {
        // Requests arriving after the scene is detached are ignored entirely.
        if (isDetached()) return;
        // The contains check keeps each image id recorded only once, however often it is
        // requested.
        if (!requestedImageIds.contains(imageId)) {
            requestedImageIds.add(imageId);
        }
        // Each case handles one numeric data type; unlisted types go to the base scene unchanged.
        switch (dataType) {
            case 3:
            case 9:
                // With extraId 5 and a chosen collection, the image is keyed by the collection id
                // instead of dataId: dataId 42, extraId 5, currentNavId 7 loads with 7, while
                // currentNavId 0 keeps 42.
                super.loadImage(extraId == 5 && currentNavId > 0 ? currentNavId : dataId, imageId, index, dataType, subId, extraId, text);
                break;
            case 10:
                // Video info loads only when the scene has no start data and is not paused;
                // otherwise the request is kept as pendingData.
                if (!hasStartData && !paused) {
                    // A positive extraId switches to another video. Before switching, if the data
                    // plugin reports the current video as playing, a related view is tracked as
                    // "old_new", e.g. "12_34".
                    if (extraId > 0) {
                        if (videoId > 0) {
                            IDataPlugin plugin = PluginFactory.single().getDataPlugin();
                            if (plugin != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("id", this.videoId);
                                // The plugin is asked with query 10009 and the current id; only a
                                // Boolean true result counts.
                                Object result = plugin.getData(10009, map);
                                if (result != null && result instanceof Boolean) {
                                    boolean isPlaying = (Boolean)result;
                                    if (isPlaying) {
                                        DomainStats.trackWithType("ViewVideoRelated", String.format("%d_%d", this.videoId, extraId));
                                    }
                                }
                            }
                        }
                        // Switches the video and clears the shared current video until the new
                        // info arrives; types 12, 14 and 15 then see no matching video.
                        videoId = extraId;
                        WebVideoContext.shareInstance.setCurrentWebVideo(null);
                    }
                    // Resets per-video state so nothing from the previous video carries over,
                    // including a pending tip timer.
                    playPositionChanged = false;
                    isFavorite = false;
                    nextEpisodeTipShown = false;
                    ready = false;
                    cancelTipTimer();
                    // Tracking, the favorite lookup and the request all run off the calling
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DomainStats.trackCounts("ViewVideo", new String[]{"video"}, new String[]{String.valueOf(videoId)});
                            String requestId = AppConfig.getVideoInfoUrl(videoId);
                            MyFavorite fav = MyFavorite.getFavoriteByWebVideoId(videoId, VideoDataType.WebVideo);
                            // Set before the request, so the favorite label built by
                            // updatePlayOptions already reflects the database.
                            isFavorite = fav != null;
                            // The video id is the request tag; both callbacks compare it with
                            // videoId to detect a newer switch.
                            ApiClient.requestStringCache(requestId, new AsyncRequest() {
                                @Override
                                public void RequestComplete(Object tag, Object result) {
                                    // A reply for an earlier video, or one arriving after the
                                    // activity is gone, is dropped.
                                    if (activity == null || ((Integer)tag).intValue() != videoId)
                                        return;
                                    String response = (String)result;
                                    Object entity = ApiClient.parseResponse(response, WebDataType.WEBVIDEOINTRO);
                                    // Text that does not parse into WebVideoInfo is handled like a
                                    // failed request, which falls back to the cached copy.
                                    if (entity == null || !(entity instanceof WebVideoInfo)) {
                                        RequestError(tag, 0, "");
                                        return;
                                    }
                                    WebVideoInfo data = (WebVideoInfo)entity;
                                    if (!Utility.stringIsEmpty(data.partner)) {
                                        AnalyticsHelper.onEvent(Utility.getContext(), data.partner + "_Info_View", "videoinfo");
                                    }
                                    // Drops info whose own id differs from the current video, even
                                    // when the tag matched.
                                    if (data.id != videoId) return;
                                    if (data.isVideoOffline()) {
                                        DomainStats.trackVideoOffline(data);
                                    }
                                    WebVideoItem lastUpdate = data.lastUpdateEpisode;
                                    // Prunes stored play history using the collection id and
                                    // number of the latest updated episode.
                                    if (lastUpdate != null) {
                                        WebPlayHistory.deletePlayHistoryByMaxNumber(lastUpdate.collectionId, lastUpdate.number);
                                    }
                                    // The formatted text goes to onDataLoaded with both flags
                                    // false and code 0; a null result becomes an empty string.
                                    response = DimenUtil.formatResponse(response);
                                    response = response == null ? "" : response;
                                    onDataLoaded(requestId, dataId, imageId, index, dataType, response, false, false, 0);
                                    // Play option buttons are built only after onDataLoaded has
                                    // received the text.
                                    updatePlayOptions(data);
                                }
                                @Override
                                public void RequestError(Object tag, final int errorCode, String message) {
                                    if (activity == null || ((Integer)tag).intValue() != videoId)
                                        return;
                                    // On failure the cached copy is used; onDataLoaded gets the
                                    // second flag true plus the error code, so the scene can tell
                                    // fallback data apart.
                                    String response = CacheManager.loadCache(requestId, CacheManager.CacheType.WebVideoData, false);
                                    response = DimenUtil.formatResponse(response);
                                    onDataLoaded(requestId, dataId, imageId, index, dataType, response == null ? "" : response, false, true, errorCode);
                                    // Options are rebuilt from the cache only when it parses as a
                                    // JSON object; otherwise the scene keeps just the raw text.
                                    Object data = JsonParser.parseJSONObject(response);
                                    if (data == null || !(data instanceof JSONObject))
                                        return;
                                    final WebVideoInfo info = WebVideoInfo.parseJson((JSONObject)data);
                                    updatePlayOptions(info);
                                }
                            }, videoId, !forceRefresh);
                        }
                    }).start();
                } else {
                    pendingData = new PendingData(dataId, imageId, index, dataType, subId, extraId, text);
                }
                break;
            case 12:
                // Type 12 selects collection subId; a subId of zero or less does nothing.
                if (subId > 0) {
                    nextEpisodeTipShown = false;
                    playPositionChanged = false;
                    cancelTipTimer();
                    final int navId = subId;
                    final WebVideo currentWebVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                    // Needs shared info for this very video; otherwise it returns before
                    // currentNavId changes.
                    if (currentWebVideo == null || currentWebVideo.getVideoInfo() == null || currentWebVideo.getVideoInfo().id != videoId) return;
                    currentNavId = navId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final WebVideoInfo videoInfo = currentWebVideo.getVideoInfo();
                            // Marks the chosen collection as current on the shared info, off the
                            // main thread, before its items are fetched.
                            videoInfo.setCurrentNavById(navId);
                            final WebVideoCollection navObj = videoInfo.getWebVideoCollection();
                            if (navObj == null) return;
                            final String itemListUrl = AppConfig.getCollectionItemsUrl(navObj.getCollectionId());
                            ApiClient.requestStringCache(itemListUrl, new AsyncRequest() {
                                @Override
                                public void RequestComplete(Object tag, Object result) {
                                    // Only the info's id is checked here, not the tag, so a reply
                                    // after a video switch is dropped.
                                    if (videoInfo != null && videoInfo.id != videoId)
                                        return;
                                    String response = (String)result;
                                    Object entity = ApiClient.parseResponse(response, WebDataType.WEBVIDEOITEMLIST);
                                    // A new item list takes over the order of the list it
                                    // replaces, so the chosen sort survives a reload.
                                    if (entity != null && entity instanceof WebVideoItemCollection) {
                                        WebVideoItemCollection itemCollection = (WebVideoItemCollection)entity;
                                        if (videoInfo != null) {
                                            if (videoInfo.getWebVideoCollection() != null) {
                                                WebVideoCollection videoCollection = videoInfo.getWebVideoCollection();
                                                if (videoCollection.getCollection() != null) {
                                                    itemCollection.setOrder(videoCollection.getCollection().getOrder());
                                                }
                                            }
                                        }

                                        // Stores the fetched items on the collection object, where
                                        // type-15 history syncing later reads them.
                                        if (navObj != null)
                                            navObj.setCollection(itemCollection);
                                    }

                                    response = response == null ? "" : response;
                                    onDataLoaded(itemListUrl, dataId, imageId, index, dataType, response, false, false, 0);
                                }
                                @Override
                                public void RequestError(Object tag, final int errorCode, String message) {
                                    if (videoInfo != null && videoInfo.id != videoId)
                                        return;
                                    // Falls back to the cached item list, flagging the error the
                                    // same way as the info request.
                                    String response = CacheManager.loadCache(itemListUrl, CacheManager.CacheType.WebVideoData, false);
                                    response = response == null ? "" : response;
                                    onDataLoaded(itemListUrl, dataId, imageId, index, dataType, response, false, true, errorCode);
                                }
                            }, videoId, !forceRefresh);
                        }
                    }).start();
                }
                break;
            case 11:
            case 13:
                // Types 11 and 13 fetch video lists that differ only in the second argument of
                // getVideoListUrl, 6 or 100.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String itemListUrl = "";
                        if (dataType == 11) {
                            itemListUrl = AppConfig.getVideoListUrl(videoId, 6);
                        } else if (dataType == 13) {
                            itemListUrl = AppConfig.getVideoListUrl(videoId, 100);
                        }
                        final String finalItemListUrl = itemListUrl;
                        ApiClient.requestStringCache(finalItemListUrl, new AsyncRequest() {
                            @Override
                            public void RequestComplete(Object tag, Object result) {
                                // Same stale check as the info request: the tag must still equal
                                // videoId.
                                if (activity == null || ((Integer)tag).intValue() != videoId)
                                    return;
                                String s = (String)result;
                                s = s == null ? "" : s;
                                onDataLoaded(finalItemListUrl, dataId, imageId, index, dataType, s, false, false, 0);
                            }
                            @Override
                            public void RequestError(Object tag, final int errorCode, String message) {
                                if (activity == null || ((Integer)tag).intValue() != videoId)
                                    return;
                                // A missing cache entry becomes an empty string before
                                // onDataLoaded is called.
                                final String s = CacheManager.loadCache(finalItemListUrl, CacheManager.CacheType.WebVideoData, false);
                                onDataLoaded(finalItemListUrl, dataId, imageId, index, dataType, s == null ? "" : s, false, true, errorCode);
                            }
                        }, videoId, !forceRefresh);
                    }
                }).start();
                break;
            case 16:
                // Type 16 shows the next-episode tip, with text as the episode name; empty text is
                // ignored.
                if (Utility.stringIsEmpty(text)) return;
                // First request: show the tip and clear the flag after 2100 ms. A second request
                // inside that window hides the toast and calls onDataLoaded with the first flag
                // true. Calls 1 s apart hide the tip; calls 3 s apart show it twice.
                if (!nextEpisodeTipShown) {
                    nextEpisodeTipShown = true;
                    // The tip text is chosen by Utility.isTV() and formatted with the episode
                    // text.
                    String tip = String.format(activity.getString(Utility.isTV() ? R.string.movetonextepisodetipstv : R.string.movetonextepisodetipsphone), text);
                    activity.showMessage(tip, Gravity.BOTTOM);
                    cancelTipTimer();
                    tipTimer = new Timer(true);
                    tipTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            nextEpisodeTipShown = false;
                        }
                    }, 2100);
                    onDataLoaded(null, dataId, imageId, index, dataType, "", false, false, 0);
                } else {
                    cancelTipTimer();
                    activity.disMissToast();
                    nextEpisodeTipShown = false;
                    onDataLoaded(null, dataId, imageId, index, dataType, "", true, false, 0);
                }
                break;
            case 21:
                // Type 21 tracks a search for the given name and dispatches a WebVideo tile
                // transfer carrying -93 and that text.
                DomainStats.trackCounts("SearchStar", new String[]{"star"}, new String[]{text});
                TransferDispatcher.dispatch(activity, new TransferData(TileData.TileDataType.WebVideo.ordinal(), Integer.valueOf(-93), null, text));
                break;
            case 14:
                // Type 14 toggles the favorite, but only when the shared video is the one on
                // screen.
                final WebVideo currVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                if (currVideo != null && currVideo.id == videoId){
                    if (!isFavorite) {
                        DomainStats.trackCounts("FavVideo", new String[]{"video"}, new String[]{String.valueOf(currVideo.id)});
                        // Stores the video itself and then the favorite record stamped with the
                        // current time; button 3 switches to the cancel label.
                        WebVideo.insert(currVideo);
                        MyFavorite.insertFavorite(currVideo.id, System.currentTimeMillis(), VideoDataType.WebVideo);
                        favoriteChanged = true;
                        isFavorite = true;
                        updateButtonInfo(3, activity.getString(R.string.webvideoinfo_cancel_attention), "");
                    } else {
                        MyFavorite fav = MyFavorite.getFavoriteByWebVideoId(currVideo.id, VideoDataType.WebVideo);
                        // Removal runs only if a stored record exists, so a stale isFavorite flag
                        // cannot flip the button without a database change.
                        if (fav != null) {
                            MyFavorite.deleteFavorite(currVideo.id, VideoDataType.WebVideo);
                            WebVideo.checkWebVideo(currVideo.id);
                            isFavorite = false;
                            favoriteChanged = true;
                            updateButtonInfo(3, activity.getString(R.string.webvideoinfo_add_attention), "");
                        }
                    }
                }
                break;
            case 15:
                // Type 15 syncs stored play history with the loaded episodes in the background.
                Utility.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
                        // Needs shared info for this video with a current collection; otherwise
                        // there is nothing to mark.
                        if (webVideo == null || webVideo.id != videoId) return;
                        if (webVideo == null ||
                                webVideo.getVideoInfo() == null ||
                                webVideo.getVideoInfo().getWebVideoCollection() == null)
                            return;

                        WebPlayHistory currentHistory = WebPlayHistory.getHistory(videoId);
                        WebVideoItem lastUpdate = webVideo.getVideoInfo().lastUpdateEpisode;
                        int webVideoNavId = webVideo.getVideoInfo().getWebVideoCollection().getCollectionId();
                        // The latest episode and the last played history count only if they belong
                        // to the collection now shown.
                        if (lastUpdate != null && lastUpdate.collectionId != webVideoNavId)
                            lastUpdate = null;
                        if (currentHistory != null && currentHistory.season != webVideoNavId)
                            currentHistory = null;
                        boolean lastUpdateDone = false;
                        ArrayList<WebPlayHistory> histories = WebPlayHistory.getHistoryList(videoId, webVideoNavId);
                        boolean hasHistory = histories != null && histories.size() > 0;
                        if (hasHistory) {
                            // Each history entry marks its episode with state 1 if it is the last
                            // played one, else 0, and a truncated percent: play percent 0.456
                            // gives 45.
                            for (WebPlayHistory h : histories) {
                                if (h == null) continue;
                                boolean isCurrent = false;
                                if (currentHistory != null && currentHistory.episode == h.episode) {
                                    isCurrent = true;
                                    if (lastUpdate != null) {
                                        // Remembers when the last played episode is also the
                                        // latest update, so it is not marked twice.
                                        if (lastUpdate.number == currentHistory.episode) {
                                            lastUpdateDone = true;
                                        }
                                    }
                                }
                                final int cur = isCurrent ? 1 : 0;
                                final int percent = (int)(h.getPlayPercent() * 100);
                                final int episode = h.episode;
                                updateCollectionItem(cur, percent, episode);
                            }
                        }
                        // The latest update gets state 2 with percent -1, unless it was already
                        // marked as the current episode.
                        if (lastUpdate != null && !lastUpdateDone) {
                            final int episodeNumber = lastUpdate.number;
                            updateCollectionItem(2, -1, episodeNumber);
                        }
                        WebVideoItemCollection collection = webVideo.getVideoInfo().getWebVideoCollection().getCollection();
                        // A second pass refreshes stored history from the loaded items, and only
                        // runs when both are present.
                        if (hasHistory &&
                                collection != null &&
                                collection.getItems() != null &&
                                collection.getItems().size() > 0) {
                            // Items are keyed by episode number; a later item with the same number
                            // replaces an earlier one.
                            SparseArray<WebVideoItem> ready = new SparseArray<WebVideoItem>();
                            for (WebVideoItem item : collection.getItems()) {
                                // Stops at once if the video or collection changed while this
                                // background job ran.
                                if (webVideo.id != videoId || webVideoNavId != currentNavId) return;
                                if (item != null)
                                    ready.put(item.number, item);
                            }
                            if (ready.size() > 0) {
                                WebVideoItem currVideoItem = webVideo.getVideoInfo().getCurrentItem();
                                for (WebPlayHistory h : histories) {
                                    if (webVideo.id != videoId || webVideoNavId != currentNavId) return;
                                    if (h == null) continue;
                                    WebVideoItem item = ready.get(h.episode);
                                    // A history entry is skipped when no item has its episode
                                    // number or the item belongs to another collection.
                                    if (item == null || item.collectionId != h.season || (item.number != h.episode && item.episodeId != h.episodeId)) continue;
                                    // Each field is copied from the item only when the item has a
                                    // value (positive id or non-empty text) that differs from the
                                    // stored one.
                                    boolean numberChanged = item.number > 0 && item.number != h.episode;
                                    if (numberChanged)
                                        h.episode = item.number;
                                    boolean episodeIdChanged = item.episodeId > 0 && item.episodeId != h.episodeId;
                                    if (episodeIdChanged)
                                        h.episodeId = item.episodeId;
                                    boolean titleChanged = !Utility.stringIsEmpty(item.title) && !item.title.equals(h.episodeTitle);
                                    if (titleChanged)
                                        h.episodeTitle = item.title;
                                    boolean descChanged = !Utility.stringIsEmpty(item.desc) && !item.desc.equals(h.episodeDesc);
                                    if (descChanged)
                                        h.episodeDesc = item.desc;

                                    // Any change rewrites the whole history row with all its
                                    // fields.
                                    if (numberChanged || episodeIdChanged || titleChanged || descChanged) {
                                        WebPlayHistory.insertHistory(h.videoId, h.url, h.position, h.duration, h.season, h.episode, h.episodeId, h.episodeTitle, h.episodeDesc, h.paidContent);
                                        // When the changed episode is the shared current item
                                        // (same collection, and same number or episode id), the
                                        // item is updated too and set back on the info.
                                        if (currVideoItem != null && currVideoItem.collectionId == item.collectionId && (currVideoItem.number == item.number || currVideoItem.episodeId == item.episodeId)) {
                                            if (numberChanged)
                                                currVideoItem.number = item.number;
                                            if (episodeIdChanged)
                                                currVideoItem.episodeId = item.episodeId;
                                            if (titleChanged)
                                                currVideoItem.title = item.title;
                                            if (descChanged)
                                                currVideoItem.desc = item.desc;
                                            webVideo.getVideoInfo().setCurrentItem(currVideoItem);

                                            // A title change reposts refreshTask after 10 ms, so
                                            // the new title reaches the screen.
                                            if (titleChanged && refreshTask != null)
                                                postDelayedTask(refreshTask, 10);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                break;
            default:
                super.loadImage(dataId, imageId, index, dataType, subId, extraId, text);
                break;
        }
    }

    // Pushes an episode's play state to the scene on the GL thread.
    private void updateCollectionItem(final int state, final int percent, final int episode) {
        // Updates requested while the scene is paused or without an activity are dropped, not
        // queued.
        if (activity != null && !paused) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    SceneManager.instance.updateVideoCollectionItem(state, percent, episode);
                }
            });
        }
    }

    private void updatePlayOptions(final WebVideoInfo data) {
        // Info for any video other than the current one is ignored.
        if (data == null || data.id != videoId) return;
        // Builds a fresh WebVideo from the info; an empty image URL falls back to the default icon
        // for that id.
        ready = false;
        currentVideo = new WebVideo();
        currentVideo.id = data.id;
        currentVideo.icon = Utility.stringIsEmpty(data.imgUrl) ? AppConfig.getDefaultIcon(data.id) : data.imgUrl;
        currentVideo.label = data.label;
        currentVideo.name = data.title;
        currentVideo.videoDefinition = data.vd;
        currentVideo.setVideoInfo(data);

        // Publishing here makes types 12, 14 and 15 act on this info from now on.
        WebVideoContext.shareInstance.setCurrentWebVideo(currentVideo);

        final boolean isSingle = data.isSingle();
        // Any exception while building options is caught and ignored, so the search-data insert
        // and offline message below still run.
        try {
            if (activity != null && data != null && data.id == videoId) {
                final HashMap<String, String> options = new HashMap<String, String>();
                // An offline video shows its offline label as the play title with an empty
                // subtitle.
                if (data.isVideoOffline()) {
                    options.put("lastplaytitle", data.getVideoOfflineLable());
                    options.put("lastplaysubtitle", "");
                } else {
                    WebVideoItem nextItem = data.getNextPlayItemCocos2d(true);
                    if (nextItem != null) {
                        String subTitle = "";
                        WebVideoCollection nav = data.getNavById(nextItem.collectionId);
                        // For multi-episode videos the subtitle is the collection title joined
                        // directly to the item title, e.g. "S2" + "Ep5" gives "S2Ep5". The title
                        // depends on whether any play history exists.
                        if (!isSingle) {
                            WebPlayHistory history = WebPlayHistory.getHistory(data.id);
                            subTitle = Utility.checkNullString(nextItem.title);
                            if (nav != null) {
                                // The next item's collection id is overwritten with the id of the
                                // collection found for it.
                                nextItem.collectionId = nav.getCollectionId();
                                subTitle = Utility.checkNullString(nav.getTitle()) + subTitle;
                            }
                            options.put("lastplaytitle", activity.getString((history != null) ? R.string.webvideoinfo_option_lastplaytitle : R.string.webvideoinfo_option_toplay));
                        } else {
                            options.put("lastplaytitle", activity.getString(R.string.webvideoinfo_option_continuetoplay));
                        }
                        options.put("lastplaysubtitle", subTitle);
                    } else {
                        // Without a next item, only single videos get a play title; multi-episode
                        // videos get none.
                        if (isSingle) {
                            options.put("lastplaytitle", activity.getString(R.string.webvideoinfo_option_toplay));
                            options.put("lastplaysubtitle", "");
                        }
                    }
                    if (!data.isSingle()) {
                        options.put("episodetitle", activity.getString(R.string.webvideoinfo_option_episode));
                        // A latest-update entry appears only when the latest episode is a
                        // different collection or number from the next item to play.
                        if (data.lastUpdateEpisode != null && nextItem != null && (nextItem.collectionId != data.lastUpdateEpisode.collectionId || data.lastUpdateEpisode.number != nextItem.number)) {
                            options.put("updatetitle", activity.getString(R.string.webvideoinfo_option_lastupdatetitle));
                            WebVideoCollection nav = data.getNavById(data.lastUpdateEpisode.collectionId);
                            String subTitle = Utility.checkNullString(data.lastUpdateEpisode.title);
                            subTitle = nav != null ? Utility.checkNullString(nav.getTitle()) + subTitle : subTitle;
                            options.put("updatesubtitle", subTitle);
                        }
                    }
                }
                // The favorite label reflects isFavorite as it was set when loading began or by a
                // later toggle.
                options.put("favoritetitle", activity.getString(isFavorite ? R.string.webvideoinfo_cancel_attention : R.string.webvideoinfo_add_attention));
                // Runs on the main handler after 20 ms and re-posts itself every 100 ms while
                // SceneManager reports isLoaded. If the scene is paused it only sets ready;
                // otherwise it sends every option at once as button -1.
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || data == null || data.id != videoId) return;
                        if (SceneManager.instance.isLoaded()) {
                            postDelayedTask(this, 100);
                        } else if (paused) {
                            ready = true;
                        } else {
                            updateButtonInfo(-1, DimenUtil.formatPlayOptions(options), "");
                        }
                    }
                }, 20);
            }
        } catch (Exception e) {
        }
        // Search data for the video is stored in the background, whether or not options were
        // built.
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (activity == null || data == null) return;
                TileData.insertSearchData(activity, data);
            }
        });
        if (data != null && data.isVideoOffline() && activity != null) {
            activity.showMessage(data.getVideoOfflineMessage(), Gravity.BOTTOM);
        }
    }

    /**
     * Drops updates for a missing activity, a paused scene or null text. The GL-thread task checks
     * again because the scene may pause between posting and running.
     */
    private synchronized void updateButtonInfo(final int buttonId, final String title, final String url) {
        if (activity == null || paused || title == null || url == null) return;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || paused) return;
                SceneManager.instance.updateBtnInfo(buttonId, title, url);
            }
        });
    }

    @Override
    public final void notify(String action, Object arg1, Object arg2) {
        // Only play-position changes for the video on screen are noted; every other action is
        // ignored.
        if ("notify_webvideoplayposition_changed".equals(action)) {
            WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
            if (webVideo != null && webVideo.id == videoId) {
                playPositionChanged = true;
            }
        }
    }

    private void postDelayedTask(Runnable task, long delayMillis) {
        // A null task or a missing handler makes the call a no-op.
        if (activity == null || activity.MainHandler == null || task == null) return;

        // Removing first leaves one pending run: posting refreshTask at 300 ms and then at 10 ms
        // keeps only the 10 ms run.
        activity.MainHandler.removeCallbacks(task);
        activity.MainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Non-positive data ids are always forwarded; other images pass only if they match the current
     * collection or video, so late images for a previous video are dropped.
     */
    @Override
    public final void onImageReady(long dataId, int imageId, int index, int dataType, int subId, int extraId, String text) {
        // Type 24 images belong to the current nav, all others to the current video.
        if (dataId <= 0 || (dataType == 24 && dataId == currentNavId) || (dataType != 24 && dataId == videoId))
            super.onImageReady(dataId, imageId, index, dataType, subId, extraId, text);
    }

    /**
     * Cancels and purges the timer and clears the field; calling it with no timer does nothing.
     */
    private void cancelTipTimer() {
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer.purge();
            tipTimer = null;
        }
    }
}
