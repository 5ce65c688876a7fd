/*
 * Runs one background loop that does the app's periodic work about once a minute. Each pass may
 * refresh settings and live channels, request home data, sync plugins shortly after a settings
 * refresh, flush domain stats, request startup ads and send logs. It then updates the shared time,
 * detects date changes, installs pending apps and keeps CommonService alive. Each timed task has
 * its own last-run timestamp and fires once the whole seconds elapsed exceed its interval. Most
 * intervals are shorter while any context is registered (Utility.getContextSize() > 0) than in
 * service-only mode. The thread also starts ServerManager with a listener that turns remote key
 * events into local key presses on TV.
 */
package com.jalronor.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.belnovio.android.ad.action.AdScene;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.remote.RemoteClient;
import com.belnovio.android.net.remote.RemoteContent;
import com.belnovio.android.net.remote.RemoteMessage;
import com.belnovio.android.net.remote.ServerListener;
import com.belnovio.android.net.remote.ServerManager;
import com.belnovio.android.net.util.SntpClient;
import com.belnovio.android.plugin.IPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ad.AdCache;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.homedata.HomeDataCache;
import com.jalronor.android.token.ThreadTools2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 应用的定时刷新管理
 */
public final class RefreshThread extends Thread {
    /**
     * Set by the constructor and reset to null when run's loop ends; constructing another thread
     * overwrites it.
     */
    public static RefreshThread instance;

    private long lastAdTime;
    private long lastPluginCheck;
    private long lastRefreshTime;
    private long lastNetworkCheck;
    private long lastLiveChannelRefresh;
    private long lastSettingRefresh;
    private boolean paused;
    private boolean finished;
    /**
     * Becomes false in run when the local clock differs from SNTP time by more than an hour; later
     * passes retry until they agree.
     */
    private boolean serverTimeValid = true;
    /**
     * True only during the first pass, so the clock re-check is skipped until the second pass.
     */
    private boolean initialCheck = true;
    private boolean running = true;

    /**
     * Handles only KeyEvent contents, and only on TV with a context. HOME on key-up goes back to
     * the app's home; every other key is injected locally.
     */
    private ServerListener serverListener = new ServerListener() {

        @Override
        public void onClientConnected(RemoteClient client) {
            Utility.LogD("my", String.format("onClientConnected %s %s", client.host, client.model));
        }

        @Override
        public void onClientDisconnected(RemoteClient client) {
            Utility.LogD("my", String.format("onClientDisconnected %s %s", client.host, client.model));
        }

        @Override
        public RemoteMessage handleMessage(RemoteMessage msg) {
            try {
                if (msg != null) {
                    Utility.LogD("my", String.format("handleMessage %s", msg.toString()));
                    RemoteContent content = msg.getContent();
                    if (content != null && content.getContentType() == RemoteContent.RemoteContentType.KeyEvent) {
                        if (Utility.getContext() != null && Utility.isTV()) {
                            int keyCode = Utility.parseInt(content.get("code"));
                            // A missing action becomes -1, which later selects a full down/up key
                            // press.
                            int action = Utility.parseInt(content.get("action"), -1);
                            if (keyCode == KeyEvent.KEYCODE_HOME) {
                                if (action == KeyEvent.ACTION_UP) {
                                    final Context context = Utility.getContext();
                                    if (context != null) {
                                        Cocos2dRootActivity rootActivity = null;
                                        // Iterates a copy so the context list may change while
                                        // activities are being finished.
                                        List<Context> contexts = new ArrayList<Context>(Utility.getContextList());
                                        // Finishes every non-finishing activity other than
                                        // Cocos2dRootActivity, and remembers the last root
                                        // activity seen.
                                        for (Context c : contexts) {
                                            if (c instanceof Cocos2dRootActivity) {
                                                rootActivity = (Cocos2dRootActivity) c;
                                            } else if (c instanceof Activity && !((Activity) c).isFinishing()) {
                                                ((Activity) c).finish();
                                            }
                                        }
                                        // With no root activity, or with another app in front, the
                                        // launcher is started. NEW_TASK is needed because the
                                        // context need not be an Activity.
                                        if (rootActivity == null || !isAppInForeground()) {
                                            Intent intent = new Intent(context, LauncherActivity.class);
                                            intent.setAction(Intent.ACTION_MAIN);
                                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        } else {
                                            final Cocos2dRootActivity r = rootActivity;
                                            // BackToHome must run on the GL thread; any error
                                            // there is swallowed.
                                            r.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        r.BackToHome();
                                                    } catch (Throwable e) {
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                // Injection only happens while some context is registered. With
                                // action -1 a down/up pair is sent; otherwise one event of that
                                // action, with down and event times both set to now.
                                if (Utility.getContextSize() > 0) {
                                    Instrumentation instrumentation = new Instrumentation();
                                    long now = System.currentTimeMillis();
                                    if (action < 0) {
                                        instrumentation.sendKeyDownUpSync(keyCode);
                                    } else {
                                        instrumentation.sendKeySync(new KeyEvent(now, now, action, keyCode, 0));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // No reply message is ever sent back to the client.
            return null;
        }
    };


    /**
     * zeroTimes true makes every timed task due on the first pass. False delays each task by a
     * full interval; with the 660 s setting interval, the refresh comes on roughly the 12th pass
     * (about 720 s).
     */
    public RefreshThread(boolean zeroTimes) {
        super("CheckRefreshThread");
        instance = this;
        // NORM_PRIORITY 5 minus 2 gives priority 3, so this work yields to normal threads.
        setPriority(Thread.NORM_PRIORITY - 2);

        if (zeroTimes) {
            lastAdTime = 0;
            lastPluginCheck = 0;
            lastRefreshTime = 0;
            lastNetworkCheck = 0;
            lastLiveChannelRefresh = 0;
            lastSettingRefresh = 0;
        } else {
            long currentTime = System.currentTimeMillis();
            lastAdTime = currentTime;
            lastPluginCheck = currentTime;
            lastRefreshTime = currentTime;
            lastNetworkCheck = currentTime;
            lastLiveChannelRefresh = currentTime;
            lastSettingRefresh = currentTime;
        }

        this.paused = false;
        this.finished = false;
        this.running = true;
    }

    @Override
    public void run() {
        super.run();

        AppContext.getInstance().prepareApp();
        ServerManager.Instance.start(serverListener);
        long servertime = SntpClient.getNow();
        long localTime = System.currentTimeMillis();
        // 3600 * 1000 ms is one hour of allowed clock skew.
        if (Math.abs(localTime - servertime) > 3600 * 1000) {
            serverTimeValid = false;
        }
        while (running) {
            // A paused pass skips the network tasks but still runs the time, install and service
            // steps below.
            if (paused) {
            } else {
                try {
                    // Once the clock is back within an hour of SNTP time, the analytics session is
                    // reset so sessions are not timed with the wrong clock.
                    if (!serverTimeValid && !initialCheck) {
                        long nowTime = System.currentTimeMillis();
                        long now = SntpClient.getNow();
                        if (Math.abs(nowTime - now) < 3600 * 1000) {
                            serverTimeValid = true;
                            //重置会话
                            AnalyticsHelper.resetSession(Utility.getCurrentContext());
                        }
                    }

                    // These running checks between steps let the loop stop part-way through a
                    // pass.
                    if (!running) break;

                    //刷新配置
                    if (Utility.checkRealNetwork()) {
                        // Intervals are in seconds: 23*60 = 1380 with no registered context, 11*60
                        // = 660 otherwise. Milliseconds are divided by 1000 and compared with a
                        // strict >, so 660 needs at least 661 whole seconds.
                        int settingRefreshInterval = (Utility.getContextSize() == 0 ? AppConfig.getConfigInt("setting_interval_service", 23 * 60) : AppConfig.getConfigInt("setting_interval", 11 * 60));
                        if ((System.currentTimeMillis() - lastSettingRefresh) / 1000 > settingRefreshInterval) {
                            Utility.LogD("my", "refresh setting");
                            // The timestamp is set before the refresh, so a failed refresh waits a
                            // full interval before the next try.
                            lastSettingRefresh = System.currentTimeMillis();
                            AppConfig.refreshSettings(false);
                        }
                    }

                    if (!running) break;
                    //直播源刷新
                    if (Utility.checkRealNetwork())
                    {
                        // The defaults are 3780 s with no context and 300 s otherwise.
                        int livechannelInterval = (Utility.getContextSize() == 0 ? AppConfig.getConfigInt("livechannel_interval_service", 60 * 60 + 3 * 60) : AppConfig.getConfigInt("livechannel_interval", 5 * 60));
                        if ((System.currentTimeMillis() - lastLiveChannelRefresh) / 1000 > livechannelInterval) {
                            Utility.LogD("my", "refresh livechannel");
                            lastLiveChannelRefresh = System.currentTimeMillis();
                            LiveChannelManager.getInstance().downloadLiveChannel();
                        }
                    }

                    if (!running) break;
                    //发送刷新消息
                    this.sendRefresh(false);

                    if (!running) break;

                    //配置刷新后 1~3 分钟内同步插件
                    if (Utility.checkRealNetwork() && Utility.getContextSize() != 0) {
                        long now = System.currentTimeMillis();
                        // Plugin sync runs only while the last settings refresh is 61 to 179 whole
                        // seconds old. With 60 s sleeps this window usually covers one or two
                        // passes, and lastPluginCheck allows at most one sync per minute.
                        if ((now - lastSettingRefresh) / 1000 > 60 && (now - lastSettingRefresh) / 1000 < 3 * 60) {
                            if ((now - lastPluginCheck) / 1000 > 60) {
                                this.lastPluginCheck = now;

                                String[] plugins = {"dataplugin", "uiplugin", "video_parser", "P2P_Player"};
                                for (int i = 0; i < plugins.length; i++) {
                                    int version = AppConfig.getConfigInt("plugin_version_" + plugins[i]);
                                    String downloadUrl = AppConfig.getConfig("plugin_url_" + plugins[i]);

                                    // A plugin is synced only if its version is positive, its URL
                                    // is non-empty and the URL contains the version digits, e.g.
                                    // version 12 with "12" somewhere in the URL.
                                    if (version > 0 && !Utility.stringIsEmpty(downloadUrl)) {
                                        if (downloadUrl.contains(String.valueOf(version))) {
                                            IPlugin plugin = PluginFactory.single().create(plugins[i]);
                                            if (plugin != null) {
                                                // A plugin that is not loaded is reloaded before
                                                // syncing.
                                                if (!plugin.isLoaded())
                                                    plugin.reload();
                                                plugin.sync(version, downloadUrl);
                                            }
                                        }
                                    }
                                }

                            }
                        }


                    }
                    if (!running) break;
                    // 定期上报统计
                    if ((System.currentTimeMillis() - lastRefreshTime) / 1000 > (600)) {
                        this.lastRefreshTime = System.currentTimeMillis();
                        DomainStats.flush(true);
                    }
                    if (!running) break;

                    if (Utility.checkRealNetwork()) {
                        // Startup ads are requested every startup_interval seconds, 1800 (30
                        // minutes) by default.
                        if ((System.currentTimeMillis() - lastAdTime) / 1000 > AppConfig.getConfigInt("startad_interval", 30 * 60)) {
                            lastAdTime = System.currentTimeMillis();
                            AdCache.requestAd(AdScene.Startup);
                        }
                    }
                    if (!running) break;
                    LogUtil.sendLog(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!running) break;

            //刷新时间
            ThreadTools2.runPeriodicTask();
            // Runs even while paused, so time observers keep getting updates each minute.
            DimenUtil.updateTime();
            ObserverManager.getInstance().notify("notify_time_changed", null, DimenUtil.getCurrentTime());
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // lastDayOfMonth starts at -1, so the first pass only records the day. Later changes
            // fire onDateChanged only if a current context exists.
            if (lastDayOfMonth != day) {
                if (lastDayOfMonth > 0) {
                    if (Utility.getCurrentContext() != null) {
                        AppContext.getInstance().onDateChanged();
                    }
                }
                lastDayOfMonth = day;
            }

            if (!running) break;
            AppInstaller.installPending();

            if (!running) break;

            //确保服务处于启动状态
            if (CommonService.getInstance() == null) {
                Utility.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = Utility.getContext();
                        if (context != null) {
                            try {
                                context.startService(new Intent(context, CommonService.class));
                            } catch (Throwable e) {
                            }
                        }
                    }
                });
            } else {
                CommonService.getInstance().onPeriodicCheck();
            }

            if (initialCheck) {
                initialCheck = false;
            }

            if (!running) break;

            try {
                // Sleeps 60 s between passes. An interrupt is only printed, so interrupting does
                // not end the loop.
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }//while

        // Runs only after the loop breaks; callers can then see isFinished() return true.
        instance = null;
        finished = true;
    }

    /**
     * 通知服务器重新建立连接
     */
    public void restartServer() {
        // Stops the server, then starts it again with the same listener.
        ServerManager.Instance.stop();
        ServerManager.Instance.start(serverListener);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 发送刷新消息
     *
     * @param highPriority 是否优先处理
     */
    public static void sendRefresh(boolean highPriority) {
        // Static, so it can be called without the running thread. The loop calls it with false
        // each non-paused pass.
        HomeDataCache.getInstance().requestHomeData(null, 0, highPriority);
    }

    private static boolean isAppInForeground() {
        try {
            // Any error, including a missing context, makes this return false. On newer Android
            // versions getRunningTasks reports only the caller's own tasks.
            ActivityManager activityManager = (ActivityManager) Utility.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
            if (task != null && task.size() > 0) {
                String activityName = task.get(0).topActivity.getPackageName();
                if (AppConfig.getPackageName().equals(activityName)) {
                    return true;
                }
            }
        } catch (Throwable e) {

        }

        return false;
    }

    /**
     * -1 marks that no day has been recorded yet; day values are 1 to 31.
     */
    private int lastDayOfMonth = -1;

}
