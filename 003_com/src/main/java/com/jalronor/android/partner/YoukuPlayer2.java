/*
 * Wraps a YoukuVideoPlayer so that it behaves as a BasePlayer and forwards the player's monitor
 * callbacks to the listener as numbered "notify_playevent" messages. The constructor builds the
 * view tree and configures the player, then starts playback and records a stats event. After that,
 * control and player volume, position and definition calls come in through the BasePlayer
 * overrides, and playback state comes back through the PlayerMonitor callbacks. Those two paths
 * share the prepared, playPending, adPlaying, completed and startReportPending flags. Advert
 * durations are timed between start and end callbacks and reported through DomainStats. Close()
 * nulls the player, and every later call then becomes a no-op through the null checks.
 */
package com.jalronor.android.partner;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.util.Utility;
import com.jalronor.android.DomainStats;
import com.jalronor.android.view.player.PlayerController2;
import com.jalronor.android.view.player.PlayerEventHandler;
import com.jalronor.android.view.player.PlayerHandler;
import com.youku.player.LoadFailure;
import com.youku.player.PlayerError;
import com.youku.player.PlayerErrorInfo;
import com.youku.player.PlayerMonitor;
import com.youku.player.YoukuVideoPlayer;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AdvertShow;
import com.youku.player.manager.AdvertType;
import com.youku.player.manager.VideoPlayType;
import com.youku.player.widget.YoukuScreenView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class YoukuPlayer2 extends BasePlayer implements PlayerMonitor {
    private final String logTag = "MoliYoukuPlayer";
    private YoukuVideoPlayer youkuPlayer;
    private YoukuScreenView screenView;
    /**
     * Set in the constructor and cleared only after onPrepared has sent event 317, so that event
     * goes out at most once per instance.
     */
    private boolean startReportPending = false;
    /**
     * Zero means no advert is being timed. A non-zero value holds the System.currentTimeMillis()
     * value taken when the advert started.
     */
    private long adStartTime = 0;
    private long pauseAdStartTime = 0;      // Pause Advertisement start time
    private View adOverlay = null;          // Clickable area at the right edge that closes a skippable TrueView advert
    /**
     * Play() consults this flag. Until onPrepared sets it, Play() only records playPending instead
     * of calling the player.
     */
    private boolean prepared = false;
    private boolean playPending = false;
    private boolean completed = false;
    /**
     * While this is true, Seek is ignored, GetPos and GetDuration return 0, and buffering and
     * onPrepared events are suppressed, so callers never see advert timing as content timing.
     */
    private boolean adPlaying = false;      // True if an advertisement is on-going

    protected YoukuPlayer2(Context context, BasePlaySource source, int startPosition, OnPlayerEventListener listener){
        super(context, source, listener);

        // The video id for playback comes from getExtraValue. The stats ids further down come from
        // getContextValue instead.
        String vid = source.getExtraValue("vid");
        Utility.LogD(logTag, "create player, vid=" + vid);

        youkuPlayer = new YoukuVideoPlayer(context);
        RelativeLayout container = new RelativeLayout(context);
        screenView = new YoukuScreenView(context);
        container.addView(screenView);

        // The overlay stays hidden until onPlay runs while an advert is playing. A click closes a
        // TrueView advert only when the player reports that it can be closed.
        adOverlay = new View(context);
        adOverlay.setVisibility(View.GONE);
        adOverlay.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                if(youkuPlayer != null && youkuPlayer.isTrueViewAdvert() && youkuPlayer.canCloseTrueViewAdvert()) {
                    youkuPlayer.closeTrueViewAdvert();
                }
            }
        });
        // 250dp wide, 130px high, aligned to the right edge
        float density = context.getResources().getDisplayMetrics().density;
        // Only the width is scaled by density. For example, a density of 2.0 gives 500 px wide,
        // while the height stays at 130 raw pixels.
        int width = (int) (250 * density);
        RelativeLayout.LayoutParams lpa = new RelativeLayout.LayoutParams(width, 130);
        lpa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(adOverlay, lpa);

        YoukuVideoPlayer player = youkuPlayer;

        // The container is handed over only when the listener is a PlayerController2. Any other
        // listener receives no view from this class.
        if(_playerEventListener != null && _playerEventListener instanceof PlayerController2) {
            ((PlayerController2)_playerEventListener).setPlayerView(container);
        }

        youkuPlayer.setScreenView(screenView);
        youkuPlayer.setPlayerScreenPercent(100);
        youkuPlayer.setPlayerMonitor(this);
        // If the merged source definition maps to nothing (toYoukuDefinition returns -1), the
        // preferred definition falls back to 3, which corresponds to HD2/720P in the mapping
        // below.
        int definition = toYoukuDefinition(VideoDefinition.valueOfInt(VideoDefinition.merge(source.vd)));
        if (definition <= 0) {
            definition = 3;
        }
        youkuPlayer.setPreferDefinition(definition);
        PlayItemBuilder item = new PlayItemBuilder(vid);
        Utility.LogD(logTag, "setStartPosition pos=" + (startPosition/1000));
        // Integer division truncates the start position: 90500 becomes 90.
        item.setStartPosition(startPosition/1000);
        youkuPlayer.setDataSource(item);
        // Playback starts here, before onPrepared has run. The prepared and playPending flags
        // govern only later Play() calls.
        youkuPlayer.play();

        startReportPending = true;
        // Event 315 is posted to the UI thread with zero delay, so the listener receives it after
        // the constructor has returned rather than during construction.
        Utility.postInUIThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 315;
                msg.arg2 = 0;
                sendEvent("notify_playevent", null, msg);
            }
        }, 0);

        // Each context id is parsed to an int before it is reported, so the stats call always gets
        // numeric strings.
        int vid1 = 0;
        int cid = 0;
        int eid = 0;
        int mid = 0;
        if(_playSource != null) {
            vid1 = Utility.parseInt(_playSource.getContextValue("vid"));
            cid = Utility.parseInt(_playSource.getContextValue("cid"));
            eid = Utility.parseInt(_playSource.getContextValue("eid"));
            mid = Utility.parseInt(_playSource.getContextValue("mid"));
        }
        DomainStats.trackActionPairs(DomainStats.YOUKU_PLAYER_TYPE, new String[]{"vid", "cid", "eid", "mid"}, new String[]{String.valueOf(vid1), String.valueOf(cid), String.valueOf(eid), String.valueOf(mid)});
    }

    protected final void setDefinition(VideoDefinition definition) {
        // Any definition without a Youku value (-1) is ignored, so the current definition is kept
        // rather than changed to an invalid one.
        int newdef = toYoukuDefinition(definition);
        if (youkuPlayer != null && newdef > 0) {
            youkuPlayer.changeDefinition(newdef);
        }
    }

    /**
     * Maps several app definitions onto one Youku level: HD2 and 720P both give 3, and 1080P and
     * BluRay both give 4. Anything else gives -1.
     */
    private static int toYoukuDefinition(VideoDefinition definition) {
        int def = -1;
        if (definition == VideoDefinition.VideoDefinition_SD) {
            def = 1;
        } else if (definition == VideoDefinition.VideoDefinition_HD) {
            def = 2;
        } else if (definition == VideoDefinition.VideoDefinition_HD2 || definition == VideoDefinition.VideoDefinition_720P) {
            def = 3;
        } else if (definition == VideoDefinition.VideoDefinition_1080P || definition == VideoDefinition.VideoDefinition_BluRay) {
            def = 4;
        } else if (definition == VideoDefinition.VideoDefinition_4K) {
            def = 5;
        }
        return def;
    }

    /**
     * This is the reverse mapping, and it is not an exact inverse of toYoukuDefinition. For
     * example, 720P goes to 3 and comes back as HD2, and 1080P goes to 4 and comes back as BluRay.
     * Unknown codes give VideoDefinition_None.
     */
    private static VideoDefinition fromYoukuDefinition(int definition) {
        VideoDefinition def = VideoDefinition.VideoDefinition_None;
        if (definition == 1) {
            def = VideoDefinition.VideoDefinition_SD;
        } else if (definition == 2) {
            def = VideoDefinition.VideoDefinition_HD;
        } else if (definition == 3) {
            def = VideoDefinition.VideoDefinition_HD2;
        } else if (definition == 4) {
            def = VideoDefinition.VideoDefinition_BluRay;
        } else if (definition == 5) {
            def = VideoDefinition.VideoDefinition_4K;
        }
        return def;
    }

    protected final void setScreenPercent(int type) {
        // Type 3 sends -1 to the player. Every other type sends 100, the same value the
        // constructor uses.
        int percent = 100;
        if (type == 3)
            percent = -1;
        if (youkuPlayer != null) {
            youkuPlayer.setPlayerScreenPercent(percent);
        }
    }

    protected final List<VideoDefinition> getSupportDefinitions() {
        // Returns null, not an empty list, when there is no player or the player reports no
        // definitions. Youku codes without a mapping are left out of the result.
        List<VideoDefinition> ret = null;
        if(youkuPlayer != null) {
            List<Integer> definitions = youkuPlayer.getSupportDefinitions();
            if (definitions != null && definitions.size() > 0) {
                ret = new ArrayList<VideoDefinition>();
                for (Integer def : definitions) {
                    VideoDefinition d = fromYoukuDefinition(def);
                    if (d != VideoDefinition.VideoDefinition_None)
                        ret.add(d);
                }
            }
        }
        return ret;
    }

    protected final VideoDefinition getDefinition() {
        VideoDefinition ret = VideoDefinition.VideoDefinition_None;
        if(youkuPlayer != null)
            ret = fromYoukuDefinition(youkuPlayer.getCurrentDefinition());
        return ret;
    }

    protected final void endSession(Activity act) {
        if(youkuPlayer != null) {
            Utility.LogD(logTag, "mPlayer.endSession()");
            youkuPlayer.endSession(act);
        }
    }

    protected final void startSession(Activity act) {
        if(youkuPlayer != null) {
            Utility.LogD(logTag, "mPlayer.startSession()");
            youkuPlayer.startSession(act);
        }
    }

    @Override
    public final void Play() {
        if(youkuPlayer != null) {
            try {
                // Before onPrepared, the request is only remembered, and onPrepared calls play()
                // once preparation finishes.
                if (prepared) {
                    Utility.LogD(logTag, "mPlayer.play()");
                    youkuPlayer.play();
                } else {
                    playPending = true;
                }
            }
            catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void Pause() {
        try {
            if(youkuPlayer != null) {
                Utility.LogD(logTag, "mPlayer.pause()");
                youkuPlayer.pause();
            }
        }
        catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public final void Close() {
        // Event 301 is sent after super.Close() but before the player is stopped.
        super.Close();

        Message msg = new Message();
        msg.arg1 = 301;
        sendEvent("notify_playevent", null, msg);
        if(youkuPlayer != null) {

            Utility.LogD(logTag, "mPlayer.stop()");
            // Stop and release each have their own try block, so release still runs if stop
            // throws. The field is then nulled so that later calls are skipped.
            try {
                youkuPlayer.stop();
            }
            catch (Throwable e){
                e.printStackTrace();
            }

            Utility.LogD(logTag, "mPlayer.release()");
            try {
                youkuPlayer.release();
            }
            catch (Throwable e){
                e.printStackTrace();
            }

            youkuPlayer = null;
        }
        _videosurface = null;
        adPlaying = false;
    }

    @Override
    public final void Seek(int toPosition) {
        // Seeks requested during an advert are dropped, not queued.
        if (adPlaying) {
            return;
        }
        try {
            if(youkuPlayer != null) {
                Utility.LogD(logTag, "mPlayer.seekTo(" + toPosition + ")");
                youkuPlayer.seekTo(toPosition);
            }
        }
        catch(Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public final int GetPos() {
        if (adPlaying) {
            return 0;
        }
        int pos = 0;
        try {
            if(youkuPlayer != null) {
                pos = youkuPlayer.getCurrentPosition();
            }
        }
        catch(Throwable e){
            e.printStackTrace();
        }
        return pos;
    }

    @Override
    public final int GetDuration() {
        if (adPlaying) {
            return 0;
        }
        int dur = 0;
        try {
            if(youkuPlayer != null) {
                dur = youkuPlayer.getDuration();
            }
        }
        catch(Throwable e){
            e.printStackTrace();
        }
        return dur;
    }

    @Override
    public final int GetPlayerType() {
        // The player type is a fixed number returned to BasePlayer callers.
        return 5;
    }

    @Override
    public final int GetPlayerState() {
        return 0;
    }

    @Override
    public final boolean isMusic() {
        return false;
    }

    @Override
    public final String getMInfo() {
        return null;
    }

    @Override
    public final String getMState() {
        return null;
    }

    @Override
    public final void onAdvertPlay(AdvertType arg0, AdvertShow status) {
        Utility.LogD(logTag, "onAdvertPlay " + arg0.toString() + " " + status.toString());
        // Only AD_SHOW_START and AD_SHOW_COMPLETE change state. Any other status is just logged.
        if (status == AdvertShow.AD_SHOW_START) {
            adStartTime = System.currentTimeMillis();
            adPlaying = true;
            Message msg = new Message();
            msg.arg1 = 1001;
            msg.arg2 = 0;
            sendEvent("notify_playevent", null, msg);
        } else if (status == AdvertShow.AD_SHOW_COMPLETE) {
            adPlaying = false;
            Message msg = new Message();
            msg.arg1 = 1002;
            msg.arg2 = 0;
            sendEvent("notify_playevent", null, msg);
            // The duration is reported only if a start was recorded. For example, a start at 10000
            // ms and a completion at 25000 ms report "15000" under the advert type's string. The
            // timer is then reset, so a duplicate completion reports nothing.
            if (adStartTime > 0) {
                long adDuration = System.currentTimeMillis() - adStartTime;
                reportAdDuration(arg0.toString(), adDuration);
            }
            adStartTime = 0;
            if (adOverlay != null) {
                adOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onBuffering(int arg0, boolean arg1, int progress) {
        // Buffering events during an advert are not forwarded.
        if (adPlaying) {
            return;
        }
        Utility.LogD(logTag, "onBuffering arg0=" + arg0 + "progress=" + progress);
        Message msg = new Message();
        msg.arg1 = 308;
        // Value 0 is reported as -1 and value 2 as 100. Any other value passes the player's
        // progress through unchanged.
        if (arg0 == 0) {
            msg.arg2 = -1;
        } else if (arg0 == 2) {
            msg.arg2 = 100;
        } else {
            msg.arg2 = progress;
        }
        sendEvent("notify_playevent", null, msg);
    }

    @Override
    public final void onBufferingSize(int size) {

    }

    @Override
    public final void onComplete() {
        Utility.LogD(logTag, "onComplete");
        // The completed flag is set once and never cleared, so only the first completion sends
        // event 304 per instance. Its arg2 carries the duration, or 0 if getDuration throws.
        if (!completed && youkuPlayer != null) {
            completed = true;
            int duration = 0;
            try {
                duration = youkuPlayer.getDuration();
            }
            catch(Exception e) {}
            Message msg = new Message();
            msg.arg1 = 304;
            msg.arg2 = duration;
            sendEvent("notify_playevent", null, msg);
        }
    }

    @Override
    public final void onDecodeChanged(boolean isHardDecode, int arg1, int arg2) {
        Utility.LogD(logTag, "onDecodeChanged");
    }

    @Override
    public final void onDefinitionChanged(int arg0) {
        Utility.LogD(logTag, "onDefinitionChanged");
    }

    @Override
    public final void onDismissPauseAdvert() {
        Utility.LogD(logTag, "onDismissPauseAdvert");
        // The pause-advert timer works like the one in onAdvertPlay: a dismissal without an
        // earlier onShowPauseAdvert reports nothing.
        if (pauseAdStartTime > 0) {
            long pauseAdDuration = System.currentTimeMillis() - pauseAdStartTime;
            reportAdDuration("ADVERT_PAUSE", pauseAdDuration);
        }
        pauseAdStartTime = 0;
    }

    @Override
    public final void onError(PlayerError arg0, PlayerErrorInfo arg1, Object arg2) {
        Utility.LogD(logTag, "onError");
        Message msg = new Message();
        msg.arg1 = 305;
        msg.arg2 = -1;
        // The listener receives the error and its info as two strings in msg.obj, using the same
        // 305 code as onLoadFail.
        msg.obj = new String[]{arg0.toString(), arg1.toString()};
        sendEvent("notify_playevent", null, msg);
    }

    @Override
    public final void onLanguageChanged(int arg0) {

    }

    @Override
    public final void onLoadFail(LoadFailure arg0, HashMap<String, Object> arg1) {
        Utility.LogD(logTag, "onLoadFail");
        String error = arg0.toString();
        String errorDesc = "";
        if (arg1 != null) {
            // The description is looked up in the map using the failure's own string as the key.
            // If the map or the entry is missing, an empty description is sent.
            Object errorDescTmp = arg1.get(error);
            if (errorDescTmp != null)
                errorDesc = String.valueOf(errorDescTmp);
        }
        Message msg = new Message();
        msg.arg1 = 305;
        msg.arg2 = -1;
        msg.obj = new String[]{error, errorDesc};
        sendEvent("notify_playevent", null, msg);
    }

    @Override
    public final void onLoadSuccess() {
        Utility.LogD(logTag, "onLoadSuccess");
    }

    @Override
    public final void onMidAdvertWillPlay() {
        Utility.LogD(logTag, "onMidAdvertWillPlay");
    }

    @Override
    public final void onPause() {
        Utility.LogD(logTag, "onPause");
    }

    @Override
    public final void onPlay() {
        Utility.LogD(logTag, "onPlay");
        // The start is signalled only when the controller is active and not paused. It goes
        // through the handler as message 1000 when the handler is a PlayerEventHandler, and
        // otherwise directly through onPlayerStarted.
        if(_playerEventListener != null && _playerEventListener instanceof PlayerController2) {
            PlayerController2 controller = (PlayerController2)_playerEventListener;
            if(controller.isActive() && !controller.isPaused()) {
                PlayerHandler handler = controller.getPlayerHandler();
                if(handler != null && handler instanceof PlayerEventHandler)
                    ((PlayerEventHandler)handler).sendHandlerMessage(1000, null);
                else
                    controller.onPlayerStarted();
            }
        }
        // The close overlay is shown and raised above the screen view only while an advert plays.
        // onAdvertPlay hides it again when the advert completes.
        if (adPlaying && adOverlay != null) {
            adOverlay.setVisibility(View.VISIBLE);
            adOverlay.bringToFront();
        }
    }

    @Override
    public final void onPlayItemChanged(PlayItemBuilder arg0, int arg1) {
        Utility.LogD(logTag, "onPlayItemChanged");
    }

    @Override
    public final void onPlayOver(PlayItemBuilder arg0) {
        Utility.LogD(logTag, "onPlayOver");
    }

    @Override
    public final void onPrepared() {
        Utility.LogD(logTag, "onPrepared");
        // The pending play runs before the advert check, so a Play() that was queued still takes
        // effect during an advert.
        prepared = true;
        if (youkuPlayer != null && playPending) {
            playPending = false;
            youkuPlayer.play();
        }
        // While an advert plays, onPlayerPlay and event 317 are skipped, and startReportPending
        // stays true for a later onPrepared.
        if (adPlaying) {
            return;
        }
        if(youkuPlayer != null && _playerEventListener != null && _playSource != null) {
            _playerEventListener.onPlayerPlay(this, _playSource.url);
        }

        if(startReportPending) {
            Message msg = new Message();
            msg.arg1 = 317;
            msg.arg2 = 0;
            sendEvent("notify_playevent", null, msg);
            startReportPending = false;
        }
    }

    @Override
    public final void onPreparing() {
        Utility.LogD(logTag, "onPreparing");
    }

    @Override
    public final void onPreviousNextStateChange(boolean arg0, boolean arg1) {
        Utility.LogD(logTag, "onPreviousNextStateChange");

    }

    @Override
    public final void onProgressUpdated(int arg0, int arg1, int arg2) {
    }

    @Override
    public final void onSeekComplete() {
        Utility.LogD(logTag, "onSeekComplete");
        Message msg = new Message();
        msg.arg1 = 310;
        msg.arg2 = 0;
        // This is the only event here that passes this as the sender instead of null.
        sendEvent("notify_playevent", this, msg);
    }

    @Override
    public final void onShowPauseAdvert() {
        Utility.LogD(logTag, "onShowPauseAdvert");
        pauseAdStartTime = System.currentTimeMillis();
    }

    @Override
    public final void onSkipHeader(int arg0) {
        Utility.LogD(logTag, "onSkipHeader");
    }

    @Override
    public final void onSkipTail(int arg0) {
        Utility.LogD(logTag, "onSkipTail");
    }

    @Override
    public final void onStartLoading() {
        Utility.LogD(logTag, "onStartLoading");
    }

    @Override
    public final void onStop() {
        Utility.LogD(logTag, "onStop");
    }

    @Override
    public final void onVideoClick() {

    }

    @Override
    public final void onVideoType(VideoPlayType arg0) {
        Utility.LogD(logTag, "onVideoType " + arg0.toString());
    }

    protected final boolean closeTrueViewOnKey(KeyEvent event) {
        // The key counts only on release (ACTION_UP) of DPAD_DOWN or BACK. The method returns true
        // only when it actually closed a TrueView advert.
        boolean canKey = ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP);
        if (canKey && youkuPlayer != null && youkuPlayer.isTrueViewAdvert() && youkuPlayer.canCloseTrueViewAdvert()) {
            youkuPlayer.closeTrueViewAdvert();
            return true;
        }
        return false;
    }

    private void reportAdDuration(String adType, long duration) {
        // Missing or unparsable context ids fall back to whatever Utility.parseInt returns for
        // them. The duration is sent in milliseconds as a decimal string.
        int vid = 0;
        int cid = 0;
        int eid = 0;
        int mid = 0;
        if(_playSource != null) {
            vid = Utility.parseInt(_playSource.getContextValue("vid"));
            cid = Utility.parseInt(_playSource.getContextValue("cid"));
            eid = Utility.parseInt(_playSource.getContextValue("eid"));
            mid = Utility.parseInt(_playSource.getContextValue("mid"));
        }
        DomainStats.trackActionPairs(DomainStats.YOUKU_AD_TYPE, new String[]{"adtype", "duration", "vid", "cid", "eid", "mid"}, new String[]{adType, String.valueOf(duration), String.valueOf(vid), String.valueOf(cid), String.valueOf(eid), String.valueOf(mid)});
    }
}
