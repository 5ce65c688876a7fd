/*
 * Schedules mid-roll adverts for a playing video from a list of time points: each point whose type
 * is standard becomes a MidAdvertPointBean, and its flags move it through request, tip, preload,
 * play and completion. The caller polls with the current position in seconds, in this order:
 * requestMidAdvert about three minutes before a point, then checkResetYoukuSoPath and
 * checkSendMidAdvertTips, then checkIsPlayMidAdvert or checkYoukuIsPlayMidAdvert, and finally
 * advertShowComplete once the advert ends. The request runs on a background thread that fetches
 * the ad info, writes a local m3u8 playlist and fills the flv and m3u8 URLs, and the later checks
 * need those URLs. The advertPoints list and currentAdvert live in a static singleton, and a point
 * that was played or whose request failed is skipped for three minutes.
 */
package com.youku.player.manager;

import android.text.TextUtils;

import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.AdInfo.VAL_Item;
import com.youku.player.entity.MidVideoInfo.MidAdvertPointBean;
import com.youku.player.entity.MidVideoInfo.PointBean;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.player.YoukuPlayer;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.upsplayer.module.Point;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MidAdvertManager {
    private static final String LOG_TAG = "MiddleAdvertManager";
    private static final String POINT_TYPE_STANDARD = "standard";
    private static final int TIPS_WINDOW_SECONDS = 10;
    /**
     * Requests open in a window counted back from a point's start: for a point at 600 s, positions
     * 417 through 423 inclusive.
     */
    private static final int REQUEST_WINDOW_START_SECONDS = 183;
    private static final int REQUEST_WINDOW_END_SECONDS = 177;
    /**
     * Length of the playback window after the start; it is also the upper bound of the preload
     * window in checkResetYoukuSoPath.
     */
    private static final int PLAY_WINDOW_SECONDS = 30;
    /**
     * Added to the position in checkYoukuIsPlayMidAdvert, so for a point at 600 s that player
     * matches from position 597 to 627.
     */
    private static final int PLAY_OFFSET_SECONDS = 3;
    /**
     * Minimum gap after adPlayCompletedTime before the same point may be requested, tipped or
     * played again: 180000 ms.
     */
    private static final int REPLAY_INTERVAL_MILLIS = 3 * 60 * 1000;
    private static final int REPLAY_INTERVAL_SECONDS = 3 * 60;

    /**
     * One bean per standard point, in the order received. Each bean's index equals its position in
     * this list, and setCallYoukuSoPath and updateMidAdvertInfo rely on that.
     */
    private ArrayList<MidAdvertPointBean> advertPoints = new ArrayList<MidAdvertPointBean>();
    /**
     * Set by the two play checks and cleared by advertShowComplete; it is null while no mid advert
     * is playing.
     */
    private MidAdvertPointBean currentAdvert;

    private static MidAdvertManager instance = null;

    private MidAdvertManager() {
    }

    /**
     * 获取实例
     */
    public static MidAdvertManager getInstance() {
        if (instance == null) {
            synchronized (MidAdvertManager.class) {
                // Created lazily. release sets instance back to null, so the next call builds a
                // fresh manager with an empty point list.
                instance = new MidAdvertManager();
            }
        }
        return instance;
    }

    /**
     * 是否开启中贴
     */
    private boolean isFeatureEnabled() {
        // Returns true, so the guards in setMidAdvertInfo and updateMidAdvertInfo never return
        // early.
        return true;
    }

    /**
     * 设置中贴信息
     */
    public void setMidAdvertInfo(ArrayList<PointBean> midPoints, boolean playedHistory) {
        if (!isFeatureEnabled()) {
            return;
        }

        advertPoints.clear();
        int advertIndex = 0;
        // A null list counts as empty, so the call only clears the existing points.
        int pSize = midPoints == null ? 0 : midPoints.size();
        for (int i = 0; i < pSize; i++) {
            // Only standard points become adverts, and the running index skips the others: with
            // types standard, x, standard the beans get indices 0 and 1.
            if (POINT_TYPE_STANDARD.equals(midPoints.get(i).type)) {
                MidAdvertPointBean ad = new MidAdvertPointBean(midPoints.get(i));
                ad.index = advertIndex++;
                ad.isSendRequest = false;
                ad.isSendRequesting = false;
                ad.isSendTips = false;
                ad.isShow = false;
                ad.setYoukuSoPath = false;
                ad.adInfo = null;
                ad.flvMidAdvertUrl = null;
                ad.m3u8MidAdvertUrl = null;
                // When the video resumes from play history, the completion time is set to now, so
                // checkTimeInterval holds back every point for the next three minutes. Otherwise 0
                // means no gap is enforced.
                ad.adPlayCompletedTime = playedHistory ? System.currentTimeMillis() : 0;
                advertPoints.add(ad);
            }
        }
        LG.d(LOG_TAG, "setMidAdvertInfo fromRecord : " + playedHistory);
    }

    /**
     * 清晰度改变
     */
    public synchronized void onDefinitionChanged() {
        // Applies only to the Youku player. Clearing setYoukuSoPath lets checkResetYoukuSoPath
        // pass the preload path again for the new definition.
        if (PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
            LG.d(LOG_TAG, "updateMidAdvertInfo changeDefinition.");

            int advertSize = advertPoints.size();
            for (int i = 0; i < advertSize; i++) {
                MidAdvertPointBean item = advertPoints.get(i);
                if (item != null) {
                    item.setYoukuSoPath = false;
                }
            }
        }
    }

    /**
     * 更新中贴信息
     */
    public synchronized void updateMidAdvertInfo(ArrayList<PointBean> midPoints) {
        if (!isFeatureEnabled()) {
            return;
        }

        LG.d(LOG_TAG, "updateMidAdvertInfo changeLanguage");
        // Rebuilds the beans from the new point list, then copies request and playback state from
        // the old bean with the same index. An advert already requested or shown for the old
        // language therefore keeps its state, while start times come from the new list.
        // setYoukuSoPath is still cleared so that the preload path is set again.
        ArrayList<MidAdvertPointBean> LangMidPoints = new ArrayList<MidAdvertPointBean>();

        int pSize = midPoints == null ? 0 : midPoints.size();
        int advertIndex = 0;
        for (int i = 0; i < pSize; i++) {
            if (POINT_TYPE_STANDARD.equals(midPoints.get(i).type)) {
                MidAdvertPointBean ad = new MidAdvertPointBean(midPoints.get(i));
                ad.index = advertIndex++;
                ad.isSendRequest = false;
                ad.isSendRequesting = false;
                ad.isSendTips = false;
                ad.isShow = false;
                ad.setYoukuSoPath = false;
                ad.adInfo = null;
                ad.flvMidAdvertUrl = null;
                ad.m3u8MidAdvertUrl = null;
                ad.adPlayCompletedTime = 0;
                LangMidPoints.add(ad);
            }
        }

        int langSize = LangMidPoints.size();
        for (int j = 0; j < langSize; j++) {
            MidAdvertPointBean item = LangMidPoints.get(j);
            int advertSize = advertPoints.size();
            for (int m = 0; m < advertSize; m++) {
                MidAdvertPointBean midPoint = advertPoints.get(m);
                if (item.index == midPoint.index) {
                    item.isSendRequest = midPoint.isSendRequest;
                    item.isSendTips = midPoint.isSendTips;
                    item.isShow = midPoint.isShow;
                    item.setYoukuSoPath = false;
                    item.adInfo = midPoint.adInfo;
                    item.flvMidAdvertUrl = midPoint.flvMidAdvertUrl;
                    item.m3u8MidAdvertUrl = midPoint.m3u8MidAdvertUrl;
                    item.adPlayCompletedTime = midPoint.adPlayCompletedTime;
                    item.position = midPoint.position;
                    item.duration = midPoint.duration;
                    item.vid = midPoint.vid;
                    item.previewId = midPoint.previewId;
                    item.isSendRequesting = midPoint.isSendRequesting;
                    item.vr = midPoint.vr;
                    break;
                }
            }
        }

        LG.d(LOG_TAG, "updateMidAdvertInfo LangMidPoints : " + LangMidPoints.toString());
        // The list is swapped only after the copy, because the copy reads the old beans.
        advertPoints.clear();
        advertPoints.addAll(LangMidPoints);
    }

    /**
     * 获取advert start时间
     */
    public ArrayList<Float> getAdvertStartTimes() {
        ArrayList<Float> startTimes = new ArrayList<Float>();
        // Returns an empty list when there are no points.
        if (hasAdvertData()) {
            int size = advertPoints.size();
            for (int i = 0; i < size; i++) {
                startTimes.add(advertPoints.get(i).start);
            }
        }
        return startTimes;
    }

    /**
     * 判断是否有中贴数据
     */
    private synchronized boolean hasAdvertData() {
        return advertPoints != null && advertPoints.size() > 0;
    }

    /**
     * 根据不同播放器类型请求中贴广告
     */
    public void requestMidAdvert(int position, int duration, String vid, String previewId, VideoInfoUPS videoInfoUPS) {
        // vr is passed as an empty string. The bean is marked as requested before the background
        // request starts, so a call at the next position does not return the same point again.
        MidAdvertPointBean bean = findRequestableAdvert(position, duration, vid, previewId, "");
        if (bean != null) {
            sendRequestMidAdvert(bean, videoInfoUPS);
        }
    }

    /**
     * 检查是否需要请求中贴广告
     */
    private MidAdvertPointBean findRequestableAdvert(int position, int duration, String vid, String previewId, String vr) {
        if (!hasAdvertData()) {
            return null;
        }
        for (MidAdvertPointBean item : advertPoints) {
            if (item == null) {
                continue;
            }

            LG.d(LOG_TAG, "checkNeedRequestMidAdvert position : " + position + " ,duration : " + duration
                    + ",start : " + item.start + " ,isSendRequest : " + item.isSendRequest + " ,isShow : " + item.isShow);

            // Skips points already requested or being shown. After completion or a failed request
            // both flags are false again, and the three-minute gap decides.
            if (item.isSendRequest || item.isShow) {
                continue;
            }

            // The position must fall between start - 183 and start - 177 seconds inclusive. A
            // position that jumps over this window starts no request for that point.
            boolean isRange = isInRange(position, item.start - REQUEST_WINDOW_START_SECONDS, item.start - REQUEST_WINDOW_END_SECONDS);
            boolean checkTime = checkTimeInterval(item);
            LG.d(LOG_TAG, "checkNeedRequestMidAdvert isRange : " + isRange + " ,checkTime : " + checkTime);

            // Returns the first matching point only, so each call starts at most one request.
            if (isRange && checkTime) {
                item.isSendRequest = true;
                item.isSendRequesting = true;
                item.position = position;
                item.duration = duration;
                item.vid = vid;
                item.previewId = previewId;
                item.vr = vr;
                LG.d(LOG_TAG, "checkNeedRequestMidAdvert find request midAdvert");
                return item;
            }
        }

        return null;
    }

    /**
     * 设置是否调用setMidAdvertPreLoadPath
     */
    private void setCallYoukuSoPath(MidAdvertPointBean requestMidAdvert) {
        if (!hasAdvertData() || requestMidAdvert == null) {
            return;
        }

        int size = advertPoints.size();
        for (int i = 0; i < size; i++) {
            // Compares the list position with the bean's index, which works because indices are
            // assigned in list order. The chosen bean is marked and every other bean is cleared,
            // so only one point holds the preload path.
            if (i == requestMidAdvert.index) {
                requestMidAdvert.setYoukuSoPath = true;
                LG.d(LOG_TAG, "setCallYoukuSoPath true->index : " + i);
            } else {
                LG.d(LOG_TAG, "setCallYoukuSoPath false->index : " + i);
                MidAdvertPointBean midAdvertPointBean = advertPoints.get(i);
                if (midAdvertPointBean != null) {
                    midAdvertPointBean.setYoukuSoPath = false;
                }
            }
        }
    }

    /**
     * 请求中贴广告
     */
    private void sendRequestMidAdvert(final MidAdvertPointBean bean, final VideoInfoUPS videoInfoUPS) {
        Runnable runable = new Runnable() {
            public void run() {
                if (bean != null) {
                    try {
                        // Runs on a separate thread; the bean fields written here are read by the
                        // polling checks on the caller's thread.
                        bean.adInfo = YoukuPlayerClient.getPlayMidAdParam(bean.vid, bean.previewId, bean.index, bean.position, videoInfoUPS);
                        if (checkAdInfoIsValid(bean.adInfo)) {
                            // The flv URL is the local playlist path, or null if the playlist
                            // could not be written.
                            bean.flvMidAdvertUrl = makeMidAdM3U8File(bean);
                            // With P2P on and a player other than Youku, the m3u8 URL is the P2P
                            // address of RSALL and a preload request is sent for it. Otherwise
                            // RSALL is used directly.
                            if (PlayerUACheckUtils.isStartP2PVod() && !PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
                                bean.m3u8MidAdvertUrl = P2PAcceleraterUtils.p2pAccGetPCDNAddressVod(bean.adInfo.RSALL);
                                String p2pPreloadUrl = P2PAcceleraterUtils.p2pAccGetPCDNAddressVodPreload(bean.adInfo.RSALL);
                                sendP2PPreloadAd(p2pPreloadUrl);
                            } else {
                                bean.m3u8MidAdvertUrl = bean.adInfo.RSALL;
                            }
                            bean.adInfo = calculateTotalAdDuration(bean.adInfo);
                            AdvertManager.getInstance().initOADInfo(bean.adInfo);
                            // Clearing isSendRequesting is what lets checkResetYoukuSoPath treat
                            // the request as finished.
                            bean.isSendRequesting = false;
                            LG.d(LOG_TAG, "sendRequestMidAdvert flvMidAdvertUrl : " + bean.flvMidAdvertUrl + " ,m3u8MidAdvertUrl : " + bean.m3u8MidAdvertUrl);
                            return;
                        }
                    } catch (Exception e) {
                        LG.d(LOG_TAG, " sendRequestMidAdvert exception." + e.getMessage());
                    }
                    // Reached on invalid ad info or any exception. The point is freed for a new
                    // request, but setting adPlayCompletedTime to now makes checkTimeInterval hold
                    // it back for three minutes.
                    bean.isSendRequest = false;
                    bean.adPlayCompletedTime = System.currentTimeMillis();
                    bean.setYoukuSoPath = false;
                    bean.flvMidAdvertUrl = null;
                    bean.m3u8MidAdvertUrl = null;
                    bean.adInfo = null;
                    bean.isSendRequesting = false;
                } else {
                    LG.e(LOG_TAG, " sendRequestMidAdvert exception bean null. ");
                }
            }
        };
        ThreadTools.getInstance().startNormalThread(runable, "sendRequestMidAdvert");
    }

    /**
     * 验证adInfo是否有效
     */
    private boolean checkAdInfoIsValid(AdInfo adInfo) {
        if (adInfo == null) {
            LG.d(LOG_TAG, "checkAdInfoIsValid adInfo is null.");
            return false;
        }
        // An empty VAL list is invalid, and so is any non-null entry with an empty RS. Null
        // entries are passed over here.
        if (adInfo.VAL == null || adInfo.VAL.size() <= 0) {
            LG.d(LOG_TAG, "checkAdInfoIsValid adInfo.VAL is null.");
            return false;
        }

        int valSize = adInfo.VAL.size();
        for (int i = 0; i < valSize; i++) {
            VAL_Item bean = adInfo.VAL.get(i);
            if (bean != null && TextUtils.isEmpty(bean.RS)) {
                LG.d(LOG_TAG, "checkAdInfoIsValid invalid rs is null.");
                return false;
            }
        }
        return true;
    }

    /**
     * 计算adTotalDuration
     */
    private AdInfo calculateTotalAdDuration(AdInfo ADInfo) {
        if (ADInfo == null || ADInfo.VAL == null || ADInfo.VAL.size() <= 0) {
            return ADInfo;
        }
        int valSize = ADInfo.VAL.size();
        for (int i = 0; i < valSize; i++) {
            if (ADInfo.VAL.get(i) == null || TextUtils.isEmpty(ADInfo.VAL.get(i).RS)) {
                continue;
            }
            // Adds to whatever totalAL_Seconds already holds. Starting from 0, entries with AL 15
            // and 30 give 45 s and 45000 ms. Null entries and entries with an empty RS are left out.
            ADInfo.totalAL_Seconds = ADInfo.totalAL_Seconds + ADInfo.VAL.get(i).AL;
        }
        // Milliseconds are derived from the summed seconds once, after the loop.
        ADInfo.totalAL_MilliSeconds = ADInfo.totalAL_Seconds * 1000;
        return ADInfo;
    }

    /**
     * 检查setMidAdvertPreLoadPath
     */
    public void checkResetYoukuSoPath(int position) {
        if (!hasAdvertData() || !PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
            return;
        }
        for (MidAdvertPointBean item : advertPoints) {
            if (item == null) {
                continue;
            }

            LG.d(LOG_TAG, "checkResetYoukuSoPath position : " + position + " ,start : "
                    + item.start + " ,isSendRequesting : " + item.isSendRequesting + " ,isSendRequest : "
                    + item.isSendRequest + " ,bean.isShow : " + item.isShow + " ,setYoukuSoPath : " + item.setYoukuSoPath);

            // Only points whose request has finished qualify, meaning requested and no longer
            // requesting. Each point qualifies once, until setYoukuSoPath is cleared by
            // setCallYoukuSoPath for another point, by onDefinitionChanged, by updateMidAdvertInfo
            // or by advertShowComplete.
            if (!item.isSendRequest || item.isSendRequesting) {
                continue;
            }

            if (item.isShow || item.setYoukuSoPath) {
                continue;
            }
            // The window runs from the start of the request window to the end of the play window:
            // 417 to 630 for a point at 600 s.
            boolean isRange = isInRange(position, item.start - REQUEST_WINDOW_START_SECONDS, item.start + PLAY_WINDOW_SECONDS);
            boolean checkTime = checkTimeInterval(item);

            LG.d(LOG_TAG, "checkResetYoukuSoPath isRange : " + isRange + " ,checkTime : " + checkTime);
            if (isRange && checkTime && checkAdvertDataValid(item)) {
                LG.d(LOG_TAG, "checkResetYoukuSoPath has find.");
                // Hands the local flv playlist path and the point's start to the player.
                // checkAdvertDataValid has already required a non-empty flv URL for this player.
                YoukuPlayer.setMidAdvertPreLoadPath(item.flvMidAdvertUrl, 0, item.start);
                setCallYoukuSoPath(item);
            }
        }
    }

    /**
     * 检查是否需要发送即将播放广告通知
     *
     * @return true->发送通知
     */
    public boolean checkSendMidAdvertTips(int position) {
        if (!hasAdvertData()) {
            return false;
        }
        for (MidAdvertPointBean item : advertPoints) {
            if (item == null) {
                continue;
            }
            LG.d(LOG_TAG, "checkSendMidAdvertTips position : " + position + " ,start : "
                    + item.start + " ,isSendRequest : " + item.isSendRequest + " ,bean.isShow : "
                    + item.isShow + " ,isSendTips : " + item.isSendTips);

            // A tip is sent once per requested point, until advertShowComplete clears isSendTips.
            if (item.isSendTips || !item.isSendRequest || item.isShow) {
                continue;
            }
            // For a point at 600 s the tip fires from position 590 through 600.
            boolean isRange = isInRange(position, item.start - TIPS_WINDOW_SECONDS, item.start);
            boolean checkTime = checkTimeInterval(item);
            LG.d(LOG_TAG, "checkSendMidAdvertTips isRange : " + isRange + " ,checkTime : " + checkTime);

            if (isRange && checkTime && checkAdvertDataValid(item)) {
                LG.d(LOG_TAG, "checkSendMidAdvertTips has find.");
                item.isSendTips = true;
                return true;
            }
        }

        return false;
    }

    /**
     * 获取是否播放中贴
     *
     * @return 播放中贴广告实体
     */
    public MidAdvertPointBean checkIsPlayMidAdvert(int position) {
        if (!hasAdvertData()) {
            return null;
        }
        for (MidAdvertPointBean item : advertPoints) {
            if (item == null) {
                continue;
            }
            LG.d(LOG_TAG, "checkIsPlayMidAdvert position : " + position + " ,start : " + item.start
                    + " ,isSendRequest : " + item.isSendRequest + " ,bean.isShow : " + item.isShow);

            if (!item.isSendRequest || item.isShow) {
                continue;
            }
            // Plays from start to start + 30 inclusive. Setting isShow below stops this point from
            // matching again and also excludes it from the request, tip and preload checks.
            boolean isRange = isInRange(position, item.start, item.start + PLAY_WINDOW_SECONDS);
            boolean checkTime = checkTimeInterval(item);
            LG.d(LOG_TAG, "checkIsPlayMidAdvert isRange : " + isRange + " ,checkTime : " + checkTime);

            if (isRange && checkTime && checkAdvertDataValid(item)) {
                item.isShow = true;
                // Remembered so advertShowComplete knows which point to reset.
                currentAdvert = item;
                LG.d(LOG_TAG, "checkIsPlayMidAdvert find play midAdvert mCurrentPlayMidAdvert : "
                        + currentAdvert.toString());
                return item;
            }
        }

        return null;
    }

    /**
     * 优酷播放器验证中贴
     */
    public MidAdvertPointBean checkYoukuIsPlayMidAdvert(int position) {
        if (!hasAdvertData()) {
            return null;
        }
        // Shifts the position forward by three seconds before the same window test as
        // checkIsPlayMidAdvert.
        position = position + PLAY_OFFSET_SECONDS;
        for (MidAdvertPointBean item : advertPoints) {
            if (item == null) {
                continue;
            }
            if (!item.isSendRequest || item.isShow) {
                continue;
            }
            boolean isRange = isInRange(position, item.start, item.start + PLAY_WINDOW_SECONDS);
            boolean checkTime = checkTimeInterval(item);
            if (isRange && checkTime && checkAdvertDataValid(item)) {
                item.isShow = true;
                currentAdvert = item;
                LG.d(LOG_TAG, "checkYoukuIsPlayMidAdvert find play midAdvert mCurrentPlayMidAdvert : " + currentAdvert.toString());
                return item;
            }
        }
        return null;
    }


    /**
     * 验证广告数据是否有效
     */
    private boolean checkAdvertDataValid(MidAdvertPointBean item) {
        if (item == null) {
            return false;
        }
        // Requires at least one URL, then the one the active player uses: the flv playlist for the
        // Youku player and the m3u8 URL otherwise.
        if (TextUtils.isEmpty(item.flvMidAdvertUrl) && TextUtils.isEmpty(item.m3u8MidAdvertUrl)) {
            LG.d(LOG_TAG, "checkAdvertDataValid flv&m3u8 is null.");
            return false;
        }

        if (PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
            if (TextUtils.isEmpty(item.flvMidAdvertUrl)) {
                LG.d(LOG_TAG, "checkAdvertDataValid flvMidAdvertUrl is null.");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(item.m3u8MidAdvertUrl)) {
                LG.d(LOG_TAG, "checkAdvertDataValid m3u8MidAdvertUrl is null.");
                return false;
            }
        }
        return true;
    }

    /**
     * 广告展示完成后重置数据
     */
    public void advertShowComplete() {
        if (!hasAdvertData()) {
            LG.d(LOG_TAG, "advertShowComplete unvalid data.");
            return;
        }

        // Only the current advert is reset; other points keep their state. Its completion time
        // starts the three-minute gap for that point.
        MidAdvertPointBean changeBean = currentAdvert;
        if (changeBean != null) {
            LG.d(LOG_TAG, "advertShowComplete index : " + changeBean.index);
            changeBean.adPlayCompletedTime = System.currentTimeMillis();
            changeBean.isSendRequest = false;
            changeBean.isSendRequesting = false;
            changeBean.isSendTips = false;
            changeBean.isShow = false;
            changeBean.setYoukuSoPath = false;
            changeBean.adInfo = null;
            changeBean.flvMidAdvertUrl = null;
            changeBean.m3u8MidAdvertUrl = null;
        }

        currentAdvert = null;
        LG.d(LOG_TAG, "advertShowComplete changeBean is null.");
    }

    private boolean isInRange(float locationPoint, float minPosition, float maxPosition) {
        // True when minPosition <= locationPoint <= maxPosition, with both ends included: 590 in
        // [590, 600] is true, 600.5 is false.
        if (locationPoint == Math.max(minPosition, locationPoint) && locationPoint == Math.min(locationPoint, maxPosition)) {
            return true;
        }
        return false;
    }

    private boolean checkTimeInterval(MidAdvertPointBean item) {
        if (item == null) {
            LG.e(LOG_TAG, "checkTimeInterval bean is null. ");
            return false;
        }

        // 0 means the point never completed. Otherwise more than 180000 ms must have passed: a
        // point completed at t and checked at t + 180001 passes, but not at t + 180000.
        if (item.adPlayCompletedTime == 0) {
            return true;
        } else if (System.currentTimeMillis() - item.adPlayCompletedTime > REPLAY_INTERVAL_MILLIS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 制作中贴的m3u8文件
     */
    private String makeMidAdM3U8File(MidAdvertPointBean bean) {

        String cdnurl = "";
        String p2purl = "";
        try {
            // One playlist per video and point index in the app cache directory, so a repeat
            // request for the same point reuses the same file name.
            File file = new File(AppContext.getContext().getCacheDir(), bean.vid + "_" + bean.index + "_midadv" + ".m3u8");
            ArrayList<VAL_Item> VAL = bean.adInfo.VAL;
            if (VAL != null && VAL.size() > 0) {
                if (!FileUtil.makesureCreateFile(file, true)) {
                    LG.e(LOG_TAG, "makeMidAdM3U8File makesureCreateFile failed.");
                    return null;
                }

                StringBuilder sb = new StringBuilder();
                // Header directives holding P2P and CDN timeout and retry values.
                sb.append("#ykp2p\n");
                sb.append("#p2p_timeout 5\n");
                sb.append("#p2p_retrycnt 3\n");
                sb.append("#cdn_timeout 15\n");
                sb.append("#cdn_retrycnt 3\n");

                int valSize = VAL.size();
                for (int i = 0; i < valSize; i++) {
                    VAL_Item item = VAL.get(i);
                    // Unlike checkAdInfoIsValid, a null entry here aborts the whole playlist.
                    if (item == null || TextUtils.isEmpty(item.RS)) {
                        LG.d(LOG_TAG, "bean.RS is null.");
                        return null;
                    }
                    // Each entry gets a stream line with its AL as the duration, an optional
                    // p2purl line, and a cdnurl line with RS. AL 15 gives "#stream duration=15
                    // ad=1 discontinuity=1 ".
                    sb.append("#stream duration=").append(item.AL).append(" ad=1 discontinuity=1 \n");
                    if (PlayerUACheckUtils.isStartP2PVod()) {
                        p2purl = PlayInfo.getP2pFinalUrl(item.RS) + "&ua=ott&st=" + "vod";
                        sb.append("p2purl ").append(p2purl).append("\n");
                        LG.d(LOG_TAG, "makeMidAdM3U8File >> p2purl: " + p2purl);
                        // With the Youku player the P2P URL of each entry is preloaded right away.
                        // For the other player, sendRequestMidAdvert preloads the RSALL address
                        // instead.
                        if (PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
                            sendP2PPreloadAd(p2purl);
                        }
                    }
                    cdnurl = item.RS;
                    sb.append("cdnurl ").append(cdnurl).append("\n");
                }

                boolean writeFileOk = FileUtil.writeFile(file, sb.toString(), true);
                if (writeFileOk) {
                    // Returns the path only when the write succeeded and the file is non-empty;
                    // every other case falls through to null.
                    if (file.exists() && file.length() > 0) {
                        String path = file.getPath();
                        LG.d(LOG_TAG, "makeMidAdM3U8File mOadAdvertUrl : " + path);
                        return path;
                    }
                }
            } else {
                LG.w(LOG_TAG, "makeMidAdM3U8File VAL is null or VAL size <= 0");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 向P2P加速库发送预加载广告地址的请求
     */
    public void sendP2PPreloadAd(String p2pPreloadUrl) {
        // Only URLs that start with the loopback address are requested; others are logged and
        // ignored.
        if (TextUtils.isEmpty(p2pPreloadUrl) || !p2pPreloadUrl.startsWith("http://127.0.0.1")) {
            LG.d(LOG_TAG, "sendP2PPreloadAd p2pPreloadUrl=" + p2pPreloadUrl);
            return;
        }

        // retry starts at 2 and the loop runs while it is 0 or more, so there are at most three
        // attempts. A 200 response ends the loop early; any other code or an exception uses up one
        // attempt.
        int retryCnt = 2;
        for (int retry = retryCnt; retry >= 0; ) {
            HttpURLConnection connection = null;
            try {
                LG.d(LOG_TAG, "sendP2PPreloadAd p2pPreloadUrl=" + p2pPreloadUrl);

                URL url = new URL(p2pPreloadUrl);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Only a connect timeout is set, and the connection is disconnected in finally
                // whatever the outcome.
                connection.setConnectTimeout(15000);

                // 读取返回值
                int responseCode = connection.getResponseCode();
                LG.d(LOG_TAG, "sendP2PPreloadAd responseCode = " + String.valueOf(responseCode));
                if (responseCode == 200) {
                    break;
                } else if (retry >= 0 && responseCode != 200) {//如果请求失败，再请求
                    retry--;
                }
            } catch (MalformedURLException e) {
                LG.e(LOG_TAG, "sendP2PPreloadAd e=" + e);
                retry--;
            } catch (IOException e) {
                LG.e(LOG_TAG, "sendP2PPreloadAd e=" + e);
                retry--;
            } catch (Exception e) {
                LG.e(LOG_TAG, "sendP2PPreloadAd e=" + e);
                retry--;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

    }

    /**
     * 关闭
     */
    public void release() {
        LG.d(LOG_TAG, "MidADvert release : ");
        // Resets the current advert, then drops the singleton. The next getInstance returns a new
        // manager with no points.
        advertShowComplete();
        instance = null;
    }

    public static ArrayList<PointBean> convertToPointBeans(ArrayList<Point> points) {
        ArrayList<PointBean> pointBeans = new ArrayList<PointBean>();
        if (points != null) {
            int size = points.size();
            for (int i = 0; i < size; i++) {
                Point point = points.get(i);
                // Null points are dropped, so the result can be shorter than the input; a null
                // input gives an empty list.
                if (point != null) {
                    PointBean bean = new PointBean();
                    bean.desc = point.desc;
                    // Start is parsed and divided by 1000: "183000" becomes 183.0, the unit the
                    // position windows use.
                    bean.start = StringUtil.string2Float(point.start) / 1000.0F;
                    bean.title = point.title;
                    pointBeans.add(bean);
                }
            }
        }
        return pointBeans;
    }
}
