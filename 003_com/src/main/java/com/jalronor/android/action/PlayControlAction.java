/*
 * Applies a remote playback command to the player currently shown by PlayerManager. The numeric
 * "type" is matched against PlayOperation ordinals, so the order of that enum is part of the
 * command format. Nothing happens unless a live, ready PlayerControl exists. Arguments are
 * validated on the calling thread, and each player call is posted to the UI thread.
 */
package com.jalronor.android.action;

import android.content.Context;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerComponent;
import com.jalronor.android.view.player.PlayerControl;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerManager;

import java.util.ArrayList;
import java.util.Map;

public final class PlayControlAction implements Action {
    @Override
    public final Object execute(Context context, Map<String, Object> map) {
        try {
            if (map == null) {
                return null;
            }
            if (map.isEmpty()) {
                return null;
            }
            // NONE (ordinal 0) and non-positive types are dropped here.
            int type = Utility.parseInt(map.get("type"));
            if (type <= 0) {
                return null;
            }
            // A missing or released manager means no player can take commands.
            if (PlayerManager.getInstance() == null || PlayerManager.getInstance().isReleased()) {
                return null;
            }
            PlayerComponent p = PlayerManager.getInstance().getCurrentComponent();
            if (p != null && p instanceof PlayerControl) {
                final PlayerControl player = (PlayerControl) p;
                if (player != null && player.isReady()) {
                    // Each branch posts its work with zero delay instead of calling directly, so
                    // the player is only touched on the UI thread.
                    if (type == PlayOperation.PLAYOPERATION_PLAY.ordinal()) {
                        Utility.postInUIThread(new Runnable() {
                            public final void run() {
                                player.sendCommand(1000, null);
                            }
                        }, 0);
                    } else if (type == PlayOperation.PLAYOPERATION_PAUSE.ordinal()) {
                        Utility.postInUIThread(new Runnable() {
                            public final void run() {
                                player.sendCommand(1001, null);
                            }
                        }, 0);
                    } else if (type == PlayOperation.PLAYOPERATION_PREV.ordinal()) {
                        // PREV and NEXT only act on the two controller classes that expose
                        // switchItem; other PlayerControl types ignore them.
                        Utility.postInUIThread(new Runnable() {
                            public final void run() {
                                if (player instanceof PlayerController) {
                                    ((PlayerController) player).switchItem(2);
                                } else if (player instanceof OverlayPlayerController) {
                                    ((OverlayPlayerController) player).switchItem(2);
                                }
                            }
                        }, 0);
                    } else if (type == PlayOperation.PLAYOPERATION_NEXT.ordinal()) {
                        Utility.postInUIThread(new Runnable() {
                            public final void run() {
                                if (player instanceof PlayerController) {
                                    ((PlayerController) player).switchItem(1);
                                } else if (player instanceof OverlayPlayerController) {
                                    ((OverlayPlayerController) player).switchItem(1);
                                }
                            }
                        }, 0);
                    } else if (type == PlayOperation.PLAYOPERATION_SEEK.ordinal()) {
                        // A missing or unparseable "secpos" gives -1, which becomes -1000 ms and
                        // fails the check below, so no seek happens.
                        int seekTime = Utility.parseInt(map.get("secpos"), -1);
                        final int seekTimeMs = seekTime * 1000;
                        if (seekTimeMs >= 0) {
                            Utility.postInUIThread(new Runnable() {
                                public final void run() {
                                    int targetPos = seekTimeMs;
                                    // keep the seek position at least 10 seconds before the end
                                    int duration = player.getDuration() - 10000;
                                    // An unknown or zero duration leaves the requested position
                                    // unchanged.
                                    if (targetPos > duration && player.getDuration() > 0) {
                                        targetPos = Math.max(duration, 0);
                                    }
                                    player.seekTo(targetPos);
                                    player.start();
                                    // Observers are told the final clamped position, not the
                                    // requested one.
                                    ObserverManager.getInstance().notify("notify_player_setprogress", null,
                                            Integer.valueOf(targetPos));
                                }
                            }, 0);
                        }
                    } else if (type == PlayOperation.PLAYOPERATION_CHANGEFRAME.ordinal()) {
                        int value = Utility.parseInt(map.get("value"), -1);
                        // Only values 1 to 3 are accepted.
                        if (value > 0 && value <= 3) {
                            final int finalValue = value;
                            Utility.postInUIThread(new Runnable() {
                                public final void run() {
                                    player.sendCommand(1009, Integer.valueOf(finalValue));
                                }
                            }, 0);
                        }
                    } else if (type == PlayOperation.PLAYOPERATION_CHANGEDECODE.ordinal()) {
                        int value = Utility.parseInt(map.get("value"), -1);
                        // Only 0 or 1 is accepted.
                        if (value >= 0 && value <= 1) {
                            final int finalValue = value;
                            Utility.postInUIThread(new Runnable() {
                                public final void run() {
                                    player.sendCommand(1015, Integer.valueOf(finalValue));
                                }
                            }, 0);
                        }
                    } else if (type == PlayOperation.PLAYOPERATION_CHANGEVIDEODEFINITION.ordinal()) {
                        int value = Utility.parseInt(map.get("value"), -1);
                        // Any non-negative value is passed on, and VideoDefinition.valueOfInt
                        // decides what it maps to.
                        if (value >= 0) {
                            final int finalValue = value;
                            Utility.postInUIThread(new Runnable() {
                                public final void run() {
                                    VideoDefinition definition = VideoDefinition.valueOfInt(finalValue);
                                    player.sendCommand(1038, definition);
                                }
                            }, 0);
                        }
                    } else if (type == PlayOperation.PLAYOPERATION_CHANGESITENAME.ordinal()) {
                        // The value is a site index; only non-negative values reach the UI thread.
                        int value = Utility.parseInt(map.get("value"), -1);
                        if (value >= 0) {
                            final int finalValue = value;
                            Utility.postInUIThread(new Runnable() {
                                public final void run() {
                                    PlayItem playItem = player.getPlayItem();
                                    // Only web and parsed play items carry a site list; other
                                    // items ignore this command.
                                    if (playItem != null && ((playItem instanceof WebVideoPlayItem) || (playItem instanceof ParsePlayItem))) {
                                        ArrayList<String> siteNameList;
                                        if (playItem instanceof WebVideoPlayItem) {
                                            siteNameList = ((WebVideoPlayItem) playItem).getSiteNameArray();
                                        } else {
                                            siteNameList = ((ParsePlayItem) playItem).getSiteNameArray();
                                        }
                                        String[] siteNameArray = siteNameList.toArray(new String[0]);
                                        // An empty site list sends nothing.
                                        if (siteNameArray.length == 0) {
                                            return;
                                        }
                                        int position = 0;
                                        // An index past the end falls back to the first site, e.g.
                                        // value 5 with 3 sites selects index 0.
                                        if (finalValue < siteNameArray.length) {
                                            position = finalValue;
                                        }
                                        String siteName = siteNameArray[position];
                                        player.sendCommand(1039, siteName);
                                    }
                                }
                            }, 0);
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ordinals are the wire values of "type", from PLAY = 1 to CHANGESITENAME = 9; inserting or
     * reordering constants changes which command a number means.
     */
    public enum PlayOperation {
        NONE,
        PLAYOPERATION_PLAY,
        PLAYOPERATION_PAUSE,
        PLAYOPERATION_SEEK,
        PLAYOPERATION_PREV,
        PLAYOPERATION_NEXT,
        PLAYOPERATION_CHANGEFRAME,
        PLAYOPERATION_CHANGEDECODE,
        PLAYOPERATION_CHANGEVIDEODEFINITION,
        PLAYOPERATION_CHANGESITENAME
    }
}
