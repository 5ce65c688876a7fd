/*
 * Static facade over the Youku player SDK. init() builds the playback parameters and initializes
 * YoukuVideoPlayer, and uninit() tears it down. createPlayer() returns a YoukuPlayer2, and the
 * remaining helpers forward definition, screen, session and key calls to such a player. Each
 * helper first checks that the BasePlayer is a YoukuPlayer2, and otherwise does nothing or returns
 * a default.
 */
package com.jalronor.android.partner;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.youku.player.YoukuVideoPlayer;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;
import com.youku.player.setting.ReleaseConfig;

import java.util.List;

public final class YoukuPartner extends PartnerPlugin {
    private static YoukuPartner instance;
    /**
     * All four options stay false as set in the static block; init() passes them to the SDK.
     */
    private static boolean enableOption1;
    private static boolean enableOption2;
    private static boolean enableOption3;
    private static boolean enableOption4;

    private static String clientVersion;
    private static String clientName;

    static {
        instance = new YoukuPartner();
        enableOption1 = false;
        enableOption2 = false;
        enableOption3 = false;
        enableOption4 = false;
        // Client version and name handed to PlayDataParams in init().
        clientVersion = "30";
        clientName = "Youku SmartTV";
    }

    protected YoukuPartner() {
    }

    public static YoukuPartner getInstance() {
        return instance;
    }

    public static void init(Context context) {
        PlayDataParams params = new PlayDataParams(context, Site.YOUKU, clientVersion, clientName);
        // Assigned through the class, so the pid is shared state rather than part of params.
        PlayDataParams.pid = "YOUR_YOUKU_PID";
        // Set before initialization so the SDK already sees it when it starts.
        ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM = true;
        // The options are passed in the order 2, 3, 4, 1, not by their numbering.
        YoukuVideoPlayer.initialization(context, params, enableOption2, enableOption3, enableOption4, enableOption1);
    }

    public static void uninit() {
        YoukuVideoPlayer.uninitialization();
    }

    /**
     * Always returns a new YoukuPlayer2; the int argument is passed through unchanged.
     */
    public static BasePlayer createPlayer(Context context, BasePlaySource basePlaySource, int i, OnPlayerEventListener onPlayerEventListener) {
        return new YoukuPlayer2(context, basePlaySource, i, onPlayerEventListener);
    }

    public static void setDefinition(BasePlayer basePlayer, VideoDefinition videoDefinition) {
        if ((basePlayer != null) && (basePlayer instanceof YoukuPlayer2)) {
            ((YoukuPlayer2)basePlayer).setDefinition(videoDefinition);
        }
    }

    /**
     * The track value is applied as the player's screen percent.
     */
    public static void setTrack(BasePlayer basePlayer, int track) {
        if ((basePlayer != null) && (basePlayer instanceof YoukuPlayer2)) {
            ((YoukuPlayer2)basePlayer).setScreenPercent(track);
        }
    }

    /**
     * Null for any player that is not a YoukuPlayer2.
     */
    public static List<VideoDefinition> getDefinitions(BasePlayer basePlayer) {
        if ((basePlayer != null) && (basePlayer instanceof YoukuPlayer2)) {
            return ((YoukuPlayer2)basePlayer).getSupportDefinitions();
        }
        return null;
    }

    /**
     * Players that are not YoukuPlayer2 report VideoDefinition_None instead of null.
     */
    public static VideoDefinition getCurrentDefinition(BasePlayer basePlayer) {
        if ((basePlayer != null) && (basePlayer instanceof YoukuPlayer2)) {
            return ((YoukuPlayer2)basePlayer).getDefinition();
        }
        return VideoDefinition.VideoDefinition_None;
    }

    /**
     * Starts the player's session with the activity; detachActivity() ends it with endSession().
     */
    public static void attachActivity(BasePlayer basePlayer, Activity activity) {
        if ((basePlayer != null) && (basePlayer instanceof YoukuPlayer2)) {
            ((YoukuPlayer2)basePlayer).startSession(activity);
        }
    }

    public static void detachActivity(BasePlayer basePlayer, Activity activity) {
        if ((basePlayer != null) && (basePlayer instanceof YoukuPlayer2)) {
            ((YoukuPlayer2)basePlayer).endSession(activity);
        }
    }

    /**
     * Returns what closeTrueViewOnKey() reports for the event, and false for other players.
     */
    public static boolean handleKeyEvent(BasePlayer player, KeyEvent event) {
        if (player != null && player instanceof YoukuPlayer2) {
            return ((YoukuPlayer2) player).closeTrueViewOnKey(event);
        }
        return false;
    }
}
