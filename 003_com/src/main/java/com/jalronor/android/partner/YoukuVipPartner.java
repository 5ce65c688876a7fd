/*
 * Hands a video off to an external partner app and mirrors that app's playback and favorite
 * changes back into local data. The single instance registers two broadcast receivers when it is
 * built. playInPartnerApp fetches the matching app item from the data plugin and keeps it, with
 * the source's extra info, in shared fields. It then opens the app or offers it in a dialog. The
 * history receiver acts only on broadcasts whose show and episode ids equal that stored info, and
 * recordPlay writes history and stats on a new thread, sending at most one play-log request per
 * playInPartnerApp call.
 */
package com.jalronor.android.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.stat.ResultCode;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppInstaller;
import com.jalronor.android.DomainStats;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

public final class YoukuVipPartner extends PartnerBase {
    /**
     * App item of the latest handoff; its extraObj holds the play item, which both receivers and
     * the dialog handler cast to WebVideoPlayItem.
     */
    private AppItem partnerApp;
    /**
     * Extra info of the latest play source; the receivers compare its pid and vid with the ids in
     * each broadcast.
     */
    private Map<String, String> exInfo;
    /**
     * Set only by a matching history broadcast and reset on each handoff; recordPlay skips the
     * play log until it is true.
     */
    private boolean historyUpdated;
    /**
     * Volatile for the quick check in recordPlay, then tested again under the instance lock so
     * racing threads send the log once.
     */
    private volatile boolean playLogSent;

    private BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing extra makes a cast or unboxing throw (a null episode_index cannot unbox to
            // int), and the catch then drops the whole broadcast, log line included.
            try {
                Bundle b = intent.getExtras();
                String pid = (String) b.get("program_id");
                String ptitle = (String) b.get("title");
                int pepisode = (Integer) b.get("episode_index");
                String show_id = (String) b.get("show_id");
                String epid = (String) b.get("episode_id");
                int esize = (Integer) b.get("episode_size");
                int pos = (Integer) b.get("position");
                long dur = (Long) b.get("duration");
                String pver = (String) b.get("poster_ver");
                String phor = (String) b.get("poster_hor");
                String cp = (String) b.get("cp");
                String uri = (String) b.get("intent_uri");
                // The do/while(false) lets each failed check break straight to the log line
                // without nesting.
                do {
                    if (partnerApp == null || exInfo == null) break;
                    if (Utility.stringIsEmpty(show_id) || Utility.stringIsEmpty(epid)) break;
                    String _pid = exInfo.get("pid");
                    String _vid = exInfo.get("vid");
                    if (_pid == null || _vid == null) break;
                    // Only a broadcast for the exact show and episode that was handed off updates
                    // state; any other is just logged.
                    if (!_pid.equals(show_id) || !_vid.equals(epid)) break;
                    WebVideoPlayItem item = (WebVideoPlayItem) partnerApp.extraObj;
                    item.position = pos;
                    item.duration = (int) dur;
                    // Marks that the partner reported real progress, which recordPlay needs before
                    // it sends the play log.
                    historyUpdated = true;
                    recordPlay(item);
                } while (false);
                Utility.LogD("YOUKUVIP", "his rev: pid=" + pid + " show_id=" + show_id + " title" + ptitle + " eidx=" + pepisode + " eid=" + epid + " esize=" + esize + " pos=" + pos + " duration=" + dur + " pver=" + pver + " phor=" + phor + " cp=" + cp + " playuri=" + uri + ".");
            } catch (Exception e) {
            }
        }
    };

    /**
     * Keeps local favorites in step with favorite actions the partner app broadcasts for the
     * handed-off show.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Bundle b = intent.getExtras();
                String show_id = (String) b.get("show_id");
                String pid = (String) b.get("program_id");
                int action = (Integer) b.get("action"); // 1 - favorite  2 - remove favorite
                String ptitle = (String) b.get("title");
                String pver = (String) b.get("poster_ver");
                String phor = (String) b.get("poster_hor");
                String cp = (String) b.get("cp");
                String uri = (String) b.get("intent_uri");
                do {
                    // Matching is on the show id only, so a favorite action from any episode of
                    // the handed-off program counts.
                    if (partnerApp == null || Utility.stringIsEmpty(show_id)) break;
                    String _pid = exInfo.get("pid");
                    if (_pid == null) break;
                    if (!_pid.equals(show_id)) break;
                    final WebVideoPlayItem item = (WebVideoPlayItem) partnerApp.extraObj;
                    // The lookups and writes run on a new thread, off the receiver's thread; their
                    // failures are swallowed.
                    new Thread(new Runnable() {
                        public final void run() {
                            try {
                                WebVideo webvideo = WebVideo.getWebVideoById(item.getWebVideoId());
                                if (webvideo != null) {
                                    // Action 1 adds the video and a favorite stamped with the
                                    // current time. Action 2 deletes the favorite only if one
                                    // exists, then runs checkWebVideo on the id. Any other value
                                    // changes nothing, but the change notice below still fires
                                    // whenever the video was found.
                                    if (action == 1) {
                                        DomainStats.trackCounts("FavVideo", new String[]{"video"}, new String[]{String.valueOf(webvideo.id)});
                                        WebVideo.insert(webvideo);
                                        MyFavorite.insertFavorite(webvideo.id, System.currentTimeMillis(), VideoDataType.WebVideo);
                                    } else if (action == 2) {
                                        MyFavorite myfav = MyFavorite.getFavoriteByWebVideoId(webvideo.id, VideoDataType.WebVideo);
                                        if (myfav != null) {
                                            MyFavorite.deleteFavorite(webvideo.id, VideoDataType.WebVideo);
                                            WebVideo.checkWebVideo(webvideo.id);
                                        }
                                    }
                                    ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                } while (false);
                Utility.LogD("YOUKUVIP", "fav rev: pid=" + pid + " show_id=" + show_id + " act=" + action + " title=" + ptitle + " pver=" + pver + " phor=" + phor + " cp=" + cp + " uri=" + uri + ".");
            } catch (Exception e) {
            }
        }
    };

    private int appId;

    /**
     * Both receivers are registered with the application context. An exception is swallowed, and
     * any receiver not yet registered by then gets no broadcasts.
     */
    private YoukuVipPartner() {
        super();
        partnerApp = null;
        exInfo = null;
        historyUpdated = false;
        playLogSent = false;
        appId = 0;
        try {
            IntentFilter historyFilter = new IntentFilter("com.youku.ott.video.history");
            Utility.getContext().registerReceiver(historyReceiver, historyFilter);
            IntentFilter favoriteFilter = new IntentFilter("com.youku.ott.video.favorate");
            Utility.getContext().registerReceiver(favoriteReceiver, favoriteFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Built when the class initializes, which is also when the receivers get registered.
     */
    private static YoukuVipPartner instance = new YoukuVipPartner();

    public static YoukuVipPartner getInstance() {
        return instance;
    }

    /**
     * Returns null when there is no data plugin, when the plugin returns something other than a
     * Map, when the call throws, or when the item has id 0 or an empty package name.
     */
    private static AppItem fetchDefaultAppItem() {
        AppItem item = null;
        try {
            IDataPlugin dp = PluginFactory.single().getDataPlugin();
            if (dp != null) {
                // data plugin request for the default partner app
                Object d = dp.getData(10021, null);
                if (d != null && d instanceof Map) {
                    item = new AppItem((Map<String, Object>) d);
                    if (item.id == 0 || Utility.stringIsEmpty(item.packageName)) item = null;
                }
            }
        } catch (Throwable t) {
            item = null;
        }
        return item;
    }

    /**
     * Same checks as fetchDefaultAppItem, but it forwards params and returns null at once when
     * params is null.
     */
    private static AppItem fetchAppItem(Map<String, Object> params) {
        AppItem item = null;
        if (params != null) {
            try {
                IDataPlugin dp = PluginFactory.single().getDataPlugin();
                if (dp != null) {
                    // data plugin request for the partner app matching the given parameters
                    Object d = dp.getData(10022, params);
                    if (d != null && d instanceof Map) {
                        item = new AppItem((Map<String, Object>) d);
                        if (item.id == 0 || Utility.stringIsEmpty(item.packageName)) item = null;
                    }
                }
            } catch (Throwable t) {
                item = null;
            }
        }
        return item;
    }

    /**
     * Caches the default app's id. While no valid item is found it stays 0, so every call asks the
     * plugin again.
     */
    public final int getAppId() {
        if (appId == 0) {
            AppItem item = fetchDefaultAppItem();
            if (item != null) appId = item.id;
        }
        return appId;
    }

    /**
     * On a new thread, notifies the watching list and writes a history row and a play count. It
     * then builds and sends the play log, but only if a matching history broadcast set
     * historyUpdated and no log has gone out since the last playInPartnerApp call.
     */
    private void recordPlay(WebVideoPlayItem item) {
        final WebVideoPlayItem _item = item;
        new Thread(new Runnable() {
            public final void run() {
                try {
                    if (_item != null && _item instanceof WebVideoPlayItem) {
                        // 通知 正在观看列表改变
                        ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", _item.getEpisode(), 0);
                        // 播放历史
                        WebPlayHistory.insertHistory(_item.getWebVideoId(), _item.videoPath, _item.position, _item.duration, _item.getCollectionId(), _item.getEpisode(), _item.getEpisodeId(), _item.getEpisodeTitle(), _item.getEpisodeDesc(), _item.getPaidContentString());
                        DomainStats.trackCounts("PlayVideo", new String[]{"video"}, new String[]{String.valueOf(_item.getWebVideoId())});
                        //playlog統計
                        if (historyUpdated && !playLogSent) {
                            String logurl = null;
                            do {
                                if (_item == null) break;
                                StringBuilder sb = new StringBuilder();
                                sb.append("dec=");
                                sb.append("HW");
                                if (_item instanceof WebVideoPlayItem) {
                                    int position = _item.position;
                                    int duration = _item.duration;
                                    sb.append("&st=vod");
                                    sb.append("&vid=");
                                    sb.append(_item.getWebVideoId());
                                    sb.append("&eid=");
                                    sb.append(_item.getEpisodeId());
                                    sb.append("&sid=");
                                    sb.append(0);
                                    sb.append("&vd=");
                                    sb.append(0);
                                    sb.append("&position=");
                                    // A negative position or duration is clamped to 0 before it is
                                    // written.
                                    if (position < 0) position = 0;
                                    sb.append(position);
                                    sb.append("&duration=");
                                    if (duration < 0) duration = 0;
                                    sb.append(duration);
                                    // Progress is added only for a positive duration, avoiding
                                    // division by zero; position 300 and duration 1200 give
                                    // progress=0.25.
                                    if (duration > 0) {
                                        sb.append("&progress=");
                                        sb.append(String.format("%.2f", (float) position / (float) duration));
                                    }
                                    sb.append("&site=");
                                    sb.append("%E4%BC%98%E9%85%B7%E4%BC%9A%E5%91%98");
                                    sb.append("&rg=");
                                    sb.append(AppConfig.getRegion());
                                }
                                // Remaining config arguments are appended after the region, joined
                                // with &.
                                String other = AppConfig.getArgumentsWithoutRegion();
                                if (other != null && other.length() > 0) {
                                    sb.append("&");
                                    sb.append(other);
                                }
                                logurl = sb.toString();
                            } while (false);
                            String _url = AppConfig.getConfig("config_play_log_url");
                            // With no log or no configured endpoint nothing is sent and
                            // playLogSent stays false, so a later call can still try.
                            if (logurl == null || logurl.length() <= 0 || _url == null || _url.length() <= 0)
                                return;
                            // Test-and-set under the instance lock: of two threads that both
                            // passed the earlier check, only the first goes on to send.
                            synchronized (YoukuVipPartner.this) {
                                if (playLogSent) return;
                                playLogSent = true;
                            }
                            // Joins with & when the endpoint has a ? past its first character;
                            // otherwise starts the query with ?.
                            if (_url.indexOf("?") > 0) _url += "&";
                            else _url += "?";
                            _url += logurl.toString();
                            HttpRequest.asyncGet(_url);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Returns true once a matching app item is found, whether the app is opened or the install
     * dialog is shown. Returns false for null arguments, missing extra info or no matching app.
     * The play-log flags are reset first so each handoff can log once.
     */
    public final boolean playInPartnerApp(Context ctx, PlayItem playItem, BasePlaySource source) {
        boolean b = false;
        historyUpdated = false;
        playLogSent = false;
        if (source != null && ctx != null && playItem != null) {
            exInfo = source.getExInfo();
            if (exInfo == null) return b;
            // look up the partner app matching the source's extra info
            AppItem app2start = null;
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                // Copies the string extras into the plugin's Object-valued map, skipping null
                // entries. It adds the play position clamped at 0, so -5 is sent as "0".
                for (Map.Entry<String, String> m : exInfo.entrySet()) {
                    if (m != null) params.put(m.getKey(), m.getValue());
                }
                int position = playItem.position;
                params.put("history.position", Integer.toString(position <= 0 ? 0 : position));
                app2start = fetchAppItem(params);
            } catch (Exception e) {
            }
            if (app2start == null) return b;
            // The play item rides on the app item, so the receivers and the dialog's click handler
            // can reach it later through partnerApp.
            app2start.extraObj = playItem;
            partnerApp = app2start;
            DomainStats.trackPartnerEvent(partnerApp, ResultCode.Partner_WillTransfer, playItem);
            if (Utility.isAppInstalled(partnerApp.packageName)) {
                b = true;
                AppInstaller.openApp(ctx, partnerApp);
                // For one specific package, the play is recorded right after opening instead of
                // waiting for a broadcast; the play log still waits for historyUpdated.
                if (partnerApp.packageName.equals("com.cibn.tv"))
                    if (playItem != null && playItem instanceof WebVideoPlayItem)
                        recordPlay((WebVideoPlayItem) playItem);
            } else {
                b = true;
                // When the app is not installed, the call still returns true and shows a dialog.
                // Its install button records the play for the same package and then calls
                // AppInstaller.openApp.
                DialogBuilder d = new DialogBuilder(ctx, R.layout.dialog);
                d.setContent(Utility.decode("%E5%BC%80%E9%80%9A%E9%85%B7%E5%96%B5%E4%BC%9A%E5%91%98%E5%85%8D%E8%B4%B9%E7%9C%8B"));
                d.setButton(R.id.DialogButton1, R.string.install, new View.OnClickListener() {
                    public final void onClick(View v) {
                        // partnerApp is read at click time, so a handoff made while the dialog is
                        // open changes which app and item this handler uses.
                        if (partnerApp.packageName.equals("com.cibn.tv"))
                            if (partnerApp.extraObj != null && partnerApp.extraObj instanceof WebVideoPlayItem)
                                recordPlay((WebVideoPlayItem) partnerApp.extraObj);
                        AppInstaller.openApp(v.getContext(), partnerApp);
                    }
                });
                Utility.showDialog(d.setButton(R.id.DialogButton2, R.string.cancel, null).createDialog((View.OnClickListener) null));
            }
        }
        return b;
    }
}
