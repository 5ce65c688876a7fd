/*
 * Loads video data from the server and holds per-session video state: the current nav collection,
 * the current video, a video id opened from search, and a per-channel cache of filter conditions
 * kept through soft references. Each asynchronous loader builds a URL with AppConfig, starts an
 * ApiClient request tagged with a context type code, and reports through OnLoadContextListener.
 * Where the info or episode list carries PaidContent2, it first settles paid state with
 * PaidContentManager. Blocking helpers fetch video lists in batches and related lists, and the
 * upgrade check merges remote changes into local records and sends ObserverManager notifications.
 */
package com.jalronor.android.model;

import android.util.SparseArray;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.WebDataType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.DomainStats;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.partner.PaidContent;
import com.jalronor.android.partner.PaidContent2;
import com.jalronor.android.partner.PaidContentManager;
import com.jalronor.android.partner.SponsoredContent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebVideoContext
{

    /**
     * Shared instance; getEpisodeList(int, int, int, boolean) reads the current video from it and
     * starts its load through it. The class declares no constructor, so the implicit public one
     * still allows other instances, each with its own state.
     */
    public static final WebVideoContext shareInstance = new WebVideoContext();
    /**
     * These type values are passed to ApiClient with each request, one per kind of loaded
     * context.
     */
    public static final int kWebVideoContextType = 0;
    public static final int kWebVideoInfoContextType = 1;
    public static final int kWebVideoNavContextType = 2;
    public static final int kWebVideoItemContextType = 3;
    public static final int kWebVideoFilterContextType = 4;
    public static final int kWebVideoUpgradeAttentionAndRecentlyContextType = 5;
    /**
     * Holds no data until setCurrentWebVideoNav is called; getters simply return null before that.
     */
    private WebVideoCollection currentWebVideoNav;
    /**
     * getEpisodeList(int, int, int, boolean) compares this video's id with the requested one and
     * uses its cached info.
     */
    private WebVideo currentWebVideo;
    private int videoIdFromSearch;
    /**
     * Keyed by channel id and created lazily on the first non-null set. Soft references let the
     * garbage collector reclaim a list under memory pressure, so an entry that was set can later
     * read back as null.
     */
    private SparseArray<SoftReference<ArrayList<FilterCondition>>> filterConditionCache;

    /**
     * Returns null in three cases: no cache has been created yet, the channel has no entry, or the
     * list was reclaimed. Callers must treat null as not loaded, for example by calling
     * getTvFilterList, which refills this cache.
     */
    public ArrayList<FilterCondition> getCurrentFilterCondition(final int channelId)
    {
        ArrayList<FilterCondition> result = null;
        if (filterConditionCache == null)
            return result;
        SoftReference<ArrayList<FilterCondition>> ref = filterConditionCache.get(channelId);
        if (ref != null)
            result = ref.get();
        return result;
    }

    /**
     * A null list is ignored, so any earlier entry for the channel stays. A non-null list replaces
     * the channel's previous entry.
     */
    public void setCurrentFilterCondition(final int channelId, ArrayList<FilterCondition> filterList)
    {
        if (filterList != null)
        {
            if (filterConditionCache == null)
                filterConditionCache = new SparseArray<SoftReference<ArrayList<FilterCondition>>>();
            filterConditionCache.put(channelId, new SoftReference<ArrayList<FilterCondition>>(filterList));
        }
    }

    public WebVideoCollection getCurrentWebVideoNav()
    {
        return currentWebVideoNav;
    }

    public void setCurrentWebVideoNav(WebVideoCollection currentWebVideoNav)
    {
        this.currentWebVideoNav = currentWebVideoNav;
    }

    public WebVideo getCurrentWebVideo()
    {
        return currentWebVideo;
    }

    public void setCurrentWebVideo(WebVideo currentWebVideo)
    {
        this.currentWebVideo = currentWebVideo;
    }

    public void setVideoIdFromSearch(int id)
    {
        videoIdFromSearch = id;
        // Only ids above zero are logged and counted, so storing 0 or a negative id records the
        // value without a tracking event.
        if (videoIdFromSearch > 0)
        {
            Utility.LogD("my", "ViewVideoFromSearch " + String.valueOf(videoIdFromSearch));
            String[] keys = new String[1];
            keys[0] = "video";
            String[] values = new String[1];
            values[0] = String.valueOf(videoIdFromSearch);
            // Sends one count event named ViewVideoFromSearch, whose single key "video" carries
            // the id as text.
            DomainStats.trackCounts("ViewVideoFromSearch", keys, values);
        }
    }

    public int getVideoIdFromSearch()
    {
        return videoIdFromSearch;
    }

    /**
     * The success object's type depends on the loader: WebVideoInfo, WebVideoItemCollection, a
     * filter list, or the fetched ArrayList of WebVideo. The local error codes are 6 for a null
     * answer or missing input, 2 for an answer of the wrong type, 65535 for an empty URL, and 0
     * for an empty upgrade fetch. Other codes come from the request.
     */
    public static interface OnLoadContextListener
    {
        public void OnLoadSuccess(Object object);

        public void OnLoadError(int error, String msg);
    }

    /**
     * Loads a video's info asynchronously and hands the WebVideoInfo to the listener.
     * isRefreshCache and kWebVideoInfoContextType are passed to ApiClient unchanged.
     */
    public void getWebVideoInfo(int videoId, final OnLoadContextListener listener,
            boolean isRefreshCache)
    {
        String url = AppConfig.getWebVideoInfoUrl(videoId);
        ApiClient.requestVideoIntro(url, new AsyncRequest()
        {

            @Override
            public void RequestError(Object sender, int error, String msg)
            {
                if (listener != null)
                {
                    listener.OnLoadError(error, msg);
                }
            }

            @Override
            public void RequestComplete(Object sender, Object object)
            {
                final Object result = object;
                // A null parse result is reported as error 6 and nothing else runs.
                if (result == null)
                {
                    if (listener != null)
                    {
                        listener.OnLoadError(6, "requet WebVideoInfo null");
                    }
                    return;
                }
                if (result instanceof WebVideoInfo)
                {
                    WebVideoInfo _webVideoInfo = (WebVideoInfo) result;
                    // Videos with a partner log an analytics event named after the partner plus
                    // "_Info_View".
                    if (!Utility.stringIsEmpty(_webVideoInfo.partner))
                    {
                        String event = _webVideoInfo.partner + "_Info_View";
                        AnalyticsHelper.onEvent(Utility.getContext(), event, "videoinfo");
                    }
                    // Offline videos are only tracked here; the info is still delivered below.
                    if (_webVideoInfo.isVideoOffline())
                    {
                        DomainStats.trackVideoOffline(_webVideoInfo);
                    }
                    // Success is delivered at once when there is no paid content. PaidContent2
                    // delays it until the paid state is checked. SponsoredContent delivers it at
                    // once.
                    if (_webVideoInfo.paidContent != null)
                    {
                        if (_webVideoInfo.paidContent instanceof PaidContent2)
                        {
                            PaidContent2 pc = (PaidContent2) _webVideoInfo.paidContent;
                            // The return value is not used.
                            _webVideoInfo.getWebVideoCollections();
                            PaidContent firstPaidContent = null;
                            if (_webVideoInfo.firstEpisode != null)
                            {
                                firstPaidContent = _webVideoInfo.firstEpisode.paidContent;
                            }
                            PaidContent recommendPaidContent = null;
                            if (_webVideoInfo.recommond != null)
                            {
                                recommendPaidContent = _webVideoInfo.recommond.paidContent;
                            }

                            // The listener is notified only from inside this callback, after
                            // setPaid has stored the reported status on the PaidContent2 handed
                            // back. The delivered object is still the original WebVideoInfo.
                            PaidContentManager.getInstance().checkPaidState(pc, new PaidContentManager.PartnerStateListener()
                            {

                                @Override
                                public void onPaidStateChecked(PaidContent2 pc, boolean status)
                                {
                                    if (pc != null)
                                    {
                                        pc.setPaid(status);
                                    }

                                    if (listener != null)
                                    {
                                        listener.OnLoadSuccess(result);
                                    }
                                }
                            });
                        }
                        else if (_webVideoInfo.paidContent instanceof SponsoredContent)
                        {
                            PaidContent pc = _webVideoInfo.paidContent;
                            if (listener != null)
                            {
                                listener.OnLoadSuccess(result);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.OnLoadSuccess(result);
                    }
                }
                else
                {
                    if (listener != null)
                    {
                        // Any non-null answer that is not a WebVideoInfo is reported as error 2.
                        listener.OnLoadError(2, "object not instance of  WebVideoInfo");
                    }
                }
            }

        }, Integer.valueOf(kWebVideoInfoContextType), isRefreshCache);
    }

    /**
     * Loads the episode list into the given collection. A null info fails at once with error 6.
     * When the info carries PaidContent2, each episode's paid and free flags are set before
     * delivery.
     */
    public void getEpisodeList(final WebVideoInfo _webVideoInfo, final WebVideoCollection collection,
            final OnLoadContextListener listener, boolean isRefreshCache)
    {
        if (_webVideoInfo == null)
        {
            if (listener != null)
            {
                listener.OnLoadError(6, "invalid input paramaters");
            }
            return;
        }

        // With a null collection the url keeps this initial value and is still passed to the
        // request. The overload below reports that case as error 65535 instead.
        String url = "";
        if (collection != null)
        {
            url = AppConfig.getEpisodeListUrl(collection.getCollectionId());
        }

        ApiClient.requestVideoItemList(url, new AsyncRequest()
        {

            @Override
            public void RequestError(Object sender, int error, String msg)
            {
                if (listener != null)
                {
                    listener.OnLoadError(error, msg);
                }
            }

            @Override
            public void RequestComplete(Object sender, Object object)
            {
                final Object result = object;
                if (result == null)
                {
                    if (listener != null)
                    {
                        listener.OnLoadError(6, "requet webvideo item null");
                    }
                    return;
                }
                if (result instanceof WebVideoItemCollection)
                {
                    final WebVideoItemCollection itemCollection = (WebVideoItemCollection) result;
                    // Copies the sort order of the info's own current episode list to the new
                    // list, so switching lists keeps the ordering the user chose.
                    if (_webVideoInfo != null && _webVideoInfo.getWebVideoCollection() != null
                            && _webVideoInfo.getWebVideoCollection().getCollection() != null)
                    {
                        itemCollection.setOrder(_webVideoInfo.getWebVideoCollection().getCollection().getOrder());
                    }
                    if (collection != null)
                    {
                        // The fetched list replaces the collection's previous list before the
                        // listener hears of it.
                        collection.setCollection(itemCollection);
                    }
                    PaidContent pc = _webVideoInfo.paidContent;
                    // Without PaidContent2 the list is delivered as is, with no paid or free
                    // marking.
                    if (pc == null || !(pc instanceof PaidContent2))
                    {
                        if (listener != null)
                        {
                            listener.OnLoadSuccess(result);
                        }
                        return;
                    }
                    final PaidContent2 pc2 = (PaidContent2) pc;
                    // Items are marked only after the refresh callback, so the listener is called
                    // from inside it.
                    PaidContentManager.getInstance().refreshPaidContent(pc2, new PaidContentManager.PartnerRefreshListener()
                    {

                        @Override
                        public void onRefreshed()
                        {
                            ArrayList<WebVideoItem> items = itemCollection.getItems();
                            if (items != null && items.size() > 0)
                            {
                                // The free limit is applied by position in the whole list,
                                // counting null and non-paid items too. With a free episode count
                                // of 3, indexes 0, 1 and 2 are free, and index 3 onward is not.
                                for (int i = 0; i < items.size(); i++)
                                {
                                    WebVideoItem item = items.get(i);
                                    if (item != null && item.paidContent != null
                                            && item.paidContent instanceof PaidContent2)
                                    {
                                        PaidContent2 ipc2 = (PaidContent2) item.paidContent;

                                        // A paid show marks every PaidContent2 episode as paid. An
                                        // unpaid show leaves each episode's own paid flag
                                        // unchanged.
                                        if (pc2.isPaid())
                                        {
                                            ipc2.setPaid(true);
                                        }

                                        // only the first episodes up to the free count are free
                                        if (i > PaidContentManager.getInstance().getFreeEpisodeCount() - 1)
                                            ipc2.setFree(false);
                                        else
                                            ipc2.setFree(true);
                                    }
                                }
                            }
                            if (listener != null)
                            {
                                // Delivers the same object as result, now with its items marked.
                                listener.OnLoadSuccess(itemCollection);
                            }
                        }
                    });
                }
                else
                {
                    if (listener != null)
                    {
                        listener.OnLoadError(2, "object not instance of  webvideo item");
                    }
                }
            }

        }, Integer.valueOf(kWebVideoItemContextType), isRefreshCache);
    }

    /**
     * Same as the overload above, but the target collection is taken from the info itself. No paid
     * or free marking is done here.
     */
    public void getEpisodeList(final WebVideoInfo _webVideoInfo, final OnLoadContextListener listener, boolean isRefreshCache)
    {
        if (_webVideoInfo == null)
        {
            if (listener != null)
            {
                listener.OnLoadError(6, "invalid input paramaters");
            }
            return;
        }
        String url = "";
        final WebVideoCollection collection = _webVideoInfo.getWebVideoCollection();
        if (collection != null)
        {
            url = AppConfig.getEpisodeListUrl(collection.getCollectionId());
        }
        // An empty URL, from a missing collection or an empty AppConfig result, is reported as
        // error 65535.
        if (Utility.stringIsEmpty(url) && listener != null)
        {
            listener.OnLoadError(65535, "request url is null");
            return;
        }
        ApiClient.requestVideoItemList(url, new AsyncRequest()
        {

            @Override
            public void RequestError(Object sender, int error, String msg)
            {
                if (listener != null)
                {
                    listener.OnLoadError(error, msg);
                }
            }

            @Override
            public void RequestComplete(Object sender, Object object)
            {
                final Object result = object;
                if (result == null)
                {
                    if (listener != null)
                    {
                        listener.OnLoadError(6, "requet webvideo item null");
                    }
                    return;
                }
                if (result instanceof WebVideoItemCollection)
                {
                    final WebVideoItemCollection itemCollection = (WebVideoItemCollection) result;
                    if (collection != null)
                    {
                        // The previous list's order is read before setCollection replaces that
                        // list, so the order carries over to the new list.
                        if (collection.getCollection() != null)
                        {
                            itemCollection.setOrder(collection.getCollection().getOrder());
                        }
                        collection.setCollection(itemCollection);
                    }
                    if (listener != null)
                    {
                        listener.OnLoadSuccess(itemCollection);
                    }
                }
                else
                {
                    if (listener != null)
                    {
                        listener.OnLoadError(2, "object not instance of  webvideo item");
                    }
                }
            }

        }, Integer.valueOf(kWebVideoItemContextType), isRefreshCache);
    }

    /**
     * Notification-based loader: it works only when the shared current video has this id and its
     * info has a nav with collectionId. Otherwise it returns without loading or notifying.
     */
    public void getEpisodeList(final int videoId, final int observerId,
            final int collectionId, boolean isRefreshCache)
    {
        WebVideo currentVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
        WebVideoInfo webVideoInfo = null;
        WebVideoCollection collection = null;
        if (currentVideo != null && currentVideo.id == videoId)
        {
            webVideoInfo = currentVideo.getVideoInfo();
            if (webVideoInfo != null)
            {
                collection = webVideoInfo.getNavById(collectionId);
            }
        }
        if (webVideoInfo != null && collection != null)
        {
            WebVideoContext.shareInstance.getEpisodeList(webVideoInfo, collection, new OnLoadContextListener()
            {

                @Override
                public void OnLoadSuccess(Object object)
                {
                    // Observers registered for "notify_episodelist_changed" receive observerId as
                    // the tag and the loaded WebVideoItemCollection.
                    ObserverManager.getInstance().notify(
                            "notify_episodelist_changed", Integer.valueOf(observerId), object);
                }

                // Errors are dropped, so observers get no notification on failure.
                @Override
                public void OnLoadError(int error, String msg)
                {
                }

            }, isRefreshCache);
        }
    }

    /**
     * Always asks for a cache refresh by passing true. On success the list is stored in
     * filterConditionCache under channelId before the listener runs, so getCurrentFilterCondition
     * returns it afterwards.
     */
    public void getTvFilterList(final int channelId, final OnLoadContextListener listener)
    {
        ApiClient.requestTvFilter(AppConfig.getTvFilterListUrl(channelId), new AsyncRequest()
        {

            @Override
            public void RequestError(Object sender, int error, String msg)
            {
                if (listener != null)
                {
                    listener.OnLoadError(error, msg);
                }
            }

            @Override
            public void RequestComplete(Object sender, Object object)
            {
                Object result = object;
                if (result == null)
                {
                    if (listener != null)
                    {
                        listener.OnLoadError(6, "requet webvideo filter null");
                    }
                    return;
                }
                // Only the list type is checked; the elements are cast to FilterCondition without
                // checking.
                if (result instanceof ArrayList<?>)
                {
                    ArrayList<FilterCondition> filterList = (ArrayList<FilterCondition>) result;
                    setCurrentFilterCondition(channelId, filterList);
                    if (listener != null)
                    {
                        listener.OnLoadSuccess(filterList);
                    }
                }
                else
                {
                    if (listener != null)
                    {
                        listener.OnLoadError(2, "object not instance of  webvideo filter");
                    }
                }
            }

        }, Integer.valueOf(kWebVideoFilterContextType), true);
    }

    /**
     * Blocking: it runs network requests on the calling thread, so it must not run on the UI
     * thread. Ids are sent in batches of 20; for 45 ids, batches 0 to 19, 20 to 39 and 40 to 44
     * make three requests. An empty list makes no request and returns an empty list.
     */
    public static ArrayList<WebVideo> getVideos(final List<Integer> vids)
    {
        int batch = 20;
        ArrayList<WebVideo> result = new ArrayList<WebVideo>();
        for (int i = 0; i < vids.size(); )
        {
            // End index, exclusive, of the current batch; the inner loop moves i up to it, which
            // advances the outer loop.
            int readed = Math.min(i + batch, vids.size());
            ArrayList<Integer> vidsForQuery = new ArrayList<Integer>();
            for (; i < readed; i++)
            {
                vidsForQuery.add(vids.get(i));
            }
            if (vidsForQuery.size() > 0)
            {
                // The batch's ids are all put into one list URL.
                String url = AppConfig.getWebVideoListUrl(vidsForQuery.toArray(new Integer[0]));
                Object object = ApiClient.parseResponse(HttpRequest.httpRequestString(url), WebDataType.WEBVIDEO);
                if (object != null && object instanceof WebVideoList)
                {
                    WebVideoList webVideoList = (WebVideoList) object;
                    if (webVideoList != null && webVideoList.videos != null)
                    {
                        result.addAll(webVideoList.videos);
                    }
                    else
                    {
                        // A batch with no videos stops the whole fetch. Videos from earlier
                        // batches are kept, so the result can be partial.
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Blocking: the videos related to videoId as list items; null when the answer is no list.
     */
    public List getRelatedWebVideos(int videoId)
    {
        return getRelatedList(AppConfig.getRelatedVideosUrl(videoId));
    }

    /**
     * Blocking: up to 100 play lists related to videoId as list items; null when the answer is no
     * list.
     */
    public List getRelatedAlbums(int videoId)
    {
        return getRelatedList(AppConfig.getRelatedAlbumsUrl(videoId, 100));
    }

    /**
     * Blocking fetch and parse as TOPICSITEMLIST. Any answer that is not a List, including null,
     * gives null.
     */
    private static List getRelatedList(String url)
    {
        Object object = ApiClient.parseResponse(HttpRequest.httpRequestString(url), WebDataType.TOPICSITEMLIST);
        return object instanceof List ? (List) object : null;
    }

    /**
     * Fetches the given ids in the background and compares each with its local record. Changed
     * labels, names and icons are written locally and observers are told. A null or empty id list
     * returns without calling the listener. Passing notify as "notify_singlewebvideo_changed" also
     * sends one notification for each changed video.
     */
    public void getUpgradeAttentionAndRecentlyVideoList(final List<Integer> vids,
            final OnLoadContextListener listener, final String notify)
    {
        if (vids == null || vids.size() == 0)
            return;
        Utility.runInBackground(new Runnable()
        {

            @Override
            public void run()
            {
                // Runs getVideos on the background thread, so its network calls stay off the
                // caller's thread.
                ArrayList<WebVideo> webVideoUpgradeList = getVideos(vids);
                if (webVideoUpgradeList == null || webVideoUpgradeList.size() <= 0)
                {
                    // An empty fetch, including a failed first batch, is reported as error 0 with
                    // a null message.
                    if (listener != null)
                        listener.OnLoadError(0, null);
                    return;
                }
                // local records -99 and -98, loaded lazily
                WebVideo[] recentRW = new WebVideo[1];
                WebVideo[] favoriteRW = new WebVideo[1];
                // Set inside the loop and acted on once after it, so many changed videos still
                // produce at most one notification of each kind.
                boolean needReloadFavorite = false;
                boolean needToReloadRecently = false;
                boolean needToReloadPlayPosition = false;
                for (WebVideo _remoteWebVideoInfo : webVideoUpgradeList)
                {
                    if (_remoteWebVideoInfo == null)
                        continue;

                    // Remote videos with no local record are skipped; only stored videos are
                    // updated.
                    WebVideo _localWebVideoInfo = WebVideo.getWebVideoById(_remoteWebVideoInfo.id);
                    if (_localWebVideoInfo == null)
                        continue;

                    boolean upgrade = false;
                    boolean labelUpgrade = false;
                    // A non-empty remote label that differs from the local one counts as a label
                    // upgrade. The whole remote record is written with WebVideo.update.
                    if (!Utility.stringIsEmpty(_remoteWebVideoInfo.label)
                            && !_remoteWebVideoInfo.label.equals(_localWebVideoInfo.label))
                    {
                        labelUpgrade = true;
                        upgrade = true;
                        WebVideo.update(_remoteWebVideoInfo);
                    }
                    boolean titleUpgrade = (!Utility.stringIsEmpty(_remoteWebVideoInfo.name) && !_remoteWebVideoInfo.name.equals(_localWebVideoInfo.name)) ? true
                            : false;
                    boolean iconUpgrade = (!Utility.stringIsEmpty(_remoteWebVideoInfo.icon) && !_remoteWebVideoInfo.icon.equals(_localWebVideoInfo.icon)) ? true
                            : false;
                    // Name and icon are written on their own only when the label did not change.
                    // Before updateNameandIcon, the unchanged field is copied from the local
                    // record so it is not overwritten. For example, with a new name and the same
                    // icon, the local icon is copied into the remote object and both are stored.
                    if (!labelUpgrade && (titleUpgrade || iconUpgrade))
                    {
                        upgrade = true;
                        if (!titleUpgrade)
                        {
                            _remoteWebVideoInfo.name = _localWebVideoInfo.name;
                        }
                        if (!iconUpgrade)
                        {
                            _remoteWebVideoInfo.icon = _localWebVideoInfo.icon;
                        }
                        WebVideo.updateNameandIcon(_remoteWebVideoInfo.id, _remoteWebVideoInfo.name, _remoteWebVideoInfo.icon);
                    }

                    // Only label upgrades look up favorites. The lookup stops after the first
                    // favorite found, which sets both reload flags.
                    if (labelUpgrade && !needReloadFavorite)
                    {
                        MyFavorite favorite = MyFavorite.getFavoriteByWebVideoId(_remoteWebVideoInfo.id, VideoDataType.WebVideo);
                        if (favorite != null)
                        {
                            needReloadFavorite = true;
                            needToReloadRecently = true;
                        }
                    }
                    if (upgrade)
                    {
                        if (favoriteRW[0] == null)
                        {
                            // The -99 record is read on the first upgraded video and read again
                            // while that read returns null.
                            favoriteRW[0] = WebVideo.getLocalRecordWebVideoInfo(-99);
                        }
                        // Once a recently reload is already needed, the -98 record is no longer
                        // read or compared.
                        if (!needToReloadRecently)
                        {
                            if (recentRW[0] == null)
                            {
                                recentRW[0] = WebVideo.getLocalRecordWebVideoInfo(-98);
                            }
                            if (recentRW[0] != null && _remoteWebVideoInfo.id == recentRW[0].id)
                            {
                                needToReloadRecently = true;
                            }
                        }

                        // An upgraded video that matches the -99 record triggers the play position
                        // notification after the loop.
                        if (favoriteRW[0] != null && _remoteWebVideoInfo.id == favoriteRW[0].id)
                        {
                            needToReloadPlayPosition = true;
                        }
                        if (labelUpgrade)
                        {
                            // Only label upgrades stamp the current time, on the in-memory object
                            // that is handed to observers and to the listener.
                            _remoteWebVideoInfo.updateTime = new Date(System.currentTimeMillis());
                        }
                        if ("notify_singlewebvideo_changed".equals(notify))
                        {
                            // Unchanged name or icon is blanked so observers see only the fields
                            // that changed. The tag is 0 for a label change and 1 for a name or
                            // icon change only.
                            if (!titleUpgrade)
                            {
                                _remoteWebVideoInfo.name = "";
                            }
                            if (!iconUpgrade)
                            {
                                _remoteWebVideoInfo.icon = "";
                            }
                            ObserverManager.getInstance().notify(notify,
                                    Integer.valueOf(labelUpgrade ? 0 : 1), _remoteWebVideoInfo);
                        }
                    }

                }
                // The tag "notifyed" is passed with a null payload.
                if (needToReloadPlayPosition)
                {
                    ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", "notifyed", null);
                }
                // A favorite reload is sent with a null tag and takes precedence. A recently-only
                // reload is sent with the tag "notifyed", and only one of the two is sent.
                if (needReloadFavorite)
                {
                    ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
                }
                else if (needToReloadRecently)
                {
                    ObserverManager.getInstance().notify("notify_myfavorite_changed", "notifyed", null);
                }
                // Delivers the whole fetched list, including videos that did not change or had no
                // local record.
                if (listener != null)
                    listener.OnLoadSuccess(webVideoUpgradeList);
            }
        });
    }

    /**
     * Starts a new thread that runs the upgrade check over every locally stored video. It runs
     * only once the configured interval has passed since the last successful run.
     */
    public void checkMyFavoritUpgrade()
    {
        Thread myFavoriteThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Both values are in seconds; the default interval is 86400, one day. With last
                // 1000 and interval 86400, a check at now 50000 returns early because 87400 >=
                // 50000. The default last time of 0 lets the first check run.
                int last_time = AppConfig.getConfigInt("myfavorite_get_lasttime", 0);
                int get_interval = AppConfig.getConfigInt("myfavorite_get_interval", 86400);
                long now_time = System.currentTimeMillis() / 1000;
                if ((last_time + get_interval) >= now_time)
                    return;

                ArrayList<Integer> idList = WebVideo.getAllWebVideoIds();
                if (idList == null || idList.size() == 0)
                    return;

                // A null notify sends no per-video notifications, only the summary ones. The check
                // starts its own background task, so this thread finishes once the task is
                // started.
                getUpgradeAttentionAndRecentlyVideoList(idList, new OnLoadContextListener()
                {

                    @Override
                    public void OnLoadSuccess(Object object)
                    {
                        // Only success stores the time. After an error or an empty fetch the last
                        // time is unchanged, so the next call tries again.
                        AppConfig.setConfig("myfavorite_get_lasttime",
                                String.valueOf(System.currentTimeMillis() / 1000));
                    }

                    @Override
                    public void OnLoadError(int error, String msg)
                    {
                    }

                }, null);

            }
        });
        // Returns at once; callers get no result or callback from this method.
        myFavoriteThread.start();
    }

}
