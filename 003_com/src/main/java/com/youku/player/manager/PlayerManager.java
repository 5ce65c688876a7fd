/*
 * Coordinates one playback session between a DataSource, one BasePlayer engine and the UI
 * listeners. The data source answers requests through onPlayInfo, which calls startPlay. startPlay
 * either hands the engine to the inner AdPlayer for a pre-roll advert, or picks a stream with
 * findBestResult and starts the main video. Most user commands are posted as message codes to
 * MessageHandler. dispatchMessage runs them by ending the session in stopInner with a CauseStop
 * value, then requesting new data or calling startPlay again. The engine callbacks wired in
 * setPlayerListeners feed position, buffering, state, error and completion back here. They drive
 * header and tail skipping, mid-roll adverts, preloading, subtitles and statistics, and the
 * results are forwarded to playListener, displayListener and screenListener. Advert and main video
 * share the single player field, so almost every callback first asks isPlayingAd, and user actions
 * are refused while it is true.
 */
package com.youku.player.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.youku.player.PreloadCallback;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.entity.HardwarePlayer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.SubtitleParser;
import com.youku.player.base.task.TaskStatusListener;
import com.youku.player.base.utils.CloseUtil;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.QualityConvertUtil;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.TimerUtil;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.MidVideoInfo;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.datasource.DataSource;
import com.youku.player.manager.datasource.PlayAdInfoListener;
import com.youku.player.manager.datasource.PlayItem;
import com.youku.player.manager.strategy.PlayerDefinitionHelper;
import com.youku.player.manager.strategy.PlayerStrategy;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.SystemPlayer;
import com.youku.player.player.YoukuPlayer;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.player.statis.data.TrackYoukuStatis;
import com.youku.player.statis.vv.Track;
import com.youku.player.utils.GetData;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoView;
import com.youku.player.widget.YoukuScreenView;
import com.youku.upsplayer.module.Attachment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the DataSource callback, which receives PlayInfo and pad-advert calls, and as the
 * PlayerControl surface used by the UI. Several PlayerControl methods do something other than
 * their names suggest, so read each body before relying on one.
 */
public class PlayerManager implements DataSource.CallBack, PlayerControl {

    /**
     * Lazily created shared instance. release() sets it back to null, so the next getInstance call
     * builds a new manager with every field at its default.
     */
    private static PlayerManager sInstance = null;

    private static final String TAG = "PlayerManager";
    private DataSource mDataSource = null;
    /**
     * PlayInfo of the current item. It is null between items, and a non-null urls inside it is
     * what isReadyToPlay and onRegularInited treat as ready to play. releasePlayInfo keeps it
     * across resumable stops and advert stops so the main video can restart without a new request.
     */
    private PlayInfo playInfo;

    private BasePlayer player = null;
    private Context context;
    private SubtitleParser subtitleParser;
    /**
     * Definition index on the settings scale, converted to a quality with QualityConvertUtil when
     * a stream is chosen. onRegularInited reloads it from settings on a fresh start and then
     * replaces it with the definition of the stream actually found.
     */
    private int currentDefinition = PlayerSettings.getPreferDefinition();
    /**
     * Position in milliseconds at which playCurrent starts the main video. It is set from
     * playInfo.position on a fresh start, or saved by saveVideoPlayState before a resumable stop.
     */
    private int startPosition;

    /**
     * Set by saveVideoPlayState from the resumable flag, and set to true by stateListener whenever
     * the engine reports a non-stopped state. While true, onRegularInited keeps startPosition and
     * currentDefinition instead of reloading them.
     */
    private boolean needContinuePlay = false;

    /**
     * Timestamps in epoch milliseconds. They are used only to log load-time differences in
     * preparedListener and the advert paths.
     */
    public static long adEndTime = 0L;
    public static long videoStartTime = 0L;

    public static long advertPlayTime = 0L;
    /**
     * Inner advert controller. It drives the same player field as the main video, so an advert and
     * the main video can never run at the same time.
     */
    private AdPlayer adPlayer = new AdPlayer();
    private PlayEvent.PlayEventListener playListener;
    private PlayEvent.PlayStateListener screenListener;

    /**
     * Mode value passed to player.setMode in playCurrent and createAdPlayer. It is set through
     * setSpeed and reset to 0 by any non-resumable stop.
     */
    private int playMode = 0;

    /**
     * Last engine state accepted by stateListener. errorListener forces it to 8912900, which is
     * the value convertPlayState returns for a stopped or missing player.
     */
    private int lastState = 0;

    /**
     * Decode type of the current engine. It is -1 before the first play, then set from the chosen
     * stream in playCurrent, from initDecodeType for adverts, and from switchDecodeType. The value
     * 2 is what isHardwareDecode treats as hardware decoding.
     */
    private int decodeType = -1;

    /**
     * True only while dispatchMessage restarts for a definition change. During that restart
     * onRegularInited skips resetting firstBuffering and skips the play-type event.
     */
    private boolean isChangingQuality = false;

    /**
     * Sets the flag that setPauseAdImage reads after downloading the pause advert. While the flag
     * is true, the advert is hidden instead of shown.
     */
    public void setUserPlayAction(boolean flag) {

        userPlayAction.set(flag);
    }

    /**
     * Starts as true, so no pause advert is shown until a caller sets it to false.
     */
    public AtomicBoolean userPlayAction = new AtomicBoolean(true);
    private String playUrl;
    private FrameEvent.Listener displayListener;
    private PlayEvent.PadAdvertListener padAdvertListener;
    /**
     * Segment index last reported by onSegChanged. It is used as the map key in the segment and
     * loading statistics.
     */
    private int curSegIndex;
    /**
     * Marks that the early skip-tail notice (event 8388868) has been sent for this item.
     * skipTailIfNeed clears it again if playback moves back before the notice point.
     */
    private boolean skipTailSent = false;
    /**
     * Marks that the header skip has been applied or announced. Once it is set, skipHeaderIfNeed
     * does nothing until releasePlayInfo clears it for the next item.
     */
    private boolean skipHeaderSent = false;
    /**
     * One-shot guard so preloadNextVideoPosition starts next-video preloading only once per item.
     * It is cleared by init, releasePlayInfo, and definition and language changes.
     */
    private AtomicBoolean preloadNextStarted = new AtomicBoolean(false);

    /**
     * Remaining-time window in milliseconds: 150000 ms, i.e. the last 150 seconds before the
     * effective end, in which next-video preloading is triggered.
     */
    public static final int PRELOAD_THRESHOLD = 150000;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    private static final int EVENT_INTERVAL = 1000;
    private PreloadCallback preloadCallback = null;

    /**
     * Time of the last accepted handler command, or -1 before the first one. isDuplicateEvent uses
     * it to drop repeats that arrive within 1000 ms.
     */
    private long lastMessageTime = -1L;

    /**
     * Registers PlayEventDispatcher as both play-event and frame listener. The add methods replace
     * the field rather than append, so a later call swaps the dispatcher out.
     */
    private PlayerManager() {
        this.addPlayEventListener(PlayEventDispatcher.getInstance());
        this.addFrameListener(PlayEventDispatcher.getInstance());
    }

    /**
     * Synchronized so that two threads racing in getInstance create only one manager.
     */
    private static synchronized void ensureInstance() {
        if (sInstance == null)
            sInstance = new PlayerManager();
    }

    public static PlayerManager getInstance() {
        if (sInstance == null)
            ensureInstance();

        return sInstance;
    }

    /**
     * Stores the Context used by settings, image download and subtitle calls. It also clears the
     * preload guard so the new session can preload the next item again.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        preloadNextStarted.set(false);
    }

    @Override
    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public void setPreloadCallback(PreloadCallback preloadCallback) {
        this.preloadCallback = preloadCallback;
    }

    /**
     * Despite its name, this saves a subtitle language code and reloads subtitles for the current
     * PlayInfo through initSubtitle. It does nothing when the subtitle feature is off or the code
     * is empty.
     */
    @Override
    public void setVideoUrl(String langCode) {
        LG.d(TAG, "setSubtitleLang");
        if (!SubtitleParser.subtitleFuncIsEnable()) {
            LG.d(TAG, "setSubtitleLang is close.");
            return;
        }
        if (StringUtil.isEmpty(langCode)) {
            LG.d(TAG, "langCode is null.");
            return;
        }
        LG.d(TAG, "setSubtitleLang langCode : " + langCode);
        PlayerSettings.setSubtitleLangcode(this.context, langCode);
        initSubtitle();
    }

    /**
     * Copies the PlayInfo attachments into a new list. It returns null, not an empty list, when
     * subtitles are disabled, no PlayInfo is loaded, or there are no attachments.
     */
    @Override
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> mSubTitlesList = null;
        if (!SubtitleParser.subtitleFuncIsEnable()) {
            LG.d(TAG, "getSubtitleLang is close.");
            return null;
        }

        if (playInfo == null) {
            LG.e(TAG, "getSubtitleLang mPlayInfo is null.");
            return null;
        }

        if (playInfo.attachments == null || playInfo.attachments.length <= 0) {
            LG.e(TAG, "getSubtitleLang mPlayInfo.attachment is null.");
            return null;
        }
        int length = playInfo.attachments.length;
        LG.d(TAG, "getSubtitleLang.");
        mSubTitlesList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            mSubTitlesList.add(playInfo.attachments[i]);
        }
        return mSubTitlesList;
    }

    /**
     * Replaces any previous parser with a fresh uninitialised one before validating input. After
     * an early return the parser therefore stays uninitialised, and updateSubtitle shows nothing.
     */
    private void initSubtitle() {
        LG.d(TAG, "initSubtitle start.");
        subtitleParser = new SubtitleParser();
        subtitleParser.setInit(false);

        if (playInfo == null) {
            LG.e(TAG, "initSubtitle mPlayInfo is null.");
            return;
        }

        if (playInfo.attachments == null || playInfo.attachments.length <= 0) {
            LG.e(TAG, "initSubtitle mPlayInfo.attachment is null.");
            return;
        }

        String langCode = PlayerSettings.getSubtitleLangcode(this.context);
        if (StringUtil.isEmpty(langCode)) {
            LG.e(TAG, "initSubtitle langCode is null.");
            return;
        }

        int size = playInfo.attachments.length;
        // Falls back to index 0 when no attachment matches the saved language. Example:
        // attachments en and zh with a saved code of fr selects en.
        int index = 0;
        for (int i = 0; i < size; i++) {
            if (langCode.equals(playInfo.attachments[i].lang)) {
                index = i;
                break;
            }
        }

        Attachment attachment = playInfo.attachments[index];

        if (attachment == null) {
            LG.e(TAG, "initSubtitle attachment is null.");
            return;
        }
        // Only attachments whose type is "subtitle" are downloaded. Any other type at the chosen
        // index stops subtitle loading.
        if (!"subtitle".equals(attachment.type)) {
            LG.e(TAG, "initSubtitle type : " + attachment.type);
            return;
        }
        if (StringUtil.isEmpty(attachment.url)) {
            LG.e(TAG, "initSubtitle attrachmenturl is null.");
            return;
        }

        // The download finishes asynchronously, and state 0 is treated as success. The listener
        // reads the subtitleParser field at that moment, so it checks for null because
        // releaseSubtitle may have run in the meantime, and hasInit stops a second parse.
        DownloadManager.getInstance().startDownload(attachment.url, new TaskStatusListener() {
            @Override
            public void onTaskStatus(int state) {
                LG.d(TAG, "onTaskStatus status : " + state);
                if (state == 0 && subtitleParser != null) {
                    if (!subtitleParser.hasInit()) {
                        subtitleParser.setInit(true);
                        subtitleParser.initSubtitleFile(DownloadManager.getInstance()
                                .getSaveDir(), DownloadManager.getInstance().getSaveName());
                    }
                }

            }
        });
        LG.d(TAG, "initSubtitle end.");
    }

    @Override
    public void reset() {
        LG.d(TAG, "func: playOrPause()");
    }

    /**
     * Despite its name, this starts or resumes playback. Without PlayInfo urls, isReadyToPlay
     * issues data request 0 and playback begins later from onPlayInfo. With no engine, or a
     * stopped one, startPlay(true) runs so a pre-roll advert may play first. A paused engine is
     * started. A preparing engine gets autoplay so it starts once prepared. Any other state is
     * only logged.
     */
    @Override
    public void pause() {
        LG.d(TAG, "func: play()");
        if (!isReadyToPlay()) {
            return;
        }
        if (player == null) {
            LG.d(TAG, "mPlayer is null.");

            startPlay(true);
            return;
        }
        if (player.isPaused()) {
            LG.d(TAG, "player isPaused");
            player.setAutoPlay(true);
            player.start();
            return;
        }
        if (player.isPreparing()) {
            LG.d(TAG, "player isPreparing");
            player.setAutoPlay(true);
            return;
        }
        if (player.isStopped()) {
            LG.d(TAG, "player isStopped");
            startPlay(true);
            return;
        }

        LG.d(TAG,
                "player state : " + player.getPlayState()

        );
    }

    /**
     * Created by the no-argument Handler constructor, so it binds to the looper of the thread that
     * builds the singleton. That thread's looper runs every dispatchMessage call.
     */
    private Handler handler = new PlayerManager.MessageHandler(this);

    /**
     * Despite its name, this pauses playback. A playing engine is paused. In any other state
     * autoplay is cleared, so an engine still preparing will not start by itself. Track.pauseTimes
     * counts every call, even when nothing was playing.
     */
    @Override
    public void start() {
        LG.d(TAG, "pause");

        if (player == null) {
            LG.d(TAG, "player is null");
            return;
        }
        if (player.isPlaying()) {
            LG.d(TAG, "player isPlaying");
            player.pause();

        } else if (player.isPreparing()) {
            LG.d(TAG, "player isPreparing");
            player.setAutoPlay(false);

        } else {
            LG.w(TAG, "player do nothing with pause");
            player.setAutoPlay(false);

        }

        Track.pauseTimes++;
    }

    /**
     * Posts the next-video command instead of acting on it directly. arg1 is 0 for an automatic
     * advance and 1 for a user action, and dispatchMessage decodes it back. The command is ignored
     * while an advert plays.
     */
    @Override
    public void setLooping(boolean auto) {
        LG.d(TAG, "next" + ", auto:" + auto);
        if (blockUserAction()) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 8388615;
        message.arg1 = auto ? 0 : 1;
        message.sendToTarget();
    }

    /**
     * Posts the previous-video command, which dispatchMessage turns into data request 2. It is
     * ignored while an advert plays.
     */
    @Override
    public void stop() {
        LG.d(TAG, "previous:");
        if (blockUserAction()) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 8388616;
        message.sendToTarget();
    }

    /**
     * Stops the current session. isHistory selects CAUSE_INIT, otherwise CAUSE_STOP is used.
     * isBackground becomes the resumable flag, which keeps the PlayInfo and saves the current
     * position for a later restart.
     */
    @Override
    public void setOptions(boolean isBackground, boolean isHistory) {
        LG.d(TAG, "stop, resumable:" + isBackground + " ,isInit : " + isHistory);

        stopInner(isBackground, true, isHistory ? CauseStop.CAUSE_INIT : CauseStop.CAUSE_STOP,
                -1);
    }

    /**
     * Drops the Context, mid-advert state, data source and the singleton reference, and swallows
     * any exception. The engine in player is not stopped here.
     */
    public void release() {
        try {
            context = null;
            MidAdvertManager.getInstance().release();
            if (this.mDataSource != null) {
                this.mDataSource.release();
                mDataSource = null;
            }

            sInstance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pending handler messages go first, so queued commands and the delayed loading page cannot
     * run against a torn-down session. saveVideoPlayState must run before releasePlayer because it
     * reads the engine position. releasePlayInfo comes after the engine release and is skipped for
     * resumable and advert stops.
     */
    private void stopInner(boolean resumable, boolean byuser, int causeStop, int causeStopExtra) {
        LG.d(TAG, "stopInner, resumable:" + resumable + ", fromUser:" + byuser + ", causeStop:"
                + causeStop + " ,causeStopExtra : " + causeStopExtra);
        if(handler != null)
          handler.removeCallbacksAndMessages(null);
        saveVideoPlayState(resumable, causeStop, causeStopExtra);

        saveAdPlayState(causeStop, causeStopExtra);

        releasePlayer();

        releaseSubtitleView();

        releasePlayInfo(resumable, causeStop, causeStopExtra);

        releaseSubtitle();

        LG.d(TAG, "stopInner end");
    }

    /**
     * Returns early for resumable stops and for advert completion or error, because the main video
     * still needs the same urls. Any other cause discards the PlayInfo and resets the per-item
     * skip, preload, start-position and mid-advert flags.
     */
    private void releasePlayInfo(boolean resumable, int causeStop, int causeStopExtra) {
        if (resumable || causeStop == CauseStop.CAUSE_AD_COMPLETE
                || causeStop == CauseStop.CAUSE_AD_ERROR)
            return;
        if (playInfo != null) {
            playInfo.clearUrls();
        }
        playInfo = null;
        skipTailSent = false;
        skipHeaderSent = false;
        preloadNextStarted.set(false);
        playStartPosition = 0;
        midAdvertPlaying.set(false);
        LG.d(TAG, "releasePlayInfo mPlayInfo is null.");
    }

    /**
     * Calls stop only on an engine that is not already stopped, then releases it and clears the
     * field. startPlay relies on this so it never creates a second engine beside an old one.
     */
    private void releasePlayer() {
        if (this.player != null) {

            if (!this.player.isStopped()) {
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Turns the watermark off and hides the subtitle view. screenListener must be a
     * YoukuScreenView here, because the cast is unchecked.
     */
    private void releaseSubtitleView() {
        if (this.screenListener != null) {
            this.screenListener.waterMarkEnable(false);

            ((YoukuScreenView) this.screenListener).setUpdateSubtitleViewGone();
        }
    }

    /**
     * Deletes the downloaded subtitle file only when the parser had parsed it. It then clears the
     * parser so a late download callback finds null and does nothing.
     */
    private void releaseSubtitle() {
        if (this.subtitleParser != null) {
            if (subtitleParser.hasInit()) {
                DownloadManager.getInstance().deleteSavedFile();
            }
            subtitleParser.setInit(false);
            subtitleParser = null;
        }
        LG.d(TAG, "releaseSubtitle");
    }

    /**
     * Shows the loading page after a 500 ms delay. hideLoadingPage removes the pending message
     * when the engine prepares first, so the page appears only when preparation takes longer than
     * 500 ms.
     */
    public void showLoadingPageNotify() {
        LG.d(TAG, "showLoadingPageNotify");
        if (blockUserAction()) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = 8388642;
        handler.sendMessageDelayed(msg, 500L);
    }

    /**
     * Runs requestPreloadNextMovie on a named worker thread. preloadNextVideoPosition uses this
     * path when no PreloadCallback is set.
     */
    public void startPreloadNextVideo() {
        ThreadTools.getInstance().startNormalThread(new Runnable() {
            @Override
            public void run() {
                requestPreloadNextMovie();
            }
        }, "preloadNextVideoRequestNotify");

    }

    /**
     * Returns the data source's language code, or "default" when there is no data source, no
     * language, or an empty code.
     */
    public String getLanguageCode() {
        String lcode_ = "";
        if (mDataSource != null && mDataSource.getLanguage() != null) {
            lcode_ = mDataSource.getLanguage().langcode;
        }
        if (TextUtils.isEmpty(lcode_)) {
            lcode_ = "default";
        }

        return lcode_;
    }

    /**
     * Returns a path only when P2P VOD is enabled and the best stream for currentDefinition has
     * p2pType 1 and a non-empty path that does not start with "http". Every other case returns
     * null, and the caller passes that null straight to the engine.
     */
    public String getSwitchDefinitionPath() {
        String mPath = null;
        if (playInfo == null || playInfo.urls == null) {
            LG.e(TAG, "getSwitchDefinitionPath mPlayInfo is null.");
            return null;
        }

        Boolean isP2pStart = PlayerUACheckUtils.isStartP2PVod();

        if (isP2pStart) {
            int curDecodeType = getDecodeTypeByDefinition();
            String lang = getLanguageCode();
            LG.d(TAG, "getSwitchDefinitionPath mCurrentDefinition : " + currentDefinition
                    + " ,currentDecodeType : " + curDecodeType + " ,lang : " + lang);
            PlayerStrategy result = playInfo.urls.findBestResult(
                    QualityConvertUtil.definition2Quality(currentDefinition), curDecodeType, lang);

            if (result != null && result.config.p2pType == 1) {
                mPath = result.config.path;
                if (!TextUtils.isEmpty(mPath) && !mPath.startsWith("http")) {
                    LG.d(TAG, "getSwitchDefinitionPath path : " + mPath);
                    return mPath;
                }
            }

            LG.d(TAG, "getSwitchDefinitionPath p2p is start. path is null.");
            return null;
        } else {
            LG.d(TAG, "getSwitchDefinitionPath p2p is not start. path is null.");
        }

        return mPath;
    }

    /**
     * Despite its name, this changes the definition to index. A non-live item with an engine is
     * switched in place through switchDefintionVideo. Otherwise a definition-change message
     * carrying the current position (0 without an engine) is posted, which restarts playback. It
     * returns true whenever an advert is not blocking.
     */
    @Override
    public boolean isDefinitionSupported(int index) {
        boolean isSuccess = false;
        if (blockUserAction()) {
            return isSuccess;
        }

        currentDefinition = index;
        if (player != null && !isLiveType()) {
            LG.d(TAG, "changeDefinition switchDefintionVideo.");
            String path = getSwitchDefinitionPath();
            player.switchDefintionVideo(path);
        } else {
            LG.d(TAG, "changeDefinition switchDefintionVideo ");
            Message message = handler.obtainMessage();
            message.what = 8388624;
            message.arg1 = player == null ? 0 : player.getCurrentPosition();
            message.sendToTarget();
        }
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Posts the definition-change command with position in arg1. dispatchMessage passes that value
     * to stopInner as the saved start position.
     */
    private void sendChangeDefinition(int position) {
        Message message = handler.obtainMessage();
        message.what = 8388624;
        message.arg1 = position;
        message.sendToTarget();
    }

    /**
     * Posts the language-change command with the LanguageBean and the current position (0 without
     * an engine). The result is true unless an advert blocks it.
     */
    @Override
    public boolean selectLanguage(LanguageBean language) {
        boolean isSuccess = false;
        if (blockUserAction()) {
            return isSuccess;
        }

        Message message = handler.obtainMessage();
        message.what = 8388625;
        message.obj = language;
        message.arg1 = player == null ? 0 : player.getCurrentPosition();
        message.sendToTarget();
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Posts the select-by-index command, with preset used as the playlist index in arg1. It does
     * not seek.
     */
    @Override
    public void seekTo(int preset) {
        if (blockUserAction()) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 8388617;
        message.arg1 = preset;
        message.sendToTarget();

    }

    /**
     * Despite its name, this seeks the engine directly to position in milliseconds and counts the
     * seek. It returns false when an advert blocks or no engine exists.
     */
    @Override
    public boolean canSwitchDefinition(int position) {
        if (blockUserAction()) {
            return false;
        }
        LG.d(TAG, "seekTo:" + position);
        if (player != null) {
            player.seekTo(position);
            Track.setSeekCount();
            return true;
        }
        return false;
    }

    @Override
    public int getQualityIndex(boolean flag) {

        return 0;
    }

    /**
     * Seeks forward by the given number of seconds. Example: position 30000 and second 10 target
     * 40000, but with a duration of 35000 the target is at or past the end, so it returns false
     * without seeking.
     */
    @Override
    public boolean isDecodeSupported(int second) {
        if (blockUserAction()) {
            return false;
        }

        if (player == null) {
            return false;
        }

        int curPoistion = player.getCurrentPosition();

        int duration = player.getDuration();
        int nextPosition = curPoistion + second * 1000;
        if ((nextPosition <= 0) || (nextPosition >= duration)) {
            return false;
        }

        return canSwitchDefinition(nextPosition);
    }

    /**
     * Seeks backward by the given number of seconds. Example: position 5000 and second 10 give
     * -5000, which is refused. Only the lower bound is checked.
     */
    @Override
    public boolean isQualitySupported(int second) {
        if (blockUserAction()) {
            return false;
        }

        if (player == null) {
            return false;
        }

        int curPoistion = player.getCurrentPosition();
        int nextPosition = curPoistion - second * 1000;
        if (nextPosition <= 0) {
            return false;
        }

        return canSwitchDefinition(nextPosition);
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean isPaused() {
        return true;
    }

    @Override
    public boolean isBuffering() {
        return true;
    }

    /**
     * Returns the engine's current position in milliseconds, or 0 without an engine.
     * canCloseSkipAdvert and the buffering tracker call it.
     */
    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    /**
     * Returns the engine's secondary progress, or 0 without an engine.
     */
    @Override
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getSecondProgress();// Secondary
    }

    /**
     * Returns the engine's total duration, or 0 without an engine.
     */
    @Override
    public int getBufferedPosition() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();// Total
    }

    /**
     * Returns the engine's video duration value, or 0 without an engine.
     */
    @Override
    public int getVideoWidth() {
        if (player == null) {
            return 0;
        }
        return player.getVideoDuration();// VideoDuration
    }

    /**
     * Last buffering percentage reported with buffering state 1. getVideoHeight returns it.
     */
    private int bufferPercent;

    @Override
    public int getVideoHeight() {
        return bufferPercent;
    }

    /**
     * Stores the value as playMode. It takes effect on the next engine created by playCurrent or
     * createAdPlayer, not on the current one.
     */
    @Override
    public void setSpeed(int rate) {
        playMode = rate;

    }

    /**
     * Registers this manager as the data source callback, so request answers arrive through
     * onPlayInfo. Passing null only clears the field.
     */
    @Override
    public void setDataSource(DataSource dataSource) {
        this.mDataSource = dataSource;
        if (this.mDataSource != null) {
            LG.d(TAG, "setDataSource:" + dataSource);
            this.mDataSource.setPlayerCallback(this);
        }
    }

    /**
     * Has a side effect: when the PlayInfo or its urls are missing it issues data request 0 and
     * returns false. Playback then starts from onPlayInfo when the answer arrives.
     */
    private boolean isReadyToPlay() {
        boolean ready = false;
        LG.d(TAG, "ready2Play:");
        if (this.playInfo != null && this.playInfo.urls != null) {
            ready = true;
            LG.d(TAG, "ready2Play true");
        } else {
            requestData(0, this, null);
            LG.d(TAG, "ready2Play false");
        }

        return ready;
    }

    /**
     * Called when playback becomes paused. It asks the data source for a pause advert only if
     * settings allow it and no advert is playing, and the answer arrives on a callback.
     */
    public void requestAdImage() {

        if (this.mDataSource == null) {
            LG.e(TAG, "getAdImage mDataSource is null.");
            return;
        }

        boolean isNeedPlay = PlayerSettings.getNeedPlayPauseAdvert();
        if (!isNeedPlay) {
            LG.d(TAG, "getAdImage getNeedPlayAdvert no need.");
            return;
        }
        if (isPlayingAd()) {
            LG.d(TAG, "getAdImage advert is Playing. ");
            return;
        }

        this.mDataSource.getPlayAdImage(new PlayAdInfoListener() {
            @Override
            public void onComplete(AdInfo info) {
                LG.d(TAG, "getAdImage onComplete.");
                if (info == null) {
                    LG.d(TAG, "getAdImage onComplete info is null.");
                } else {
                    try {
                        setPauseAdImage(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Downloads the image on the calling thread and keeps only the first VAL entry. After the
     * download it checks again that the user has not resumed and the engine is still paused. Every
     * failure hides the pause advert rather than leaving an old one visible.
     */
    private void setPauseAdImage(AdInfo info) {

        if (player == null) {
            LG.e(TAG, "setPauseAdImageRes mPlayer is null.");
            setPauseAdVisible(false);
            return;
        }

        if (info == null) {
            LG.e(TAG, "setPauseAdImageRes info is null.");
            setPauseAdVisible(false);
            return;
        }

        if (info.VAL == null || info.VAL.size() <= 0) {
            LG.e(TAG, "setPauseAdImageRes info.VAL is null.");
            setPauseAdVisible(false);
            return;
        }

        AdInfo.VAL_Item val_item0 = info.VAL.get(0);

        if (val_item0 == null) {
            LG.e(TAG, "setPauseAdImageRes item is null.");
            setPauseAdVisible(false);
            return;
        }

        String url = val_item0.RS;
        LG.d(TAG, "setPauseAdImageRes url : " + url);

        if (TextUtils.isEmpty(url)) {
            LG.e(TAG, "setPauseAdImageRes mOVVBListener is null.");
            setPauseAdVisible(false);
            return;
        }

        GetData getData = new GetData(context);
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = getData.executeImageGet(url);
            bitmap = BitmapFactory.decodeStream(is);
            // The stream is closed right after decoding, because only the decoded Bitmap is kept.
            CloseUtil.close(is);
            LG.d(TAG, "setPauseAdImageRes get bitmap finish.");
        } catch (Exception e) {
            e.printStackTrace();
            LG.e(TAG, "setPauseAdImageRes exception : " + e.getMessage());
            CloseUtil.close(is);
            CloseUtil.close(bitmap);
        } catch (Throwable t) {
            t.printStackTrace();
            LG.e(TAG, "setPauseAdImageRes Throwable : " + t.getMessage());
            CloseUtil.close(is);
            CloseUtil.close(bitmap);
        }
        if (bitmap == null) {
            LG.e(TAG, "setPauseAdImageRes bitmap is null.");
            setPauseAdVisible(false);
            return;
        }

        // The state is checked again after the download because the download takes time, and the
        // user may have pressed play in the meantime.
        if (userPlayAction.get()) {
            LG.d(TAG, "setPauseAdImageRes play action is true");
            setPauseAdVisible(false);
            return;
        }

        if (player != null && !player.isPaused()) {
            LG.d(TAG, "setPauseAdImageRes player is not paused");
            setPauseAdVisible(false);
            return;
        }

        if (this.screenListener != null) {
            // A click on the shown pause advert is reported to playListener as event 8388632.
            screenListener.onPause(info, bitmap, new PauseAdvertView.Callback() {
                @Override
                public void onResult(boolean isClick) {
                    if (isClick) {
                        notifyEvent(8388632, 0);
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the pause advert; every call in this class passes false. The cast assumes
     * screenListener is a YoukuScreenView.
     */
    private void setPauseAdVisible(boolean isShow) {
        LG.d(TAG, "setPauseAdViewShow isShow :: " + isShow);
        if (this.screenListener != null) {
            ((YoukuScreenView) this.screenListener).setPauseAdvertShow(isShow, null);
        }
    }

    /**
     * Runs setPauseAdImage on a worker thread for a caller-supplied AdInfo, so the blocking image
     * download stays off the caller's thread.
     */
    public void setAdImage(final AdInfo info) {
        LG.d(TAG, "setAdImage");
        ThreadTools.getInstance().startNormalThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setPauseAdImage(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "setAdImage");

    }

    /**
     * Forwards the request type and bundle to the data source, and the answer returns through
     * onPlayInfo. Types used here are 0 to load the current item, 1 for next, 2 for previous and 3
     * for select by index. Without a data source the call does nothing.
     */
    private void requestData(int request, DataSource.CallBack callback, Bundle bundle) {

        LG.d(TAG, "request, type:" + request);
        if (mDataSource != null) {
            LG.d(TAG, "mDataSource:" + mDataSource + ",playmanager:" + this);

            mDataSource.request(request, bundle);
        }
    }

    /**
     * Always releases the old engine first. With playPreAd set, a pre-roll advert that starts
     * takes over, and the main video begins only when the advert-complete or advert-error message
     * calls startPlay(false). If no stream can be found, event 8454145 is sent with detail
     * 8454400.
     */
    private void startPlay(boolean playPreAd) {
        LG.d(TAG, "startPlay start isPlayPreAd : " + playPreAd);

        releasePlayer();

        if (!playPreAd || !playPreAd()) {

            boolean isFormalInited = onRegularInited();
            if (isFormalInited) {
                playCurrent();

            } else {
                LG.d(TAG, "Player onRegularInited failed.");
                notifyEventWithExtra(8454145, 8454400, 0);

            }
            LG.d(TAG, "startPlay end.");
        }
    }

    /**
     * Treats the item as live only when its builder reports play type 1. A missing data source,
     * item or builder counts as not live.
     */
    public boolean isLiveType() {
        if (mDataSource == null) {
            LG.w(TAG, "isLiveType mDataSource is null.");
            return false;
        }
        PlayItem item = mDataSource.getCurrentItem();
        if (item == null) {
            LG.w(TAG, "isLiveType playItem is null.");
            return false;
        }
        PlayItemBuilder builder = item.toBuilder();
        if (builder == null) {
            LG.w(TAG, "isLiveType builder is null.");
            return false;
        }
        if (builder.getPlayType() == 1) {
            LG.d(TAG, "isLiveType true.");
            return true;
        }
        LG.d(TAG, "isLiveType false.");
        return false;
    }

    /**
     * Unlike getLanguageCode, this can return a null or empty code stored on the language. It
     * returns "default" only when the data source or the language is missing, or an exception is
     * thrown.
     */
    private String getChangeLanguageCode() {
        try {
            if (mDataSource == null) {
                return "default";
            }
            if (mDataSource.getLanguage() == null) {
                return "default";
            }
            String lcode = mDataSource.getLanguage().langcode;
            LG.d(TAG, "getChangeLanguageCode lcode : " + lcode);
            return lcode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "default";
    }

    /**
     * Reads the item's isChangeLanguage field. Any missing object or exception counts as no
     * language change.
     */
    private boolean isChangeLanguage() {
        try {
            if (mDataSource == null) {
                return false;
            }
            if (mDataSource.getCurrentItem() == null) {
                return false;
            }
            boolean isChange = mDataSource.getCurrentItem().isChangeLanguage;
            LG.d(TAG, "isChangeLanguageCode isChange : " + isChange);
            return isChange;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks the main stream and creates its engine, and returns whether a stream was found. On a
     * fresh start the position comes from playInfo.position in seconds; for example, 120 becomes
     * 120000 ms. The definition is reloaded from settings. The definition actually used is then
     * taken from the chosen stream, so it may differ from the one requested.
     */
    private boolean onRegularInited() {
        boolean ret = false;
        if (this.playInfo == null || this.playInfo.urls == null) {
            LG.d(TAG, "onRegularInited, PlayInfo or ResultList is null");
            return ret;
        }

        // A definition change keeps firstBuffering as it was, so its rebuffering is not tracked as
        // a first load.
        if (!isChangingQuality) {
            firstBuffering = true;
        }

        if (!needContinuePlay) {
            this.startPosition = this.playInfo.position * 1000;
            this.playStartPosition = this.playInfo.position * 1000;
            currentDefinition = PlayerSettings.getPreferDefinition();
            LG.d(TAG, "onRegularInited mCurrentDefinition : " + currentDefinition);
        }

        int curDecodeType = getDecodeTypeByDefinition();

        String lang;
        if (isChangeLanguage()) {
            lang = getChangeLanguageCode();
        } else {
            lang = getLanguageCode();
        }

        LG.d(TAG, "onRegularInited, before curDefinition:" + currentDefinition + " ,needContinue : " + needContinuePlay + " ,mStartPosition : " + startPosition + " ,lang : " + lang);

        PlayerStrategy result = this.playInfo.urls.findBestResult(
                QualityConvertUtil.definition2Quality(this.currentDefinition), curDecodeType, lang);
        // Lists the definitions available for the chosen decode type, with duplicates removed and
        // sorted, for getSupportedQualities.
        supportDefinitions = convertDefinitions(this.playInfo.urls.getSupportedDefinitions(curDecodeType));
        if (result != null) {
            this.currentDefinition = QualityConvertUtil.quality2Definition(result.config.quality);
            this.playUrl = result.config.path;

            this.player = result.createPlayer();
            // Autoplay makes the engine start as soon as it is prepared. pause() and start()
            // toggle this flag while the engine prepares.
            player.setAutoPlay(true);
            player.setOnVideoRangeListener(new BasePlayer.OnVideoRangeListener() {
                @Override
                public void onRange(BasePlayer player, VideoView videoView, int width, int height) {
                    // The range is forwarded only while an engine is still installed, so a
                    // callback that arrives after stopInner is dropped.
                    if (screenListener != null && PlayerManager.this.player != null)
                        screenListener.onScreenRange(player, videoView, width, height);
                }
            });

            videoType = getDecodeTypeOfDefinition();
        }

        if (this.player instanceof YoukuPlayer) {
            LG.d(TAG, "onRegularInited, YoukuPlayer.");
        } else if (this.player instanceof SystemPlayer) {
            LG.d(TAG, "onRegularInited, SystemPlayer.");
        }
        LG.saveRecord(LG.PLAYER_PLAY_DEFINITION, String.valueOf(currentDefinition));
        // The try-play type is announced only for a new item, not for a resume or definition
        // change.
        if (!needContinuePlay && !isChangingQuality) {
            VideoPlayType playType = getVideoPlayType();
            LG.d(TAG, " playType : " + playType);
            notifyEvent(8388881, playType.ordinal());
        }

        // Event 8388871 carries 1 when no stream was found and 0 on success.
        notifyEvent(8388871, result == null ? 1 : 0);
        LG.d(TAG, "onRegularInited, after curDefinition:" + currentDefinition);

        ret = result != null ? true : false;
        return ret;
    }

    /**
     * Maps playInfo's try_type ignoring case: "cannot" is VIDEO_CANNOT_TRY, "time" or "episodes"
     * is VIDEO_TRY, and an empty or unknown value is VIDEO_NORMAL.
     */
    public VideoPlayType getVideoPlayType() {
        if (this.playInfo == null) {
            return VideoPlayType.VIDEO_NORMAL;
        }

        String type = this.playInfo.getString("try_type");
        if (TextUtils.isEmpty(type)) {
            return VideoPlayType.VIDEO_NORMAL;
        } else if ("cannot".equalsIgnoreCase(type)) {
            return VideoPlayType.VIDEO_CANNOT_TRY;
        } else if ("time".equalsIgnoreCase(type) || "episodes".equalsIgnoreCase(type)) {
            return VideoPlayType.VIDEO_TRY;
        } else {
            return VideoPlayType.VIDEO_NORMAL;
        }
    }

    /**
     * Converts currentDefinition to a quality and lets PlayerDefinitionHelper choose a decode type
     * from that quality and the saved user-agent setting.
     */
    private int getDecodeTypeByDefinition() {
        int quality = QualityConvertUtil.definition2Quality(this.currentDefinition);
        int curDecodeType = PlayerDefinitionHelper.selectDecodeType(quality,
                PlayerUACheckUtils.getPlayerSaveUA(context));

        LG.d(TAG, "getDecodeTypeByDefinition decodeType: " + curDecodeType + " ,quality : "
                + quality);
        return curDecodeType;
    }

    /**
     * Records a stream label in settings. Paths under "/data/" are labelled DASH, RTMP or FLV by
     * substring, and every other path is labelled M3U8. A null path throws inside the try and
     * records "no".
     */
    private void setPlayTypeByPath(String path) {
        try {
            if (path.startsWith("/data/")) {
                if (path.contains("_dash_")) {
                    PlayerSettings.setPlayTypeShowM3U8FLV(context, "DASH");
                } else if (path.contains("_rtmp_")) {
                    PlayerSettings.setPlayTypeShowM3U8FLV(context, "RTMP");
                } else {
                    PlayerSettings.setPlayTypeShowM3U8FLV(context, "FLV");
                }

            } else {
                PlayerSettings.setPlayTypeShowM3U8FLV(context, "M3U8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlayerSettings.setPlayTypeShowM3U8FLV(context, "no");
        }
    }

    /**
     * Start position reported to Track by setTrackStartPosition. It includes any header skip
     * applied in playCurrent.
     */
    private int playStartPosition;
    /**
     * Value produced by getDecodeTypeOfDefinition and passed as the type argument to play. A
     * non-resumable stop resets it to 3.
     */
    private int videoType;

    /**
     * Starts the main video on the engine created by onRegularInited, using the stream selected in
     * playInfo.urls. Any exception, including a missing selection, becomes event 8454145 with
     * detail 8454400.
     */
    private void playCurrent() {
        boolean ret = true;
        try {
            int start = startPosition;
            int type = videoType;

            PlayerStrategy result = playInfo.urls.getSelectedResult();

            this.playUrl = result.config.path;
            String path = this.playUrl;

            int mode = playMode;

            setPlayTypeByPath(path);

            boolean jumpHead = PlayerSettings.getNeedSkipHeader(this.context);

            // Jumps past the intro when the setting is on and the start is earlier than the header
            // end. Example: skipHeaderTime 90 with start 0 gives start 90000, and the event
            // carries 90. skipHeaderSent stops a second skip later.
            if (jumpHead && (playInfo.skipHeaderTime * 1000) > start) {
                start = playInfo.skipHeaderTime * 1000;
                this.playStartPosition = start;
                notifyEvent(8388867, playInfo.skipHeaderTime);
                skipHeaderSent = true;
            }

            setPlayerListeners();
            player.setMode(mode); // 设置xMode

            decodeType = result.getDecodeType();
            LG.d(TAG, "path:" + path + ", start:" + start + ", videoType:" + type
                    + " , mDecodeType : " + decodeType + " ,jumpHead : " + jumpHead
                    + "" + " ,mSkipHeaderTime : " + playInfo.skipHeaderTime);
            // A stream whose config.streamType is 3 always starts at 0, overriding both the saved
            // position and the header skip.
            if (playInfo != null && playInfo.urls != null && playInfo.urls.getSelectedResult() != null
    		        && playInfo.urls.getSelectedResult().config != null
    		        && playInfo.urls.getSelectedResult().config.streamType == 3) {
            	start = 0;
            }

            if (this.screenListener != null) {
                // The watermark is enabled only on the first attempt, when retryCount is 0.
                this.screenListener.waterMarkEnable(playInfo.retryCount == 0);
            }

            AppContext.getInstance().playParams.playerCurrentDecodeType = this.decodeType;
            LG.saveRecord(LG.PLAYER_PLAY_URL, path);
            LG.saveRecord(LG.PLAYER_PLAY_TYPE, String.valueOf(this.decodeType));
            player.setPlayVideoType(0);
            player.setVideoIsVr(playInfo.getBoolean("video_is_vr"));
            player.setVideoTotalLength(playInfo.getInt("video_videoinfo_total_second"));
            // The start position is in milliseconds. The decode type comes from the chosen stream,
            // and videoType comes from the definition mapping.
            player.play(path, start, type, true, this.decodeType, null);
            videoStartTime = System.currentTimeMillis();
            LG.d(TAG, "test_load_time: start_play_time : " + videoStartTime);
        } catch (IllegalArgumentException ex) {

            ret = false;
            LG.e(TAG, ex.toString());
        } catch (IllegalStateException ex) {

            ret = false;

            LG.e(TAG, ex.toString());
        } catch (IOException ex) {

            ret = false;

            LG.e(TAG, ex.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        if (ret == false) {
            notifyEventWithExtra(8454145, 8454400, 0);
        }
    }

    /**
     * Warms the main stream in the engine while a pre-roll or mid-roll advert plays. It uses the
     * preferred definition from settings and the same start and header rules as playCurrent. It is
     * skipped for live items and for decode type 0.
     */
    private void preloadMovie() {
        LG.d(TAG, "preloadMovie start.");

        Boolean isP2pStart = PlayerUACheckUtils.isStartPreload();
        if (!isP2pStart) {
            LG.d(TAG, "preloadMovie p2p don't start. not used preload.");
            return;
        }

        if (this.playInfo == null || this.playInfo.urls == null) {
            LG.d(TAG, "preloadMovie, PlayInfo or ResultList is null");
            return;
        }

        String mPath = null;

        int definition = PlayerSettings.getPreferDefinition();
        int start = 0;
        if (!needContinuePlay) {
            start = this.playInfo.position * 1000;
        }

        boolean jumpHead = PlayerSettings.getNeedSkipHeader(this.context);
        if (jumpHead) {
            if (this.playInfo.skipHeaderTime * 1000 > start) {
                start = this.playInfo.skipHeaderTime * 1000;
                LG.d(TAG, "preloadMovie,  SkipHeaderTime : " + start);
            }
        }

        LG.d(TAG, "preloadMovie, before curDefinition:" + definition + " ,needContinue : "
                + needContinuePlay + " ,start : " + start);

        int curDecodeType = getDecodeTypeByDefinition();
        String lang = getLanguageCode();
        Boolean isLiveType = isLiveType();
        if (isLiveType || curDecodeType == 0) {
            LG.d(TAG, "preloadMovie Live video, Systemplayer decode , not support.");
            return;
        }
        PlayerStrategy result = this.playInfo.urls.findBestResult(
                QualityConvertUtil.definition2Quality(definition), curDecodeType, lang);

        if (result != null) {
            mPath = result.config.path;
        }

        if (!TextUtils.isEmpty(mPath)) {
            curDecodeType = result.getDecodeType();

            LG.d(TAG, "preloadMovie pre path:" + mPath + ", start:" + start + " , decodeType : "
                    + curDecodeType);
            if (PlayerDefinitionHelper.isYoukuPlayerSupported(curDecodeType)) {
                LG.d(TAG, "preloadMovie call preloadMoviePos ");
                YoukuPlayer.preloadMoviePos(mPath, curDecodeType, start);
            }
        }

        LG.d(TAG, "preloadMovie end.");
    }

    /**
     * Copies playStartPosition into Track for the play statistics.
     */
    public void setTrackStartPosition() {
        Track.startPlayPosition = playStartPosition;
    }

    public void requestPreloadNextMovie() {
        if (this.playInfo == null) {
            LG.d(TAG, "preloadNextMovieRequest mPlayInfo is null.");
            return;
        }
        if (this.playInfo.nextVideo == null) {
            LG.d(TAG, "preloadNextMovieRequest mPlayInfo.next_video is null.");
            return;
        }
        if (mDataSource == null) {
            LG.d(TAG, "preloadNextMovieRequest mDataSource is null.");
            return;
        }
    }

    /**
     * Builds a temporary PlayInfo for the next item and preloads whatever would play first. That
     * is its FLV advert path if it has one, otherwise its best stream, starting after its header
     * when header skipping is on. It is skipped for live items and for decode type 0.
     */
    public void preloadNextMovie(VideoInfoUPS nextVideos) {

        LG.d(TAG, "preloadNextMovie start");

        Boolean isP2pStart = PlayerUACheckUtils.isStartPreload();
        if (!isP2pStart) {
            LG.d(TAG, "preloadNextMovie p2p don't start. not used preload.");
            return;
        }

        int definition = PlayerSettings.getPreferDefinition();
        int start = 0;

        LG.d(TAG, "preloadNextMovie, before curDefinition:" + definition + " ,start : " + start);

        PlayInfo nextPlayInfo = null;
        String mPath = null;
        int curDecodeType = getDecodeTypeByDefinition();
        String lang = getLanguageCode();
        Boolean isLiveType = isLiveType();

        if (isLiveType || curDecodeType == 0) {
            LG.d(TAG, "preloadNextMovie Live video, Systemplayer decode , not support.");
            return;
        }

        nextPlayInfo = PlayInfo.fromVideoInfo(nextVideos);
        if (nextPlayInfo == null || nextPlayInfo.urls == null) {
            LG.d(TAG, "preloadNextMovie playInfo is null.");
            return;
        }
        boolean jumpHead = PlayerSettings.getNeedSkipHeader(this.context);
        if (jumpHead) {
            if (nextPlayInfo.skipHeaderTime * 1000 > start) {
                start = nextPlayInfo.skipHeaderTime * 1000;
                LG.d(TAG, "preloadNextMovie,  SkipHeaderTime : " + start);
            }
        }
        if (!TextUtils.isEmpty(nextPlayInfo.flvAdvertPath)) {
            mPath = nextPlayInfo.flvAdvertPath;
            LG.d(TAG, "preloadNextMovie preload ad path : " + mPath);
        } else {
            PlayerStrategy result = nextPlayInfo.urls.findBestResult(
                    QualityConvertUtil.definition2Quality(definition), curDecodeType, lang);

            if (result != null) {
                mPath = result.config.path;
                LG.d(TAG, "preloadNextMovie preload vidveo path : " + mPath);
            }
        }

        if (!TextUtils.isEmpty(mPath)) {
            LG.d(TAG, "preloadNextMovie pre path:" + mPath + ", start:" + start + " , currentDecodeType : " + curDecodeType);
            if (PlayerDefinitionHelper.isYoukuPlayerSupported(curDecodeType)) {
                LG.d(TAG, "preloadNextMovie call preloadMoviePos ");
                YoukuPlayer.preloadMoviePos(mPath, curDecodeType, start);
            }
        }

        LG.d(TAG, "preloadNextMovie end.");
    }

    /**
     * Tells the engine where the current movie effectively ends, using skipTailTime in
     * milliseconds and the skip-tail setting, so preloading can time itself. It runs only when the
     * current decode type is supported by YoukuPlayer, and every exception is swallowed.
     */
    public void preloadJumpTail() {
        try {
            Boolean isP2pStart = PlayerUACheckUtils.isStartPreload();
            if (!isP2pStart) {
                LG.d(TAG, "preloadJumpTail p2p not start. don't preload.");
                return;
            }
            if (this.playInfo == null) {
                LG.d(TAG, "preloadJumpTail mPlayInfo is null.");
                return;
            }
            int skipNotifyTime = this.playInfo.skipTailTime * 1000;
            boolean jumpTail = PlayerSettings.getNeedSkipTail(this.context);
            if (PlayerDefinitionHelper.isYoukuPlayerSupported(AppContext.getInstance().playParams.playerCurrentDecodeType)) {
                LG.d(TAG, "preloadJumpTail skipNotifyTime : " + skipNotifyTime
                        + " ,jumpTail : " + jumpTail);
                YoukuPlayer.preLoadSetCurrentMovieEndPos(jumpTail, skipNotifyTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after each new engine is created; playCurrent and createAdPlayer both call it. The
     * same listener objects serve advert and main playback, so each callback checks isPlayingAd.
     */
    private void setPlayerListeners() {
        this.player.setOnBufferedListener(bufferedListener);
        this.player.setOnCatonAnalysisListener(catonListener);
        this.player.setOnCompletionListener(completionListener);
        this.player.setOnErrorListener(errorListener);
        this.player.setOnPreparedListener(preparedListener);
        this.player.setOnRenderVideoFrameLisener(renderListener);
        this.player.setOnSeekCompleteListener(seekCompleteListener);
        this.player.setOnVideoSizeChangedListener(videoSizeListener);
        this.player.setOnStateChangedListener(stateListener);
        this.player.setOnVideoViewBuildListener(viewBuildListener);
        this.player.setOnDecodeTypeChangeListener(decodeTypeListener);
        this.player.setOnUpdataPositionListener(positionListener);
        this.player.setOnSegmentsChangeInfoListener(this.segmentsListener);
        this.player.setOnSwitchDefitionListener(this.switchDefinitionListener);
        this.player.setOnPlayMidAdvertListener(this.midAdvertListener);
    }

    /**
     * Segment descriptor in the form "definition,slicePath_segIndex,0". Example: definition 2,
     * slice "abc" and index 3 give "2,abc_3,0". The buffering tracker sends it with each loading
     * event.
     */
    String segmetValue;
    /**
     * True from a fresh onRegularInited until the first end-of-buffering report. While true, that
     * buffering is tracked as loading before play.
     */
    boolean firstBuffering = false;
    BasePlayer.OnSegmentsChangeInfoListener segmentsListener = new BasePlayer.OnSegmentsChangeInfoListener() {
        boolean isP2pSegment = false;

        @Override
        public void onUpdateSegmentInfo(int segmentInfoType, String slice_path,
                String domainKey, String udpate_domain) {
            segmetValue = getRotation() + "," + slice_path + "_" + curSegIndex + ",0";
            LG.d(TAG, "onUpdateSegmentInfo , segmetValue = " + segmetValue + ",segType = "
                    + segmentInfoType);
            // Segment type 1 marks a non-P2P segment and type 2 a P2P one. Track.isp2p follows the
            // latest report.
            switch (segmentInfoType) {
                case 1:
                    Track.isp2p = 0;
                    if (isP2pSegment) {
                        isP2pSegment = false;
                    }
                    break;
                case 2:
                    isP2pSegment = true;
                    Track.isp2p = 1;
                    break;
            }
            Track.setMapResult(String.valueOf(curSegIndex), segmetValue);
            Track.setDomainMapResult(domainKey, udpate_domain);
        }

        @Override
        public void onSegChanged(int arg0, int arg1) {
            // Only the first argument is kept. It becomes the index for the following segment-info
            // reports.
            curSegIndex = arg0;
            LG.d(TAG, "onSegChanged , curSegIndex = " + curSegIndex);
        }
    };

    BasePlayer.OnUpdataPositionListener positionListener = new BasePlayer.OnUpdataPositionListener() {
        // Last position forwarded. Repeated reports of the same position are ignored, so the steps
        // below run once per distinct position.
        int lPosition = 0;

        @Override
        public void onUpdataPosition(int position) {

            boolean isPositionChanged = lPosition != position;

            // The steps run in order. Step 1 can end the item through skip-tail, after which
            // player is null, so the later steps check for a null engine or an advert themselves.
            if (isPositionChanged) {
                lPosition = position;
                /* 1. notify current play progress */
                onPositionUpdated(lPosition);

                /* 2. notify AD play progress if playing AD */
                updateAdProgress();

                /* 3. preload the next video when the end is near */
                preloadNextVideoPosition(position);

                /* 4. report play progress. */
                reportProgress(position);

                /* 5. check if mid advert is in time */
                checkMidAdvert(position);

                // update subtitle info.
                updateSubtitle(position);
            }
        }

    };

    BasePlayer.OnCatonAnalysisListener catonListener = new BasePlayer.OnCatonAnalysisListener() {

        @Override
        public void onReportCatonInfo(String jsonStr) {
            LG.d(TAG, "onReportCantonInfo, info:" + jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                // Empty reports are dropped. Non-empty ones go to reportCatonInfo, which returns
                // at once during adverts.
                reportCatonInfo(jsonStr);
            }
        }

    };

    BasePlayer.OnRenderVideoFrameLisener renderListener = new BasePlayer.OnRenderVideoFrameLisener() {

        @Override
        public void onRenderVideoFrame(Bitmap bitmap, Rect rect) {
            // Forwards each frame bitmap and its rectangle to displayListener, if one is set.
            if (displayListener != null) {
                displayListener.onBitmapCaptured(bitmap, rect);
            }
        }
    };

    /**
     * Buffering state 0 starts loading tracking, state 1 carries a percentage, and state 2 ends
     * tracking. Loading statistics count only while the engine reports playing. isMobile is always
     * true, so the flag sent to playListener is simply whether decodeType is 0.
     */
    BasePlayer.OnBufferedListener bufferedListener = new BasePlayer.OnBufferedListener() {

        @Override
        public void onBuffered(BasePlayer player, int bufferedState, int param, boolean isTs) {
            boolean isMobile = true;
            LG.d(TAG, "OnBufferingUpdate, percent:" + param + ", isFirstBuffering = "
                    + firstBuffering + " , type = " + bufferedState);

            if (bufferedState == 0 && !isTs) {
                if (getVolume() == 8912898) {
                    Track.onPlayLoadingStart(getDuration());
                    if (segmetValue == null || "".equals(segmetValue)) {
                        LG.d(TAG, "onBuffered segmetValue is null");
                    } else {
                        Track.setLoadingEvent(String.valueOf(curSegIndex), segmetValue);
                    }
                } else {
                    LG.d(TAG, "State is not playing = " + getVolume());
                }
            }

            if (bufferedState == 2) {
                // The first end-of-buffering after a fresh start closes the loading-to-play
                // measurement. Later ones do not.
                if (firstBuffering) {
                    Track.onLoadingToPlayEnd();
                    Track.setTrackPlayLoading(true);
                }

                if (getVolume() == 8912898 && !isTs) {
                    Track.onPlayLoadingEnd();
                }

                // For a SystemPlayer finishing a later TS rebuffer, the manager applies the
                // autoplay choice itself: it starts the engine when autoplay is set and pauses it
                // otherwise.
                if (!firstBuffering && (player instanceof SystemPlayer) && isTs) {
                    if (player.isAutoPlay()) {
                        player.start();
                    } else {
                        player.pause();
                    }
                }
                firstBuffering = false;
            }
            if (bufferedState == 0) {
                if (playListener != null)
                    playListener.onStateChanged(bufferedState, getStreamType() == 0 && isMobile, param);
                return;
            }
            if (bufferedState == 1) {
                bufferPercent = param;
                if (playListener != null)
                    playListener.onStateChanged(bufferedState, getStreamType() == 0 && isMobile, param);
                return;
            }
            if (bufferedState == 2) {
                if (playListener != null)
                    playListener.onStateChanged(bufferedState, getStreamType() == 0 && isMobile, param);
                return;
            }
        }

        @Override
        public void onBufferingSize(BasePlayer player, int size) {
            if (playListener != null)
                playListener.onError(size);
        }
    };

    BasePlayer.OnCompletionListener completionListener = new BasePlayer.OnCompletionListener() {
        @Override
        public void onCompletion(BasePlayer player) {
            LG.d(TAG, "onCompletion");
            // The end of an advert is turned into the advert-complete message. The end of the main
            // video goes through autoNextIfNeed with extra 0.
            if (adPlayer.isAdPlayingNow()) {
                adPlayer.completeAd();
            } else {
                autoNextIfNeed(0);
            }
        }
    };
    BasePlayer.OnErrorListener errorListener = new BasePlayer.OnErrorListener() {

        // Always returns true, so the engine treats every error as handled. Advert errors are
        // converted into the advert-error message. Other errors are mapped to a detail code, for
        // example 2097152 to 8454147, and unmapped codes stay 8454144. The session is then stopped
        // without resuming and the mapped event is sent.
        @Override
        public boolean onError(BasePlayer player, int errCode, int detailCode, int msgType) {
            LG.d(TAG, "onError, what:" + errCode + ", arg 1 :" + detailCode + " ,arg2 : "
                    + msgType + " ,player : " + player);

            lastState = 8912900;

            if (handleAdError()) {
                LG.d(TAG, "advertErrorProcess");
                return true;
            }

            int detail = 8454144;
            if (errCode == 2097154) {
                detail = 8454146;
            } else if (errCode == 2097152) {
                detail = 8454147;
            } else if (errCode == 2097153) {
                detail = 8454150;
            } else if (errCode == 2097155) {
                detail = 8454147;
            } else if (errCode == 2097156) {
                detail = 8454152;
            } else if (errCode == 2097158) {
                detail = 8454160;
            } else if (errCode == 2097159) {
                detail = 8454153;
            } else if (errCode == 2097160) {
                detail = 8454151;
            }

            // A non-resumable stop, which also discards the PlayInfo. The cause is CAUSE_RESERVED
            // only for detail 8454146 and CAUSE_SWITCH_DECODE for all others.
            stopInner(false, true,
                    detail == 8454146 ? CauseStop.CAUSE_RESERVED
                            : CauseStop.CAUSE_SWITCH_DECODE, -1);
            notifyEventWithExtra(detail, detailCode, msgType);

            return true;
        }
    };

    BasePlayer.OnPreparedListener preparedListener = new BasePlayer.OnPreparedListener() {

        @Override
        public void onPrepared(BasePlayer player) {
            LG.d(TAG, "onPrepared");
            // Event 8388866 is sent for every prepared engine, advert or main video. The elapsed
            // times below are only logged.
            notifyEvent(8388866, 0);

            long video_ad_diffTime = System.currentTimeMillis() - advertPlayTime;
            LG.d(TAG, "video_to_ad_diff_time(ms) : " + video_ad_diffTime);

            if (isPlayingAd()) {
                long ad_loading_diff_time = System.currentTimeMillis() - adEndTime;
                LG.d(TAG, "ad_loading_diff_time(ms) : " + ad_loading_diff_time);
            } else {
                long nowTime = System.currentTimeMillis();
                long video_loading_diff_time = nowTime - adEndTime;
                long video_play_diff_time = nowTime - videoStartTime;
                LG.d(TAG, "video_loading_diff_time(ms) : " + video_loading_diff_time
                        + " ,video_play_diff_time(ms) : " + video_play_diff_time);
            }
            // Hides the loading page and removes its delayed show message, so a fast prepare never
            // flashes it.
            hideLoadingPage();
        }

    };

    BasePlayer.OnSeekCompleteListener seekCompleteListener = new BasePlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(BasePlayer player) {
            LG.d(TAG, "onSeekComplete");
            notifyEvent(8388631, 0);

            // After a seek, a SystemPlayer is started explicitly. Other engines are left as they
            // are.
            if (player instanceof SystemPlayer) {

                player.start();
            }
        }
    };

    BasePlayer.OnVideoSizeChangedListener videoSizeListener = new BasePlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(BasePlayer player, int width, int height) {
            LG.d(TAG, "onVideoSizeChangedListener, width:" + width + ", height:" + height);

            if (displayListener != null)
                displayListener.onPlayerSizeChanged(player, width, height);
        }
    };

    BasePlayer.OnStateChangedListener stateListener = new BasePlayer.OnStateChangedListener() {

        // Ignores a state equal to the last one, and ignores a stopped report when the last state
        // was 5 or the initial 0. Any other non-stopped state marks the session as resumable. A
        // stopped state during an advert is not forwarded, because the advert path handles its own
        // completion.
        @Override
        public void onStateChanged(BasePlayer player, int playState) {
            LG.d(TAG, "onStateChanged, state:" + playState);

            if (!(lastState != playState && !(player.isStopped() && lastState == 5) && !(player
                    .isStopped() && lastState == 0))) {
                return;
            }

            lastState = playState;
            if (!player.isStopped()) {
                needContinuePlay = true;
            }
            if (!isPlayingAd() || convertPlayState(player) != 8912900) {
                notifyPlayStateChange(convertPlayState(player));
            } else {
                LG.d(TAG, "Ad isPlaying and player is stopped");
            }
        }
    };

    BasePlayer.OnDecodeTypeChangeListener decodeTypeListener = new BasePlayer.OnDecodeTypeChangeListener() {
        @Override
        public void onDecodeTypeChange(int decodeType) {
            if (PlayerManager.this.decodeType == decodeType) {
                return;
            }
            if (switchDecodeType(decodeType == 2, 1)) {

                restartWithHardware();
            }
        }
    };

    BasePlayer.OnVideoViewBuildListener viewBuildListener = new BasePlayer.OnVideoViewBuildListener() {
        @Override
        public void onBuild(VideoView videoView) {
            LG.d(TAG, "onBuild");
            if (screenListener != null) {
                screenListener.onBuild(videoView);
            }
        }
    };

    BasePlayer.OnSwitchDefitionListener switchDefinitionListener = new BasePlayer.OnSwitchDefitionListener() {
        @Override
        public void switchDefition(boolean isSucc, int definition) {
            LG.d(TAG, "switchDefition  isSuccess : " + isSucc + " ,position : " + definition);
            sendChangeDefinition(definition);
        }
    };

    BasePlayer.OnPlayMidAdvertListener midAdvertListener = new BasePlayer.OnPlayMidAdvertListener() {
        @Override
        public void onPlayAdvert(int playState, int time) {
            // Adverts embedded in the engine stream report state 0 at start and 1 at end. At
            // start, MidAdvertManager is also given the time value.
            if (adPlayer != null) {
                adPlayer.handleMidAdvertStatus(playState);
                if (playState == 0) {
                    MidAdvertManager.getInstance().checkYoukuIsPlayMidAdvert(time);
                }
            }

        }
    };

    /**
     * The first matching check wins: stopped or missing, then preparing, prepared, playing and
     * paused. An engine matching none of these is reported as 8912900, the same value as stopped.
     */
    private int convertPlayState(BasePlayer player) {
        int state = 8912900;
        if (player == null || player.isStopped()) {
            return state;
        }
        if (player.isPreparing()) {
            return 8912896;
        }
        if (player.isPrepared()) {
            return 8912897;
        }

        if (player.isPlaying()) {
            return 8912898;
        }

        if (player.isPaused()) {
            return 8912899;
        }
        return state;
    }

    /**
     * Returns currentDefinition, the definition index in use. It is also the first field of the
     * segment descriptor.
     */
    @Override
    public int getRotation() {
        return currentDefinition;
    }

    /**
     * Sorted, de-duplicated definitions of the current item. It is null until onRegularInited has
     * run once.
     */
    private List<Integer> supportDefinitions;

    @Override
    public List<Integer> getSupportedQualities() {
        return supportDefinitions;
    }

    /**
     * Returns the engine state code from convertPlayState. The buffering tracker compares it
     * against the playing value.
     */
    @Override
    public synchronized int getVolume() {
        return this.convertPlayState(player);
    }

    /**
     * Returns whether a pre-roll advert is currently playing.
     */
    @Override
    public boolean isLive() {
        return this.hasPreAdPlaying();
    }

    /**
     * Returns whether any advert, including an engine-embedded mid-roll, is playing.
     */
    @Override
    public boolean isCompleted() {
        return this.isPlayingAd();
    }

    public boolean isFirstBuffering() {
        return this.firstBuffering;
    }

    @Override
    public void onStart(PlayItem playItem, int pos) {
    }

    /**
     * A null PlayInfo throws. Any other PlayInfo replaces the current one, even one whose isOk is
     * false, but only an OK one starts playback. The pre-roll advert is skipped when the item is
     * switching language. The tail-end position is then passed to the engine for preloading.
     */
    @Override
    public void onPlayInfo(PlayInfo playInfo) {
        LG.d(TAG, "onPlayInfo , playInfo = " + playInfo);
        if (playInfo == null) {
            throw new NullPointerException("Invalid PlayInfo, null");
        }
        this.playInfo = playInfo;
        TrackYoukuStatis.playRequest();
        if (!playInfo.isOk()) {
            LG.e(TAG, "onPlayInfo , playInfo code avalid. ");
            return;
        }

        boolean isChangeLanguage = false;
        if (mDataSource != null) {
            PlayItem item = mDataSource.getCurrentItem();
            if (item != null) {
                isChangeLanguage = item.isChangeLanguage();
                LG.d(TAG, "onPlayInfo , isChangeLanguage : " + isChangeLanguage);
            }
        }

        startPlay(!isChangeLanguage);

        this.preloadJumpTail();
    }

    /**
     * The pad advert is shown only while the main video engine is paused and no advert is playing.
     */
    @Override
    public void onPadAdvert() {
        LG.d(TAG, "onPadAdvert");

        if (this.padAdvertListener != null && this.player != null && this.player.isPaused()
                && !this.isPlayingAd()) {
            this.padAdvertListener.onPadAdvert();
        }
    }

    /**
     * Converts qualities to definitions, drops duplicates and sorts them ascending. Example:
     * qualities mapping to 3, 1 and 3 give [1, 3].
     */
    private List<Integer> convertDefinitions(List<Integer> qualitys) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Integer quality : qualitys) {
            int definition = QualityConvertUtil.quality2Definition(quality);
            LG.d(TAG, "getSupportDefinitions value : " + definition);
            if (!list.contains(definition)) {
                list.add(definition);
            }
        }
        Collections.sort(list);

        LG.d(TAG, "getSupportDefinitions ret : " + list.toString() + " ,size : " + list.size());

        return list;
    }

    /**
     * Maps definition 1, 2 and 3 to the same values, 4 to 7 and 5 to 8. Anything else maps to 0.
     * The result is stored as videoType for play.
     */
    private int getDecodeTypeOfDefinition() {
        int videoType = 0;
        switch (this.currentDefinition) {
            case 1:
                videoType = 1;
                break;
            case 2:
                videoType = 2;
                break;
            case 3:
                videoType = 3;
                break;
            case 4:
                videoType = 7;
                break;
            case 5:
                videoType = 8;
                break;
            default:
                videoType = 0;
        }
        return videoType;
    }

    /**
     * Replaces the single play-event listener rather than adding another one, which removes the
     * dispatcher set by the constructor.
     */
    @Override
    public void addPlayEventListener(PlayEvent.PlayEventListener listener) {
        playListener = listener;
    }

    /**
     * Replaces the single frame listener.
     */
    @Override
    public void addFrameListener(FrameEvent.Listener listener) {
        displayListener = listener;
    }

    /**
     * Replaces the screen listener. Many view operations cast it to YoukuScreenView, and playPreAd
     * requires that type to be attached to a ViewGroup.
     */
    @Override
    public void addPlayStateListener(PlayEvent.PlayStateListener listener) {
        screenListener = listener;
    }

    /**
     * Posts the skip-advert command only when AdvertManager allows closing at the current
     * position. It returns whether the command was posted.
     */
    public boolean closeSkipAdvert() {

        LG.d(TAG, "closeSkipAdvert ");
        if (canCloseSkipAdvert()) {
            Message message = handler.obtainMessage();
            message.what = 8388641;
            message.sendToTarget();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes getDuration(), which is the current engine position in milliseconds, to
     * AdvertManager.
     */
    public boolean canCloseSkipAdvert() {
        return AdvertManager.getInstance().canCloseTrueViewAdvert(getDuration());
    }

    /**
     * Sends the tail notice shortly before the tail starts, and returns true once the position
     * reaches skipTailTime so the caller ends the item. Example: skipTailTime 1300 with a lead of
     * 5 seconds sends the notice at 1295000 ms and returns true at 1300000 ms.
     */
    private boolean skipTailIfNeed() {
        if (this.isPlayingAd()) {
            LG.d(TAG, "skipTailIfNeed checkIsPlayingAd ");
            return false;
        }

        boolean canSkipTail = PlayerSettings.getNeedSkipTail(this.context);
        if (!canSkipTail) {
            LG.d(TAG, "PlayerSettings.getNeedSkipTail(context)");
            return false;
        }

        if (this.player == null || this.playInfo == null || this.playInfo.skipTailTime <= 0
                || this.mDataSource == null) {
            LG.d(TAG, "mPlayer is null.");
            return false;
        }

        long skipNotifyTime = getSkipTailTime();

        if (!skipTailSent && (this.player.getCurrentPosition() >= (skipNotifyTime * 1000L))) {
            notifyEvent(8388868, playInfo.skipTailTime);
            skipTailSent = true;
            LG.d(TAG, "skip tail notify has send. skipTailNotifyTime :  " + skipNotifyTime);
        }

        // Seeking back before the notice point re-arms the notice, so it is sent again when the
        // point is reached next time.
        if (skipTailSent && (this.player.getCurrentPosition() < (skipNotifyTime * 1000L))) {
            skipTailSent = false;
            LG.d(TAG,
                    "skip tail notify has send.but currentPosition < skipTailNotifyTime.  skipTailNotifyTime :  "
                            + skipNotifyTime);
        }

        if (this.player.getCurrentPosition() >= (this.playInfo.skipTailTime * 1000)) {
            LG.d(TAG, "skip tail notify mSkipTailTime : ");
            return true;
        } else {
            LG.d(TAG, "skip tail notify default.");
        }

        return false;
    }

    /**
     * The lead time comes from the item builder. Values of 5 or more, or 0 and below, become 5, so
     * only 1 to 4 are kept. When skipTailTime is not larger than the lead, skipTailTime itself is
     * returned. Example: a tail of 4 with a lead of 5 returns 4.
     */
    private int getSkipTailTime() {

        PlayItem playItem = null;
        int preSkipTime = 5;
        if (mDataSource != null) {
            playItem = mDataSource.getCurrentItem();
        }

        if (playItem != null) {
            PlayItemBuilder playItemBuilder = playItem.toBuilder();
            if (playItemBuilder != null) {
                preSkipTime = playItemBuilder.getSkipTailPreTime();
                if (preSkipTime >= 5 || preSkipTime <= 0) {
                    preSkipTime = 5;
                }
            }
        }
        int skipNotifyTime = preSkipTime;
        if (playInfo != null) {
            skipNotifyTime = playInfo.skipTailTime;
            skipNotifyTime = playInfo.skipTailTime > preSkipTime ? (playInfo.skipTailTime - preSkipTime)
                    : skipNotifyTime;
        }

        return skipNotifyTime;

    }

    /**
     * Applies only once per item, outside adverts, with the setting on and a positive header time.
     * It returns true while the position is still before the header end, so the caller seeks past
     * it.
     */
    private boolean skipHeaderIfNeed(int position) {
        if (skipHeaderSent || isPlayingAd()) {
            return false;
        }
        boolean canSkipHeader = PlayerSettings.getNeedSkipHeader(context);
        if (!canSkipHeader) {
            return false;
        }

        if (playInfo == null || playInfo.skipHeaderTime <= 0) {
            return false;
        }

        if (position < (playInfo.skipHeaderTime * 1000)) {
            notifyEvent(8388867, playInfo.skipHeaderTime);
            skipHeaderSent = true;
            return true;
        }
        return false;
    }

    /**
     * Runs on the handler looper. Each case first ends the current session through stopInner and
     * then either requests new data or calls startPlay, so a command always starts from a released
     * engine.
     */
    private void dispatchMessage(Message msg) {

        LG.d(TAG, "EventHandleMessageg what : " + msg.what + " ,arg1 : " + msg.arg1);
        switch (msg.what) {

            // 切换下一个视频
            case 8388615: {
                // Next, previous, select, definition and language commands share one debounce
                // timestamp. For example, a definition change within a second after a "next"
                // command is dropped.
                if (isDuplicateEvent()) {
                    return;
                }
                notifyEvent(8388615, 0);
                // arg1 0 means an automatic advance, which is recorded as not coming from the
                // user.
                boolean auto = msg.arg1 == 0 ? true : false;
                stopInner(false, !auto, CauseStop.CAUSE_NEXT, -1);

                Bundle bundle = new Bundle();
                bundle.putBoolean("is_auto", auto);
                requestData(1, this, bundle);
                break;
            }
            // 切换上一个视频
            case 8388616: {
                if (isDuplicateEvent()) {
                    return;
                }
                notifyEvent(8388616, 0);
                stopInner(false, true, CauseStop.CAUSE_PREVIOUS, -1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_auto", false);
                requestData(2, this, bundle);
                break;
            }
            // 根据下标切换视频
            case 8388617: {
                if (isDuplicateEvent()) {
                    return;
                }
                notifyEvent(8388617, 0);
                stopInner(false, true, CauseStop.CAUSE_SELECT_INDEX, -1);
                Bundle bundle = new Bundle();
                bundle.putInt("index", msg.arg1);
                bundle.putBoolean("is_auto", false);
                requestData(3, this, bundle);
                break;
            }
            // 切换到指定的清晰度继续播放
            case 8388624: {
                if (isDuplicateEvent()) {
                    return;
                }
                // Resumable stop that keeps the PlayInfo and uses arg1 as the restart position.
                // The flag set around startPlay skips the first-buffering reset and the play-type
                // event during the restart.
                stopInner(true, true, CauseStop.CAUSE_CHANGE_QUALITY, msg.arg1);
                isChangingQuality = true;
                startPlay(false);
                if (isChangingQuality) {
                    isChangingQuality = false;
                }
                preloadNextStarted.set(false);
                MidAdvertManager.getInstance().onDefinitionChanged();
                LG.d(TAG, "PE_MSG_CHANGE_QUALITY  mCurrentDefinition : " + currentDefinition);
                break;
            }
            // Advert finished. A mid-roll stop is resumable so the main video continues, and a
            // pre-roll stop is not. releasePlayInfo keeps the PlayInfo for both, so
            // startPlay(false) can start the main video without another advert.
            case 8388627: {
                if (msg.arg1 == AdvertType.ADVERT_MID.ordinal()) {
                    MidAdvertManager.getInstance().advertShowComplete();
                }
                stopInner(msg.arg1 == AdvertType.ADVERT_MID.ordinal(), false,
                        CauseStop.CAUSE_AD_COMPLETE, msg.arg1);
                adEndTime = System.currentTimeMillis();
                LG.d(TAG, "test_load_time: ad_end_time : " + adEndTime);
                startPlay(false);
                break;
            }
            // Same restart as a completed advert, but recorded as an advert error.
            case 8388630: {
                if (msg.arg1 == AdvertType.ADVERT_MID.ordinal()) {
                    MidAdvertManager.getInstance().advertShowComplete();
                }
                stopInner(msg.arg1 == AdvertType.ADVERT_MID.ordinal(), false,
                        CauseStop.CAUSE_AD_ERROR, msg.arg1);
                adEndTime = System.currentTimeMillis();
                LG.d(TAG, "test_load_time: ad_end_time : " + adEndTime);
                startPlay(false);
                break;
            }
            // Delayed message posted by showLoadingPageNotify.
            case 8388642: {
                showLoadingPage();
                break;
            }
            case 8388625: {
                if (isDuplicateEvent()) {
                    return;
                }
                // The new language is stored on the data source before the restart, so
                // onRegularInited picks streams with that language code.
                if (mDataSource != null && mDataSource.getCurrentItem() != null) {
                    mDataSource.getCurrentItem().setChangeLanguage(true);
                    mDataSource.setLanguage((LanguageBean) msg.obj);

                }
                Bundle msgBundle = new Bundle();
                msgBundle.putBoolean("changeLanguage", true);
                // Resumable stop that uses the position from arg1, followed by a restart without a
                // pre-roll advert.
                stopInner(true, true, CauseStop.CAUSE_CHANGE_LANGUAGE, msg.arg1);
                startPlay(false);
                preloadNextStarted.set(false);
                break;
            }
            // User skipped the advert. The skip is reported, advert completion is announced, and
            // the main video starts the same way as after a completed advert.
            case 8388641: {
                AdvertManager.getInstance().sendExposeSkipAdvert();
                notifyEvent(8388627, 0);
                stopInner(false, false, CauseStop.CAUSE_AD_COMPLETE, msg.arg1);
                adEndTime = System.currentTimeMillis();
                LG.d(TAG, "test_load_time: ad_end_time : " + adEndTime);
                startPlay(false);
                break;
            }
            case 8454148: {
                // Needs a live engine, because its position is read before stopInner releases it.
                startPosition = player.getCurrentPosition();
                notifyEvent(8454148, 0);
                stopInner(true, false, CauseStop.CAUSE_RESTART, -1);
                startPlay(false);
                break;
            }

        }
    }

    /**
     * Accepts the first command and then drops any command within 1000 ms of the last accepted
     * one. Dropped commands do not move the timestamp. Example: accepted at 5000, dropped at 5800,
     * accepted at 6100.
     */
    private boolean isDuplicateEvent() {
        if (lastMessageTime >= 0 && TimerUtil.getCurrentTime() - lastMessageTime <= 1000L) {
            return true;
        }
        lastMessageTime = TimerUtil.getCurrentTime();
        return false;
    }

    private AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * True while an advert embedded in the engine stream plays. It counts as an advert playing and
     * is cleared by releasePlayInfo.
     */
    private AtomicBoolean midAdvertPlaying = new AtomicBoolean(false);

    /**
     * Runs pre-roll and mid-roll adverts on the outer player field. Its end is reported back by
     * posting the advert-complete or advert-error message, which makes dispatchMessage start the
     * main video.
     */
    private class AdPlayer {
        private static final String TAG = "AdPlayer";
        private int advertState = 0;

        /**
         * Keeps advertType, so getAdType still reports the last advert after a reset. completeAd
         * depends on this because it resets before sending its message.
         */
        public void resetAdState() {
            LG.d(TAG, "resetAdState advertType : " + advertType);
            flvAdvertUrl = null;
            m3u8AdvertUrl = null;
            startTime = 0;
            advertState = STATE_IDLE;
            this.hasInited = false;

        }

        private AdvertType getAdType() {
            return advertType;
        }

        private static final int STATE_IDLE = 0;
        private static final int STATE_PLAYING = 1;
        private static final int STATE_PAUSED = 2;
        private int startTime = 0;

        private boolean hasInited = false;

        private String flvAdvertUrl = null;

        private String m3u8AdvertUrl = null;

        private AdvertType advertType = AdvertType.ADVERT_PRE;

        /**
         * Resets the state to idle and stores the URLs and start time. It then replaces the engine
         * with an advert engine. A mid-roll also schedules the delayed loading page.
         */
        public void initAd(AdvertType adType, String flvAdvertUrl, String m3u8AdvertUrl,
                int startTime) {
            LG.d(TAG, "onInitAdUrl advertType : " + adType + " ,flvAdvertUrl : " + flvAdvertUrl
                    + " ,m3u8AdvertUrl : " + m3u8AdvertUrl + " ,startTime : " + startTime);
            this.advertState = STATE_IDLE;
            this.advertType = adType;
            this.flvAdvertUrl = flvAdvertUrl;
            this.m3u8AdvertUrl = m3u8AdvertUrl;
            setStartTime(startTime);
            prepareAdPlayer();

            if (adType == AdvertType.ADVERT_MID) {
                showLoadingPageNotify();
            }
        }

        private void prepareAdPlayer() {
            initDecodeType();

            createAdPlayer();
            this.hasInited = true;
        }

        /**
         * Start time in seconds, kept for pre-roll, mid-roll and back adverts and 0 for any other
         * type.
         */
        private void setStartTime(int time) {
            if (this.advertType == AdvertType.ADVERT_PRE) {
                this.startTime = time;
            } else if (this.advertType == AdvertType.ADVERT_MID) {
                this.startTime = time;
            } else if (this.advertType == AdvertType.ADVERT_BACK) {
                this.startTime = time;
            } else {
                this.startTime = 0;
            }
        }

        /**
         * Uses the decode type the definition would use, except that type 2 is replaced by 1 for
         * adverts. The result is also published to AppContext.
         */
        private void initDecodeType() {
            int state = getDecodeTypeByDefinition();
            decodeType = state;
            LG.d(TAG, "initDecodeType change before mDecodeType : " + decodeType);
            if (decodeType == 2) {
                decodeType = 1;
                LG.d(TAG, "initDecodeType mDecodeType change DECODER_TYPE_STATEFRIGHT -> DECODER_TYPE_SOFTWARE: "
                        + decodeType);
            }
            AppContext.getInstance().playParams.playerCurrentDecodeType = decodeType;
        }

        /**
         * Releases any existing engine first. It then creates one for the advert decode type,
         * applies playMode and attaches the shared listeners.
         */
        private void createAdPlayer() {
            LG.d(TAG, "initAdPlayer");
            if (player != null) {
                releaseAdPlayer();
            }

            player = PlayerDefinitionHelper.createPlayer(decodeType);
            player.setMode(playMode);

            setPlayerListeners();
        }

        private void releaseAdPlayer() {
            LG.d(TAG, "releaseAdPlayer");
            if (player != null) {

                if (!player.isStopped()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        }

        /**
         * Posts the message to the handler with the advert type ordinal. It also immediately sends
         * event 8388627 to playListener, for errors as well as completions.
         */
        private void sendAdMessage(int msgType, AdvertType adType) {
            LG.d(TAG, "sendAdMessageNotify msgId : " + msgType + " ,advertType : " + adType);
            Message message = handler.obtainMessage(msgType);
            message.arg1 = adType.ordinal();
            message.sendToTarget();
            notifyEvent(8388627, adType.ordinal());
        }

        /**
         * The advert engine must already exist. A SystemPlayer only uses the M3U8 URL, while other
         * engines prefer the FLV URL and fall back to M3U8. Any failure releases the advert and
         * posts the advert-error message, so the main video still starts.
         */
        public void playAd() {
            int curPlayType = 1;
            if (player == null) {
                this.releaseAd();
                this.sendAdMessage(8388630, this.getAdType());
                LG.e(TAG, " playAd : mPlayer is null");
                return;
            }
            String adPlayUrl = null;
            if (player instanceof SystemPlayer) {
                adPlayUrl = this.m3u8AdvertUrl;
                LG.d(TAG, " playAd SystemPlayer adPlayUrl : " + adPlayUrl);
            } else {
                if (!TextUtils.isEmpty(flvAdvertUrl)) {
                    adPlayUrl = flvAdvertUrl;
                    LG.d(TAG, " playAd YoukuPlayer First used FLV Path : " + adPlayUrl);
                } else {
                    adPlayUrl = this.m3u8AdvertUrl;
                    LG.d(TAG, " playAd YoukuPlayer Other used SYS M3U8 Path : " + adPlayUrl);
                }
            }
            if (StringUtil.isEmpty(adPlayUrl)) {
                LG.e(TAG, " playAd : adPlayUrl is null");
                this.releaseAd();
                this.sendAdMessage(8388630, this.getAdType());
                return;
            }
            try {
                this.advertState = STATE_PLAYING;
                notifyEvent(8388873, this.getAdType().ordinal());

                // Play video type 1 is used for pre-roll, 2 for mid-roll and 3 for any other
                // advert type.
                if (this.advertType == AdvertType.ADVERT_PRE) {
                    curPlayType = 1;
                } else if (this.advertType == AdvertType.ADVERT_MID) {
                    curPlayType = 2;
                } else {
                    curPlayType = 3;
                }
                LG.d(TAG, " playAd playVideoType : " + curPlayType);
                player.setPlayVideoType(curPlayType);

                advertPlayTime = System.currentTimeMillis();
                LG.e(TAG, "onPlayAd advertPlayTime : " + advertPlayTime);
                player.setVideoTotalLength(AdvertManager.getInstance()
                        .getAdvertLength() * 1000);
                // The advert start time is in seconds, so it is scaled to milliseconds. The main
                // stream is preloaded right after the advert starts.
                player.play(adPlayUrl, startTime * 1000, videoType, true, decodeType, null);
                preloadMovie();
            } catch (Exception e) {
                e.printStackTrace();
                LG.e(TAG, "onPlayAd exception : " + e.getMessage());
                this.releaseAd();
                sendAdMessage(8388630, this.getAdType());
            }
        }

        /**
         * Acts only while the state is playing. It releases the engine entirely and marks the
         * advert paused.
         */
        public void pauseAd() {
            LG.d(TAG, " onPauseAd  currentAdState : " + this.advertState);
            if (player == null || this.advertState != STATE_PLAYING) {
                return;
            }
            this.releaseAdPlayer();
            this.advertState = STATE_PAUSED;
            LG.d(TAG, " onPauseAd success");
        }

        /**
         * Needs an existing engine that reports paused, then starts it and marks the advert
         * playing again.
         */
        public void resumeAd() {
            LG.d(TAG, " resumeAd : ");
            if (player == null || !player.isPaused()) {
                return;
            }
            player.start();
            this.advertState = STATE_PLAYING;
            LG.d(TAG, " resumeAd success. ");
        }

        public void stopAd() {
            LG.d(TAG, " onStopAd : ");
            if (player == null) {
                return;
            }
            player.stop();
            this.advertState = STATE_PAUSED;
            LG.d(TAG, " onStopAd success. ");
        }

        /**
         * Releases the engine and state, then posts the advert-complete message using the type
         * kept through the reset.
         */
        public void completeAd() {
            LG.d(TAG, " onCompleteAd : ");
            releaseAd();
            sendAdMessage(8388627, getAdType());
        }

        public void releaseAd() {
            LG.d(TAG, " releaseAd : ");
            this.releaseAdPlayer();
            this.resetAdState();
        }

        /**
         * State 0 marks an embedded mid-roll as started and announces it. State 1 clears it, tells
         * MidAdvertManager the advert was shown and announces completion.
         */
        public void handleMidAdvertStatus(int state) {
            if (state == 0) {
                midAdvertPlaying.set(true);
                notifyEvent(8388873, AdvertType.ADVERT_MID.ordinal());
            } else if (state == 1) {
                midAdvertPlaying.set(false);

                MidAdvertManager.getInstance().advertShowComplete();
                notifyEvent(8388627, AdvertType.ADVERT_MID.ordinal());
            }
        }

        public boolean isAdPlayingNow() {
            boolean isPlaying = false;
            if (player != null) {
                isPlaying = player.isPlaying();
            }
            // Counts an advert as playing when the state is playing, when the advert engine has
            // been created and is playing, or when an embedded mid-roll runs. After resetAdState
            // only the mid-roll flag can make this true.
            boolean adIsPlaying = this.advertState == STATE_PLAYING || (this.hasInited && isPlaying)
                    || midAdvertPlaying.get();

            LG.d(TAG, " isPlayingAd adIsPlaying : " + adIsPlaying + " ,mAdvertPlayState : "
                    + this.advertState + "  ,hasInited : " + this.hasInited + " ,isPlaying : "
                    + isPlaying + " ,MidAdvert : " + midAdvertPlaying.get());
            return adIsPlaying;

        }

        /**
         * Same test as isAdPlayingNow but restricted to the pre-roll type, and without the
         * embedded mid-roll flag.
         */
        public boolean isPlayingPreAd() {
            boolean adIsPlaying = false;
            LG.d(TAG, "isPlayingPreAd advertType : " + this.getAdType());
            if (this.getAdType() == AdvertType.ADVERT_PRE) {
                boolean isPlaying = false;
                if (player != null) {
                    isPlaying = player.isPlaying();
                }
                adIsPlaying = this.advertState == STATE_PLAYING
                        || (this.hasInited && isPlaying);
                LG.d(TAG, " isPlayingPreAd adIsPlaying : " + adIsPlaying + " ,mAdvertPlayState : "
                        + this.advertState + "  ,hasInited : " + this.hasInited + " ,isPlaying : "
                        + isPlaying);
            }
            return adIsPlaying;

        }
    }

    private void reportCatonInfo(String jsonStr) {
        if (isPlayingAd()) {
            return;
        }

        String ts = "";
        if (this.player != null) {
            int ms = this.player.getCurrentPosition();
            int sec = ms / 1000;
            ts = StringUtil.toString(sec);
        }

    }

    private static final class BooleanFlag {
        public static final int ON = 1;
        public static final int OFF = 0;
    }

    /**
     * CAUSE_AD_COMPLETE and CAUSE_AD_ERROR keep the PlayInfo in releasePlayInfo.
     * CAUSE_CHANGE_QUALITY and CAUSE_CHANGE_LANGUAGE make saveVideoPlayState take the position
     * from the message argument. The remaining values are passed along and logged.
     */
    private static final class CauseStop {
        public static final int CAUSE_NONE = -1;
        public static final int CAUSE_INIT = 1;
        public static final int CAUSE_NEXT = 2;
        public static final int CAUSE_PREVIOUS = 3;
        public static final int CAUSE_SELECT_INDEX = 4;
        public static final int CAUSE_CHANGE_QUALITY = 5;
        public static final int CAUSE_CHANGE_LANGUAGE = 6;
        public static final int CAUSE_RESERVED = 7;
        public static final int CAUSE_SWITCH_DECODE = 8;
        public static final int CAUSE_RESTART = 9;
        public static final int CAUSE_AD_ERROR = 10;
        public static final int CAUSE_AD_COMPLETE = 11;
        public static final int CAUSE_COMPLETE = 12;
        public static final int CAUSE_STOP = 13;
        public static final int CAUSE_MID_ADVERT = 14;
    }

    /**
     * Holds the manager weakly, so queued messages do not keep it alive. A message arriving after
     * the manager is collected is dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<PlayerManager> mManager;

        public MessageHandler(PlayerManager manager) {
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerManager manager = mManager.get();
            if (manager != null) {
                manager.dispatchMessage(msg);
            }
        }
    }

    public void setScreenKeep(boolean isKeep) {
        if (this.player != null) {
            LG.d(TAG, "setOnScreenKeep isKeep : " + isKeep);
            this.player.setOnScreenKeep(isKeep);

        }
    }

    private boolean isPlayingAd() {
        return this.adPlayer != null ? this.adPlayer.isAdPlayingNow() : false;
    }

    private boolean hasPreAdPlaying() {
        return this.adPlayer != null ? this.adPlayer.isPlayingPreAd() : false;
    }

    /**
     * Works in whole seconds. MidAdvertManager decides when to send the tip event 8388640, and
     * starts a mid-roll when it returns an advert point for this second.
     */
    private void checkMidAdvert(int position) {

        if (isPlayingAd()) {
            return;
        }
        int second = position / 1000;
        if (MidAdvertManager.getInstance().checkSendMidAdvertTips(second)) {
            notifyEvent(8388640, 0);
        }
        MidVideoInfo.MidAdvertPointBean midAdvertParams = MidAdvertManager.getInstance()
                .checkIsPlayMidAdvert(second);
        if (midAdvertParams != null) {
            startMidAdvert(midAdvertParams);
        }
    }

    /**
     * Plays a mid-roll only when settings allow it and at least one URL exists. The main video is
     * stopped as resumable first, so its position is saved for after the advert. The advert starts
     * at playInfo.offset, or 0 without a PlayInfo.
     */
    public void startMidAdvert(MidVideoInfo.MidAdvertPointBean midBean) {
        try {
            String flvUrl = null;
            if (midBean != null) {
                flvUrl = midBean.flvMidAdvertUrl;
            }
            String m3u8Url = null;
            if (midBean != null) {
                m3u8Url = midBean.m3u8MidAdvertUrl;
            }

            boolean isNeedPlay = checkAdNeedPlay(this.adPlayer, AdvertType.ADVERT_MID, flvUrl,
                    m3u8Url);
            if (isNeedPlay) {
                LG.d(TAG, "startPlayMidAdvert checkAdNeedPlay play mid advert");
                int start = 0;
                // pause video , and play mid adverst.
                stopInner(true, false, CauseStop.CAUSE_MID_ADVERT, AdvertType.ADVERT_MID.ordinal());
                int startTime = playInfo != null ? playInfo.offset : start;
                this.adPlayer.initAd(AdvertType.ADVERT_MID, flvUrl, m3u8Url, startTime);
                this.adPlayer.playAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the position event, applies the header skip, and ends the item through autoNextIfNeed
     * with extra 1 when the tail is reached.
     */
    private void onPositionUpdated(int position) {
        notifyEvent(8388869, position);

        if (skipHeaderIfNeed(position)) {
            jumpHeaderAction();
        }

        if (skipTailIfNeed()) {
            autoNextIfNeed(1);
        }
    }

    /**
     * Seeks to the header end in milliseconds through canSwitchDefinition, which is itself refused
     * while an advert plays.
     */
    private void jumpHeaderAction() {
        if (playInfo != null && playInfo.skipHeaderTime > 0) {
            LG.d(TAG, "jumpHeaderAction time : " + playInfo.skipHeaderTime);
            canSwitchDefinition(playInfo.skipHeaderTime * 1000);
        }
    }

    /**
     * During an advert, sends the remaining milliseconds. An engine duration of 0 falls back to
     * AdvertManager's length in seconds; for example, 15 s with position 4000 sends 11000. When
     * the position reaches the length, the advert is completed from here.
     */
    private void updateAdProgress() {
        if (isPlayingAd()) {
            int adTotalLength = player == null ? 0 : player.getDuration();
            int adCurrent = player == null ? 0 : player.getCurrentPosition();
            LG.d(TAG, "onUpdataPosition adDuration : " + adTotalLength + " ,adCurrent : " + adCurrent);

            if (adTotalLength == 0) {
                adTotalLength = AdvertManager.getInstance().getAdvertLength() * 1000;
                LG.d(TAG, "onUpdataPosition modify adTotalLength adDuration : " + adTotalLength);
            }

            if (adCurrent < adTotalLength) {
                notifyEvent(8388872, adTotalLength - adCurrent);
            } else {
                if (this.adPlayer.isAdPlayingNow()) {
                    this.adPlayer.completeAd();
                }
            }
        }
    }

    /**
     * Hides the subtitle view when the feature is off. Otherwise it shows the parser's text for
     * the position once the downloaded file has been parsed.
     */
    private void updateSubtitle(int position) {
        if (isPlayingAd()) {
            return;
        }

        if (!SubtitleParser.subtitleFuncIsEnable()) {
            LG.d(TAG, "showSubtitleContent enable is false.");
            if (this.screenListener != null && this.screenListener instanceof YoukuScreenView) {
                ((YoukuScreenView) this.screenListener).setUpdateSubtitleViewGone();
            }
            return;
        }

        if (subtitleParser == null || !subtitleParser.hasInit()) {
            LG.d(TAG, "showSubtitleContent has not init .");
            return;
        }

        String showContent = subtitleParser.getSubtitleString(position);
        if (this.screenListener != null && this.screenListener instanceof YoukuScreenView) {
            ((YoukuScreenView) this.screenListener).updateSubtitle(showContent);
        }
    }

    /**
     * Ends a failing advert instead of the session. It records the advert end, releases the advert
     * engine and posts the advert-error message so the main video starts. It returns false when no
     * advert is playing, and the caller then treats the error as a video error.
     */
    private boolean handleAdError() {

        if (isPlayingAd()) {
            LG.d(TAG, "AdPlayer notify.");

            // 统计用
            AdvertManager.getInstance().aliEndDisposeAdvert(
                    player == null ? 0 : player.getCurrentPosition(), 3);

            adPlayer.releaseAd();
            adPlayer.sendAdMessage(8388630, adPlayer.getAdType());
            if (player != null)
                notifyEvent(8388627,
                        player.getDuration() - player.getCurrentPosition());
            else
                LG.e(TAG, "PlayerManager >> onError > PE_MSG_AD_COMPLETE mPlayer is null");
            return true;
        }
        return false;
    }

    private boolean isPlayerAvailable(BasePlayer basePlayer, int what, int extra) {
        return false;
    }

    /**
     * When playing, it tells the screen and reports 8388633 if the pause-advert callback says it
     * was not clicked. When paused, it requests a pause advert. Every state is then forwarded as
     * event 8388865.
     */
    private void notifyPlayStateChange(int state) {
        LG.d(TAG, "notifyPlayStateChange state : " + state);

        switch (state) {
            case 8912898:
                if (this.screenListener != null) {
                    this.screenListener.onPlay(new PauseAdvertView.Callback() {
                        @Override
                        public void onResult(boolean isClick) {
                            if (!isClick) {
                                notifyEvent(8388633, 0);
                            }
                        }
                    });
                }
                break;
            case 8912899:
                requestAdImage();
                break;
        }
        notifyEvent(8388865, state);
    }

    /**
     * True only when a data source exists and reports a next item.
     */
    private boolean hasNextVideo() {
        return this.mDataSource != null && this.mDataSource.isNextExist();
    }

    /**
     * Called with extra 0 on completion and 1 on a tail skip. The session is stopped without
     * resuming. Then either the next item is requested through setLooping(true), or the end event
     * 8388629 is sent when auto-next is off or there is no next item.
     */
    private void autoNextIfNeed(int extra) {
        LG.d(TAG, "autoNextIfNeed PE_MSG_COMPLETE");
        notifyEvent(8388628, extra);
        stopInner(false, false, CauseStop.CAUSE_COMPLETE, -1);

        boolean canAutoNext = PlayerSettings.getNeedAutoNext(context);
        boolean hasNext = hasNextVideo();

        LG.d(TAG, "autoNextIfNeed :: canAutoNext : " + canAutoNext + " ,hasNext : "
                + hasNext);

        if (canAutoNext && hasNext) {
            LG.d(TAG, "autoNextIfNeed next");
            setLooping(true);
        } else {
            LG.d(TAG, "autoNextIfNeed PE_MSG_OVER");
            notifyEvent(8388629, extra);
        }
    }

    /**
     * Sends a single-value event through playListener.onProgress, if a listener is set.
     */
    private void notifyEvent(int msgId, int extra) {
        if (this.playListener != null)
            this.playListener.onProgress(msgId, extra);
    }

    /**
     * Sends an event with a detail and an extra value through playListener.onBufferUpdate, if a
     * listener is set.
     */
    private void notifyEventWithExtra(int msgId, int detail, int extra) {
        if (playListener != null)
            playListener.onBufferUpdate(msgId, detail, extra);
    }

    /**
     * Triggers next-video preloading once the remaining time is within 150 s. The tail start is
     * used as the end when tail skipping applies. Example: duration 1800000 at position 1700000
     * leaves 100000, so preloading starts once. SystemPlayer engines and adverts never preload.
     */
    public void preloadNextVideoPosition(int position) {
        Boolean isP2pStart = PlayerUACheckUtils.isStartPreload();

        if (!isP2pStart) {
            LG.d(TAG, "preloadNextVideoPositon p2p not start. no preload.");
            return;
        }

        if (isPlayingAd()) {
            LG.d(TAG, "preloadNextVideoPositon is playing ad.");
            return;
        }

        if (this.player == null) {
            LG.d(TAG, "preloadNextVideoPositon mPlayer is null.");
            return;
        }

        if (this.player instanceof SystemPlayer) {
            LG.d(TAG, "preloadNextVideoPositon mPlayer is systemplayer, no preload.");
            return;
        }

        int totalTime = player.getDuration();

        boolean canSkipTail = PlayerSettings.getNeedSkipTail(context);
        if (canSkipTail) {
            if (playInfo != null && playInfo.skipTailTime > 0) {
                totalTime = playInfo.skipTailTime * 1000;
            }
        }
        int restTime = totalTime - position;
        if (restTime > 0 && restTime <= PRELOAD_THRESHOLD) {
            if (!preloadNextStarted.get()) {
                preloadNextStarted.set(true);
                // preload

                if (preloadCallback != null) {
                    preloadCallback.startPreloadNextVideo();
                } else {
                    startPreloadNextVideo();
                }
            }
        }
    }

    /**
     * Outside adverts, passes the position and total duration in seconds, the video id, the advert
     * preview id and the item's video info to MidAdvertManager.
     */
    private void reportProgress(int position) {
        if (isPlayingAd()) {
            return;
        }

        int second = position / 1000;

        int totalTime = (player == null)?0:player.getDuration()/1000;

        VideoInfoUPS videoInfo = null;
        if (mDataSource != null && mDataSource.getCurrentItem() != null) {
            videoInfo = mDataSource.getCurrentItem().getVideoInfo();
        }

        String vid = playInfo == null ? "" : playInfo.getString("vid");
        String token = playInfo == null ? "" : playInfo.getString("ad_previewId");
        MidAdvertManager.getInstance().requestMidAdvert(second, totalTime, vid,
                token, videoInfo);
    }

    /**
     * Mode 2 requests hardware decoding and any other value software, with reason 2. The session
     * restarts only when switchDecodeType allows the change.
     */
    @Override
    public void setScreenMode(int mode) {
        if (switchDecodeType(mode == 2, 2)) {
            restartWithHardware();
        }
    }

    /**
     * Restarts from the saved position with the new decode type, allowing a pre-roll advert. It
     * then stores the user's hardware choice for the current quality.
     */
    private void restartWithHardware() {
        stopInner(true, true, CauseStop.CAUSE_SWITCH_DECODE, -1);
        startPlay(true);
        HardwarePlayer.HardwarePlayerUtil.getInstance().changeUserSetting(AppContext.getContext(),
                QualityConvertUtil.definition2Quality(currentDefinition), isHardwareDecode());
    }

    private void resetDecodeType() {
        decodeType = 0;
    }

    private boolean isHardwareDecode() {
        return decodeType == 2;
    }

    /**
     * True only for an engine that exists and is neither preparing nor stopped.
     */
    private boolean isPlayerActive() {
        boolean ret = false;

        ret = player != null && !player.isPreparing() && !player.isStopped();

        return ret;
    }

    /**
     * Always stores the requested type, 2 or 1, in decodeType. It returns true only when the type
     * differs and the engine is active. Hardware is refused with code 3 when the user setting is
     * -1. Code 2 is used for setting -2, code 1 for other allowed cases, and code 4 when the
     * engine is not active. Example: software to hardware while playing with setting -2 gives code
     * 2 and true.
     */
    private boolean switchDecodeType(boolean hardwareNew, int reason) {
        int causeNot = 0;
        boolean notifyHardware = hardwareNew;
        boolean decodeTypeChanged = false;
        if (isHardwareDecode() != hardwareNew) {
            if (isPlayerActive()) {
                if (hardwareNew) {
                    int userSetting = HardwarePlayer.HardwarePlayerUtil.getInstance().getUserSettingValue();
                    if (userSetting == -1) {
                        causeNot = 3;
                        decodeTypeChanged = false;
                        notifyHardware = false;
                    } else {
                        if (userSetting == -2) {
                            causeNot = 2;
                        } else {
                            causeNot = 1;
                        }

                        decodeTypeChanged = true;
                    }
                } else {
                    decodeTypeChanged = true;
                    causeNot = 1;
                }
            } else {
                decodeTypeChanged = false;
                causeNot = 4;
            }
        } else {
            decodeTypeChanged = false;
        }

        // set to user request.
        decodeType = hardwareNew ? 2 : 1;

        if (this.playListener != null) {
            this.playListener.onPrepared(notifyHardware, reason, causeNot);
        }
        return decodeTypeChanged;
    }

    /**
     * Returns decodeType. The buffering tracker compares this value with 0.
     */
    @Override
    public int getStreamType() {
        return this.decodeType;
    }

    /**
     * Applies the volume only to an existing engine. With no engine the call does nothing.
     */
    @Override
    public void setVolume(Float left, Float right) {
        if (this.player != null){
            this.player.setVolume(left, right);
        }
    }

    /**
     * True while any advert plays. User actions that check it return without effect.
     */
    private boolean blockUserAction() {
        boolean isAdPlaying = isPlayingAd();
        if (isAdPlaying) {
            LG.d(TAG, "While playing advert, cannot respond to any operation for user" );
        }
        return isAdPlaying;
    }

    /**
     * Needs the screen view attached to a parent ViewGroup. It starts a pre-roll when settings
     * allow it and the PlayInfo has an advert URL, and returns true so startPlay leaves the main
     * video for later.
     */
    private boolean playPreAd() {
        if (!isScreenViewAttached()) {
            LG.e(TAG, "onPlayPreAd onCheckVVBListener View is not YoukuScreenView");
            return false;
        }
        if (checkAdNeedPlay(this.adPlayer, AdvertType.ADVERT_PRE,
                playInfo == null ? null : playInfo.flvAdvertPath,
                playInfo != null ? playInfo.m3u8AdvertPath : null)) {
            this.adPlayer.initAd(AdvertType.ADVERT_PRE, playInfo.flvAdvertPath,
                    playInfo.m3u8AdvertPath, playInfo.preAdStartTime);
            this.adPlayer.playAd();
            return true;
        }
        LG.d(TAG, "onPlayPreAd not play advert.");
        return false;
    }

    /**
     * Checks that the screen listener is a YoukuScreenView whose parent is a ViewGroup.
     */
    private boolean isScreenViewAttached() {
        return this.screenListener != null && this.screenListener instanceof YoukuScreenView
                && ((YoukuScreenView) this.screenListener).getParent() instanceof ViewGroup;
    }

    /**
     * The pre-roll and mid-roll settings are checked only for their own type, so other types skip
     * that gate. It then requires an AdPlayer and at least one non-empty URL.
     */
    public static boolean checkAdNeedPlay(AdPlayer adPlayer, AdvertType adType, String flvAdvertUrl,
            String m3u8AdvertUrl) {
        boolean needPlay = false;

        if (adType == AdvertType.ADVERT_PRE) {
            boolean needPlayAdvert = PlayerSettings.getNeedPlayAdvert();
            if (!needPlayAdvert) {
                LG.d(TAG, "checkAdNeedPlay getNeedPlayAdvert false");
                return needPlay;
            }
        } else if (adType == AdvertType.ADVERT_MID) {
            boolean needPlayMidAdvert = PlayerSettings.getNeedPlayMidAdvert();
            if (!needPlayMidAdvert) {
                LG.d(TAG, "checkAdNeedPlay getNeedPlayMidAdvert false");
                return needPlay;
            }
        }
        if (adPlayer == null) {
            LG.d(TAG, "checkAdNeedPlay adPlayer false");
            return needPlay;
        }
        if (TextUtils.isEmpty(m3u8AdvertUrl)
                && TextUtils.isEmpty(flvAdvertUrl)) {
            LG.d(TAG, "checkAdNeedPlay m3u8AdvertUrl andr flvAdvertUrl is null. return false");
            return needPlay;
        }

        needPlay = true;
        return needPlay;
    }

    /**
     * A resumable stop keeps a start position. Definition and language changes take it from the
     * message argument, other causes read the engine position, and with no engine the old value
     * stays. A non-resumable stop resets the position, videoType, URL and mode.
     */
    private void saveVideoPlayState(boolean needContinue, int causeStop, int segmetntValue) {
        this.needContinuePlay = needContinue;
        if (needContinuePlay) {
            if (causeStop == CauseStop.CAUSE_CHANGE_QUALITY
                    || causeStop == CauseStop.CAUSE_CHANGE_LANGUAGE) {
                LG.d(TAG, "saveVideoPlayState needContinuePlay CS_SWITCH_QUALITY mStartPosition : "
                        + startPosition);
                startPosition = segmetntValue;
            } else {
                if (player != null) {
                    startPosition = player.getCurrentPosition();
                    LG.d(TAG, "saveVideoPlayState needContinuePlay mStartPosition : "
                            + startPosition);
                } else {
                    LG.d(TAG, "saveVideoPlayState needContinuePlay other.");
                }
            }
        } else {
            startPosition = 0;
            videoType = 3;
            playUrl = null;
            playMode = 0;
            LG.d(TAG, "saveVideoPlayState not needContinuePlay");
        }
    }

    /**
     * Every cause, listed or not, resets the advert state, so no advert survives a stopInner.
     */
    private void saveAdPlayState(int cause, int problem) {
        LG.d(TAG, "saveAdPlayState, causeStop:" + cause + " ,causeStopExtra : " + problem);
        if (adPlayer == null) {
            LG.d(TAG, "saveAdPlayState mAdPlayer is null.");
            return;
        }

        switch (cause) {
            case CauseStop.CAUSE_AD_COMPLETE:
            case CauseStop.CAUSE_AD_ERROR:
            case CauseStop.CAUSE_MID_ADVERT:
            case CauseStop.CAUSE_STOP:
                this.adPlayer.resetAdState();
                break;
            default:
                this.adPlayer.resetAdState();
                break;
        }
    }


    /**
     * Shows the advert loading bitmap when one exists. Otherwise it hides the page and cancels the
     * delayed message.
     */
    private void showLoadingPage() {
        if (this.screenListener != null
                && AdvertManager.getInstance().getLoadingBitmap() != null) {
            ((YoukuScreenView)this.screenListener).showLoadingPageView(
                    AdvertManager.getInstance().getLoadingBitmap(), View.VISIBLE);
        } else {
            hideLoadingPage();
        }

    }

    /**
     * Hides the page and removes any queued show message, so a late message cannot show it again.
     */
    private void hideLoadingPage() {
        if (this.screenListener != null) {
            ((YoukuScreenView)this.screenListener).showLoadingPageView(null, View.GONE);
        }
        removeLoadingMessage();
    }

    private void removeLoadingMessage() {
        handler.removeMessages(8388642);
    }

    /**
     * Forwards VR view queries and adjustments to the current engine. With no engine the query
     * returns false and the other calls do nothing.
     */
    public boolean isVrReset(){
        if (this.player != null) {
            return this.player.isVrReseted();
        }
        return false;
    }

    /**
     * Passes the accumulated drag distances straight to the engine.
     */
    public void driftVrOrientation(int totalx, float totaly){
        if (this.player != null) {
             this.player.driftVrVideoOrientation(totalx, totaly);
        }
    }

    /**
     * Passes the drag as degrees straight to the engine.
     */
    public void driftVrOrientationByDegree(int dx, float dy){
        if (this.player != null) {
            this.player.driftVrVideoOrientationByDegree(dx, dy);
        }
    }

    /**
     * Resets the VR view position on the engine, if one exists.
     */
    public void resetVrPosition(){
        if (this.player != null) {
            this.player.resetVrVideoPositioin();
        }
    }

    /**
     * Sets the VR drift value on the engine, if one exists.
     */
    public void setVrDrift(float drift){
        if (this.player != null) {
            this.player.setVrVideoDrift(drift);
        }
    }
}
