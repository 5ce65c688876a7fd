/*
 * Extends the shared application context with app-specific lifecycle hooks: it picks the app type
 * from the package name at creation, sends launch, alive and exit tracking events, and runs
 * one-time upgrade and startup preparation. Most hooks call the base implementation first.
 * onAppCreate sets the app type before delegating, and onPrepare delegates last. onPrepare
 * compares the stored version code with the installed one to run per-version steps, records frame
 * height changes, and starts a background thread for database checks, reporting and cleanup. The
 * static hasWatchHistory flag is set only by that thread.
 */
package com.jalronor.android.context;

import android.content.Context;
import android.os.Build;

import com.belnovio.android.ad.action.AdResourceHelper;
import com.belnovio.android.common.AppType;
import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.PluginHelper;
import com.belnovio.android.util.Sniffer;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppInstaller;
import com.jalronor.android.BootStartupPrompt;
import com.jalronor.android.DomainStats;
import com.jalronor.android.IndexResource;
import com.jalronor.android.RefreshThread;
import com.jalronor.android.StartupWorker;
import com.jalronor.android.UserSession;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.localdb.LocalDatabase;
import com.jalronor.android.link.ActivityNavigator;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.sync.UserDataSync;
import com.jalronor.android.DimenUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class AppContext extends BaseAppContext {
    /**
     * Starts false and is set true only by the background thread in onPrepare when the history
     * table has at least one row; nothing here resets it.
     */
    public static boolean hasWatchHistory = false;

    /**
     * Casts the base class's shared instance, so the shared instance must be an AppContext or the
     * cast throws ClassCastException.
     */
    public static AppContext getInstance() {
        return (AppContext) BaseAppContext.getAppContext();
    }

    public AppContext(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    protected final void onAppCreate() {
        Utility.DEBUG = false;
        String appPackageName = AppConfig.getPackageName();
        // Both HD package names map to MoliTVHD, and any package not listed falls back to JalroNor.
        // The type is set before the base class runs its own creation steps.
        if ("com.cibnmoli.android".equals(appPackageName)) {
            Utility.setAppType(AppType.MoliTVCIBN);
        } else if ("com.molibaby.android".equals(appPackageName)) {
            Utility.setAppType(AppType.JalroNorBaby);
        } else if ("com.molibabyhd.android".equals(appPackageName)) {
            Utility.setAppType(AppType.JalroNorBabyHD);
        } else if ("com.molitvhd.android".equals(appPackageName) || "com.molitvhd.android.v2".equals(appPackageName)) {
            Utility.setAppType(AppType.MoliTVHD);
        } else {
            Utility.setAppType(AppType.JalroNor);
        }
        super.onAppCreate();
    }

    @Override
    protected final void onAppLaunch() {
        super.onAppLaunch();
        // The launch event is posted 500 ms later on the UI thread, and the app type is read when
        // it fires, not when it is posted.
        Utility.postInUIThread(new Runnable() {
            @Override
            public final void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("appType", Utility.getAppType().name());
                com.belnovio.android.util.AnalyticsHelper.onEvent(Utility.getCurrentContext(), "Launch", hashMap);
            }
        }, 500L);
        Utility.LogD("AppTracker", "app start");
        try {
            // Status 0 with a zero duration marks a launch. The call is skipped when no data
            // plugin is loaded or it lacks the method, and any throwable is only printed so launch
            // continues.
            IDataPlugin plugin = PluginFactory.single().getDataPlugin();
            if (plugin != null && plugin.hasMethod("apptracker")) {
                plugin.callMethod("apptracker", new Object[]{0, 0, AppConfig.getTrackerParam()});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onAppResume() {
        super.onAppResume();
        Utility.LogD("AppTracker", "app restart");
    }

    @Override
    protected final void onAppPause() {
        super.onAppPause();
        Utility.LogD("AppTracker", "app pause");
    }

    @Override
    protected final void onAppDestroy() {
        super.onAppDestroy();
        Utility.LogD("AppTracker", "app exit");
        try {
            IDataPlugin plugin = PluginFactory.single().getDataPlugin();
            if (plugin != null && plugin.hasMethod("apptracker")) {
                // Integer division by 1000 drops the remainder, e.g. 65432 becomes 65; status 3
                // marks the exit for the tracker.
                int duration = (int) (getLaunchDuration() / 1000);
                plugin.callMethod("apptracker", new Object[]{3, duration, AppConfig.getTrackerParam()});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This cleanup is reached even when the exit report throws, because that error is caught
        // above.
        ActivityNavigator.release();
        BitmapRecycler.clear();
        Utility.DEBUG = false;
    }

    @Override
    protected final void onActivatedChanged() {
        super.onActivatedChanged();
        // Only a change to activated triggers the alive event and background work; deactivation
        // does nothing extra here.
        if (isActivated()) {
            Utility.postInUIThread(new Runnable() {
                @Override
                public final void run() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("appType", Utility.getAppType().name());
                    com.belnovio.android.util.AnalyticsHelper.onEvent(Utility.getCurrentContext(), "Alive", hashMap);
                }
            }, 200L);
            // Refresh, live channel download and device info saving run off the UI thread; the
            // refresh is skipped while no RefreshThread instance exists.
            Utility.runInBackground(new Runnable() {
                @Override
                public final void run() {
                    if (RefreshThread.instance != null) {
                        RefreshThread.instance.sendRefresh(true);
                    }
                    LiveChannelManager.getInstance().downloadLiveChannel();
                    DomainStats.saveDeviceInfo();
                }
            });
        }
    }

    @Override
    public final void onDateChanged() {
        super.onDateChanged();
        // Sends the same alive event as on activation, but only saves device info: no refresh or
        // channel download.
        if (isActivated()) {
            Utility.postInUIThread(new Runnable() {
                @Override
                public final void run() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("appType", Utility.getAppType().name());
                    com.belnovio.android.util.AnalyticsHelper.onEvent(Utility.getCurrentContext(), "Alive", hashMap);
                }
            }, 200L);
            Utility.runInBackground(new Runnable() {
                @Override
                public final void run() {
                    DomainStats.saveDeviceInfo();
                }
            });
        }
    }

    @Override
    protected final void onPrepare() {
        String configAppVersion;
        String str;
        // Runs synchronously on the calling thread before the stored version is read from config.
        LocalDatabase.checkDatabases();
        AppConfig.getMyUUID();
        // A missing stored version defaults to 0, which marks a fresh install; e.g. stored 60 and
        // installed 65 takes the upgrade path and runs steps 61 through 65.
        int appVersionCode = Utility.parseInt(AppConfig.getConfig("config_appversion", "0"));
        int curAppVersionCode = Utility.getVersionCode();
        if (appVersionCode < curAppVersionCode) {
            // The label becomes new on a fresh install and upgrade on an update, and stays latest
            // when versions match. It is sent as updateState in the AppStart event.
            String initIndexFile = "latest";
            BootStartupPrompt.requestBootPrompt();
            AppConfig.setConfig("config_fristTimeUse", String.valueOf(true));
            if (appVersionCode == 0) {
                initIndexFile = "new";
                // On first install the bundled index zip is copied to the data path, unpacked into
                // the index resource folder and then deleted, leaving only the extracted files.
                str = Utility.combinePath(AppConfig.getAppDataPath(), "default_index_res.zip");
                Utility.copyAssets("index_res.zip", str, false);
                Utility.unZipFile(str, IndexResource.getResourceFolder());
                Utility.deleteFile(new File(str));
                // For this one market channel, network config and QR features are switched off,
                // and only at first install.
                if ("Market_Yongyida".equals(AppConfig.getMarketChannel())) {
                    AppConfig.setConfig("NetworkConfig", String.valueOf(false));
                    AppConfig.setConfig("qr_enable", String.valueOf(false));
                }
            } else {
                initIndexFile = "upgrade";
            }
            // run the upgrade step of every version between the stored and the current one
            for (int configVersion = appVersionCode + 1; configVersion <= curAppVersionCode; configVersion++) {
                // Baby app types match no per-version steps; the other types check each version
                // number against the cases below.
                if (Utility.getAppType() == AppType.JalroNorBaby || Utility.getAppType() == AppType.JalroNorBabyHD) {
                    switch (configVersion) {
                    }
                } else {
                    switch (configVersion) {
                        case 2:
                            // Steps gated on appVersionCode > 0 do nothing on a fresh install, so
                            // they act only when an older version was recorded.
                            if (appVersionCode > 0) {
                                str = Utility.combinePath(AppConfig.getAppFilePath(), "cache");
                                Utility.deleteFile(new File(str));
                                break;
                            } else {
                                break;
                            }
                        case 44:
                            if (appVersionCode > 0) {
                                Utility.runInBackgroundAsync(new Runnable() {
                                    @Override
                                    public final void run() {
                                        DownInfoDB.getHistoryGroupList(AppContext.this);
                                        AppContext.this.getContext().getContentResolver();
                                    }
                                });
                                break;
                            } else {
                                break;
                            }
                        case 59:
                            if (appVersionCode > 0) {
                                UserDataSync.uploadFavorites(VideoDataType.WebVideo);
                                break;
                            } else {
                                break;
                            }
                        case 62:
                            if (appVersionCode > 0) {
                                UserDataSync.uploadPlayHistory(VideoDataType.WebVideo);
                                break;
                            } else {
                                break;
                            }
                        case 65:
                            // Index resources are cleared only on upgrade, and only on devices
                            // that are not low-end with a frame taller than 720; e.g. 1080
                            // qualifies, 720 does not.
                            if (appVersionCode > 0 && !DimenUtil.isLowEndDevice() && DimenUtil.getFrameHeight() > 720) {
                                IndexResource.clear();
                                break;
                            }
                            break;
                        // Unlike the earlier steps this one also runs on fresh installs, deleting
                        // log-folder files whose names contain .treport or .report anywhere.
                        case 93:
                            File f = new File(AppConfig.getAppLogPath());
                            if (f.exists()) {
                                File[] temps = f.listFiles(new FileFilter() {
                                    @Override
                                    public final boolean accept(File pathname) {
                                        if (pathname.getName().indexOf(".treport") >= 0 || pathname.getName().indexOf(".report") >= 0) {
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                if (temps != null && temps.length > 0) {
                                    for (File temp : temps) {
                                        Utility.deleteFile(temp);
                                    }
                                    break;
                                }
                            }
                            break;
                    }
                }
            }
            // These files under the data path are deleted on every version change, fresh install
            // included.
            Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "MoliTVP2PPlayer.jar")));
            Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "DefaultVideoParser.jar")));
            Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "DataPlugin.jar")));
            Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "UIPlugin.jar")));
            Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "LuaVideoParser.pkg")));
            // The new version is saved only after all steps, so this whole block runs again only
            // after the next version increase.
            AppConfig.setConfig("config_appversion", String.valueOf(curAppVersionCode));
            configAppVersion = initIndexFile;
        } else {
            configAppVersion = "latest";
        }
        // Copied into a final local so the anonymous runnable can capture it.
        final String callMethod = configAppVersion;
        Utility.postInUIThread(new Runnable() {
            @Override
            public final void run() {
                // Both events are posted 200 ms later on the UI thread. Each timestamps itself
                // when it runs, with a new formatter each time.
                DomainStats.trackActionPairs("AppStart", new String[]{"appType", "ctime", "updateState", "qr_enable", "deviceType"}, new String[]{Utility.getAppType().name(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), callMethod, AppConfig.getTrackerParam(), QRThread.getDeviceType()});
                DomainStats.trackActionPairs("DeviceName", new String[]{"ctime", "userName"}, new String[]{new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), Build.MANUFACTURER + ':' + Build.MODEL});
            }
        }, 200L);
        // A stored height of 0 means none recorded, so the first nonzero height is saved without
        // clearing. A later change, e.g. 720 to 1080, clears index resources and saves the new
        // value, and a current height of 0 is ignored.
        int frameH = AppConfig.getConfigInt("config_frame_height", 0);
        int curFrameH = DimenUtil.getFrameHeight();
        if (curFrameH > 0 && curFrameH != frameH) {
            if (frameH > 0) {
                IndexResource.clear();
            }
            AppConfig.setConfig("config_frame_height", String.valueOf(curFrameH));
        }
        // The thread is started without waiting, so the session refresh and base onPrepare below
        // run while it works.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // If the database cannot be opened, hasWatchHistory is left unchanged and the
                // remaining steps still run; when it opens, it is closed right after the count
                // query.
                LocalDatabase dbCommon = LocalDatabase.open("webvideo.db");
                if (dbCommon != null) {
                    int count = Utility.parseInt(dbCommon.queryValue("select count(*) from LightExerciseHistory"));
                    dbCommon.close();
                    if (count > 0) {
                        AppContext.hasWatchHistory = true;
                    }
                }
                if (AppConfig.isNewUser()) {
                    DomainStats.trackActionPairs("NewUser", new String[]{"ctime"}, new String[]{new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
                }
                if (AppConfig.isSnifferEnabled()) {
                    Sniffer sniffer = Sniffer.getInstance();
                    if (sniffer != null) {
                        sniffer.start(AppConfig.getSnifferParam(), Utility.getContext());
                    }
                }
                AppInstaller.installPending();
                DimenUtil.loadReports();
                DimenUtil.sendReports();
                // These steps run one after another on this thread: stats are flushed between
                // preparing and starting the startup worker.
                StartupWorker.prepare();
                DomainStats.flush(true);
                StartupWorker.start();
                PluginHelper.cleanOutputFolder(Utility.getContext());
                AdResourceHelper.clearExpiredCache();
                Utility.deleteFile(new File(AppConfig.getTempFilePath()));
            }
        }).start();
        // Runs on the calling thread before the base preparation, independent of the background
        // thread.
        UserSession.refresh(true);
        super.onPrepare();
    }
}
