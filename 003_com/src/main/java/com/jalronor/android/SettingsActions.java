/*
 * Carries out the actions behind the settings screen's items. A caller passes a numeric tag, an
 * optional value and the hosting activity to handleSettingAction, and a switch picks the branch.
 * Simple tags write one value through AppConfig or PreferenceHelper. Longer tags (clearing history
 * or cache, checking for upgrades, refreshing live data, resetting plugins, backing up or
 * restoring user data) show the activity's loading indicator first. They then do the work in a
 * Runnable or an AsyncRequest callback, and finish by hiding the indicator and showing a toast.
 * The three public helpers below the switch serve these branches: computeFileSize for the cache
 * size, applyPluginPackage for the plugin reset, and saveLightExerciseRecord for the restore.
 */
package com.jalronor.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.JsonParser;
import com.belnovio.android.plugin.IPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.LogFileHelper;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PreferenceHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.SettingAboutAdapter;
import com.jalronor.android.adapter.FunctionItemAdapter;
import com.jalronor.android.activity.AccountBindAcitvity;
import com.jalronor.android.activity.ListFilesActivity;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.activity.SettingActivity;
import com.jalronor.android.activity.TestServerInterfaceActivity;
import com.jalronor.android.activity.UserActivity;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.localdb.LocalDatabase;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.SettingAboutItem;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.sync.UserDataSync;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper that handles side-effecting actions triggered from settings items.
 */
public final class SettingsActions {

    /**
     * Dispatch the click action of a setting item by its tag.
     *
     * @param tag       The action identifier (from FunctionItemData.tag).
     * @param data      Optional value of the setting (e.g. a selected index or switch state).
     * @param activity  The hosting activity used for dialogs / showing toasts.
     */
    public static void handleSettingAction(int tag, Object data, final MRBaseActivity activity) {
        // A tag with no matching case falls out of the switch and nothing happens. Many cases cast
        // data straight to Integer, Boolean or String, so a value of another type throws
        // ClassCastException out of this method. A null activity is allowed: each branch that
        // touches it checks first, and then the work runs without a loading indicator or toasts.
        switch (tag) {
        case 5001: // clear play history
        {
            // The loading indicator is shown on the calling thread before the work is queued. The
            // Runnable below is the one that hides it again.
            if (activity != null) {
                activity.showLoading();
            }
            Utility.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The recent-video list is read before WebPlayHistory.clearHistory runs. That
                    // way the ids walked below are the ones that were recent at the moment of
                    // clearing, not whatever remains afterwards.
                    ArrayList<WebVideo> webVideos = WebVideo.getRecentWebVideo();
                    WebPlayHistory.clearHistory();
                    if (webVideos != null && webVideos.size() > 0) {
                        for (WebVideo wv : webVideos) {
                            if (wv != null) {
                                // Each recent video is passed by id to WebVideo.checkWebVideo once
                                // the history is gone. Null entries in the list are skipped, and a
                                // null or empty list skips the loop.
                                WebVideo.checkWebVideo(wv.id);
                            }
                        }
                    }
                    // Playlists follow the same order as videos: the local list is read first,
                    // then VodPlayListHistory is cleared, then each playlist id goes to
                    // checkVodPlayList. The list is only guarded against being null as a whole.
                    ArrayList<WebVideoPlayList> webVideoPlayLists = WebVideoPlayList.getLocalWebVideoPlayList(-99);
                    VodPlayListHistory.clearHistory();
                    if (webVideoPlayLists != null) {
                        for (WebVideoPlayList vodPlayList : webVideoPlayLists) {
                            WebVideoPlayList.checkVodPlayList(vodPlayList.getId());
                        }
                    }
                    // Observers are notified once, after both histories are cleared, so a listener
                    // that reloads sees both the video and the playlist history empty.
                    ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);

                    // hideLoading and showMessage are called from inside the background Runnable;
                    // the activity instance captured by the final parameter is the one used.
                    if (activity != null) {
                        activity.hideLoading();
                        activity.showMessage(activity.getString(R.string.toast_clear_completed));
                    }
                }
            });
            break;
        }
        // The upgrade check takes one of two paths. If an upgrade description was saved earlier,
        // it is checked again with no network call and no loading indicator. Otherwise the
        // settings document is fetched and its "upgrade" object is checked and saved.
        case 5002: // check application update
        {
            if (UpgradeManager.hasSavedUpgrade()) {
                // The saved JSON under config_upgrade_json is the same object that the network
                // path stores after a successful check. Replaying it here gives the same result
                // without a request.
                UpgradeManager.checkUpgrade(JsonUtil.getJsonObject(AppConfig.getConfig("config_upgrade_json")), true);
            } else {
                if (activity != null) {
                    activity.showLoading();
                }
                // The request URL depends on the setting_version config value, which defaults to 0
                // when it is unset. The trailing 5002 is passed as the request's numeric argument.
                ApiClient.requestString(AppConfig.getSettingUrl(AppConfig.getConfigInt("setting_version", 0)), new AsyncRequest() {

                    // This is the network failure path. It is also reached from RequestComplete
                    // when parsing throws, in which case errorFlag is 0 and errorInfo is null. The
                    // loading indicator is hidden and the check-version error toast is posted to
                    // the UI thread.
                    @Override
                    public void RequestError(Object requestData, int errorFlag, String errorInfo) {
                        if (activity != null) {
                            activity.hideLoading();
                            Utility.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showMessage(activity.getString(R.string.toast_checkversion_eror));
                                }
                            });
                        }
                    }

                    // hasNewVersion starts false and only checkUpgrade can set it. For example, a
                    // valid JSON response without an "upgrade" key leaves it false, so the user is
                    // told the app is up to date rather than shown an error.
                    @Override
                    public void RequestComplete(Object requestData, Object result) {
                        boolean hasNewVersion = false;
                        try {
                            if (result != null && result instanceof String) {
                                Object o = JsonParser.parseJSONObject((String) result);
                                if (o instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) o;
                                    if (jsonObject.has("upgrade")) {
                                        JSONObject jsonUpgrade = jsonObject.getJSONObject("upgrade");
                                        // checkUpgrade runs before the object is saved. If it
                                        // throws, nothing is stored and the error path runs. After
                                        // a successful run, the next click finds hasSavedUpgrade
                                        // true and skips the network.
                                        hasNewVersion = UpgradeManager.checkUpgrade(jsonUpgrade, true);
                                        AppConfig.setConfig("config_upgrade_json", jsonUpgrade.toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse or JSON error is routed into RequestError so the user sees
                            // the same toast as for a network failure. The return stops the
                            // "already latest" toast from also appearing.
                            RequestError(requestData, 0, null);
                            return;
                        }
                        if (activity != null) {
                            activity.hideLoading();
                            // When checkUpgrade reports a new version, only the loading indicator
                            // is hidden here and no toast is posted.
                            if (!hasNewVersion) {
                                Utility.runInUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showMessage(activity.getString(R.string.toast_checkversion_latest));
                                    }
                                });
                            }
                        }
                    }
                }, 5002);
            }
            break;
        }
        // The value must be an Integer, or the cast throws. It is handed to
        // AppConfig.setPreferenceValue unchanged.
        case 5003:
            AppConfig.setPreferenceValue((Integer) data);
            break;
        // String.valueOf on the cast Integer stores its decimal text, for example 30 becomes "30".
        // A null value becomes the text "null" instead of throwing.
        case 5004: // frame rate
            AppConfig.setConfig("config_frame", String.valueOf((Integer) data));
            break;
        // The switch state is stored as "true" or "false". With an activity present it is also
        // applied at once to the application's key-tone player, which requires the application
        // object to be a JalroNorApp.
        case 5005: // key tone
            AppConfig.setConfig("config_keytone", String.valueOf((Boolean) data));
            if (activity != null) {
                ((JalroNorApp) activity.getApplication()).getKeyTonePlayer().setEnabled((Boolean) data);
            }
            break;
        // The Boolean is stored as its text form under config_switchsource, which is read
        // elsewhere.
        case 5006: // switch source hint
            AppConfig.setConfig("config_switchsource", String.valueOf((Boolean) data));
            break;
        // The decode type is both saved and pushed into the shared LiveChannelManager, so the
        // value in config and the one in use stay the same.
        case 5007: // live decode type
            AppConfig.setConfig("config_playlive_decode", String.valueOf((Integer) data));
            LiveChannelManager.getInstance().setDecodeType((Integer) data);
            break;
        // The value must be a String; it is passed to AppConfig.setStringPreference as is.
        case 5008:
            AppConfig.setStringPreference((String) data);
            break;
        // This key is kept apart from config_frame (tag 5004), so live and on-demand playback can
        // store different frame rates.
        case 5009: // frame rate for live
            AppConfig.setConfig("config_frame_live", String.valueOf((Integer) data));
            break;
        // The live channel file is downloaded to LiveChannelManager's data file path. On success
        // the manager is told to refresh and a SettingActivity host is told the data changed.
        case 5010: // refresh live channel data
        {
            // The listener is built before the download starts, so both URL branches below share
            // one callback.
            AsyncRequest asyncRequest = new AsyncRequest() {

                @Override
                public void RequestError(Object requestData, int errorFlag, String errorInfo) {
                    if (activity != null) {
                        activity.hideLoading();
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showMessage(activity.getString(R.string.toast_refresh_error));
                            }
                        });
                    }
                }

                @Override
                public void RequestComplete(Object requestData, Object result) {
                    // LiveChannelManager.refresh is only called when an activity was passed in;
                    // without one the downloaded file is written but not reloaded here.
                    if (activity != null) {
                        LiveChannelManager.getInstance().refresh();
                        activity.hideLoading();
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a SettingActivity host gets onLiveDataRefreshed; other
                                // activities just receive the completion toast.
                                if (activity instanceof SettingActivity) {
                                    ((SettingActivity) activity).onLiveDataRefreshed();
                                }
                                activity.showMessage(activity.getString(R.string.toast_refresh_completed));
                            }
                        });
                    }
                }
            };
            if (activity != null) {
                activity.showLoading();
            }
            // live_newinterface defaults to 1, which selects the current channel URL. Any other
            // stored value, for example 0, selects the legacy URL. Both write to the same local
            // file.
            if (AppConfig.getConfigInt("live_newinterface", 1)==1)
                ApiClient.downloadFile(AppConfig.getLiveChannelUrl(null), LiveChannelManager.getDataFilePath(), asyncRequest, 5010);
            else
                ApiClient.downloadFile(AppConfig.getLegacyLiveChannelUrl(null), LiveChannelManager.getDataFilePath(), asyncRequest, 5010);
            break;
        }

        // Clearing the cache also clears two folders and IndexResource. Afterwards the cache size
        // is measured again and written into this setting's row so the list shows the new total.
        case 5011: // clear cache
        {
            if (activity != null) {
                activity.showLoading();
            }
            Utility.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // CacheManager.clearCache runs outside the try, so an exception from it ends
                    // the Runnable before the loading indicator is hidden.
                    CacheManager.clearCache();
                    try {
                        // Any Throwable from the folder clears or IndexResource.clear is swallowed
                        // so the size update and toast still run. A failure in the first call
                        // skips the remaining ones.
                        Utility.clearFolder(AppConfig.getTempPath(), 300000);
                        Utility.clearFolder(AppConfig.getAppLogPath(), 1440000L);
                        IndexResource.clear();
                    } catch (Throwable e) {
                    }

                    if (activity != null) {
                        // A fresh FunctionItemData carries the title and tag 5011. The adapter's
                        // updateItem uses it to replace the description of the existing cache row.
                        final FunctionItemData cacheClearItem = new FunctionItemData();
                        cacheClearItem.title = activity.getString(R.string.setting_clearcache_title);
                        cacheClearItem.tag = 5011;
                        try {
                            File cacheFile = new File(AppConfig.getCachePath());
                            // The size is measured after clearing, so the description shows what
                            // remains under the cache path, not how much was freed.
                            long total = computeFileSize(cacheFile);
                            cacheClearItem.desc = Formatter.formatFileSize(activity, total);
                        } catch (Exception exception) {
                            // If measuring fails, for example because the cache path is missing or
                            // unreadable, the description is set to null.
                            cacheClearItem.desc = null;
                        }
                        activity.hideLoading();
                        // The list adapter is only touched on the UI thread. The size was computed
                        // in the background first so this block does no file I/O.
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null) {
                                    // This branch requires the activity to be a SettingActivity.
                                    // The list update is skipped when its settingListView is null
                                    // or its adapter is not a FunctionItemAdapter, but the toast
                                    // is still shown.
                                    if (((SettingActivity) activity).settingListView != null) {
                                        BaseAdapter adapter = ((SettingActivity) activity).settingListView.getSettingAdapter();
                                        if (adapter != null && adapter instanceof FunctionItemAdapter) {
                                            ((FunctionItemAdapter) adapter).updateItem(cacheClearItem);
                                        }
                                    }
                                    activity.showMessage(activity.getString(R.string.toast_clearcache_completed));
                                }
                            }
                        });
                    }
                }
            });
            break;
        }
        case 5012: // video definition
            AppConfig.setConfig("config_videodefinition", String.valueOf((Integer) data));
            break;
        case 5013: // inner live
            AppConfig.setConfig("config_innerlive", String.valueOf((Integer) data));
            break;
        // The about dialog lists device, plugin and server details. A non-debug build that is
        // neither Dev nor Beta gets a dialog with only a cancel button; any other build also gets
        // a button that opens the server interface tester.
        case 5014: // about
            if (activity != null) {
                List<SettingAboutItem> aboutList = new ArrayList<SettingAboutItem>();
                DialogBuilder builder = new DialogBuilder(activity);
                Dialog dialog;
                // Example: a Release-type build with Utility.DEBUG false takes this branch. A Beta
                // build, or any build with DEBUG true, takes the else branch.
                if (!Utility.DEBUG && AppConfig.getBuildType() != BuildType.Dev && AppConfig.getBuildType() != BuildType.Beta) {
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_deviceid), AppConfig.getDeviceID()));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_uuid), AppConfig.getMyUUID()));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_isp), AppConfig.getConfig("config_ipinfo")));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_devicetype), Build.MODEL));
                    // Each plugin row shows String.valueOf of that plugin's current version
                    // number, as reported by the PluginFactory singleton.
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_parserplugin), String.valueOf(PluginFactory.single().getParserPlugin().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_p2pplugin), String.valueOf(PluginFactory.single().getP2PPlugin().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_luaplugin), String.valueOf(PluginFactory.single().getLuaPkgManager().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_dataplugin), String.valueOf(PluginFactory.single().getDataPluginManager().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_uiplugin), String.valueOf(PluginFactory.single().getUIPluginManager().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_indexres), IndexResource.getVersion()));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_domain), AppConfig.getServerDomain()));
                    // createDialog receives a null listener, and the only button added is cancel.
                    dialog = builder.setTitle(R.string.setting_about_title).setNegativeButton(R.string.cancel, null).createDialog((OnClickListener) null);
                } else {
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_deviceid), AppConfig.getDeviceID()));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_uuid), AppConfig.getMyUUID()));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_isp), AppConfig.getConfig("config_ipinfo")));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_devicetype), Build.MODEL));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_parserplugin), String.valueOf(PluginFactory.single().getParserPlugin().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_p2pplugin), String.valueOf(PluginFactory.single().getP2PPlugin().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_luaplugin), String.valueOf(PluginFactory.single().getLuaPkgManager().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_dataplugin), String.valueOf(PluginFactory.single().getDataPluginManager().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_uiplugin), String.valueOf(PluginFactory.single().getUIPluginManager().getCurrentVersion())));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_indexres), IndexResource.getVersion()));
                    aboutList.add(new SettingAboutItem(Utility.getContext().getResources().getString(R.string.settingbaout_item_domain), AppConfig.getServerDomain()));

                    // The neutral button sits in the DialogButton3 slot and opens
                    // TestServerInterfaceActivity.
                    dialog = builder.setTitle(R.string.setting_about_title).setNegativeButton(R.string.cancel, null).setNeutralButton(R.id.DialogButton3, R.string.setting_testinterface_title, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Without a real network connection the click only shows the network
                            // error and does not open the tester.
                            if(!Utility.checkRealNetwork()){
                                DimenUtil.showNetworkError();
                                return;
                            }
                            Intent intent = new Intent(activity, TestServerInterfaceActivity.class);
                            activity.startActivity(intent);
                        }
                    }).createDialog((OnClickListener) null);
                }

                // The dialog's content list is looked up through the builder after the dialog has
                // been created. It is made visible, unfocusable and borderless so it acts as a
                // static table of rows.
                final ListView aboutListView = (ListView) builder.getContentView().findViewById(R.id.DialogContentList);
                aboutListView.setVisibility(View.VISIBLE);
                aboutListView.setFocusable(false);
                aboutListView.setFocusableInTouchMode(false);
                aboutListView.setDivider(null);
                aboutListView.setVerticalScrollBarEnabled(false);
                // The adapter receives the aboutList filled by whichever branch ran above; both
                // branches add the same eleven rows in the same order.
                aboutListView.setAdapter(new SettingAboutAdapter(activity, aboutList));
                // The dialog is shown only after its list has an adapter, so it never opens empty.
                Utility.showDialog(dialog);
            }
            break;
        // Opens the interface tester directly, with no network check, unlike the about dialog's
        // button.
        case 5015:
            if (activity != null) {
                activity.startActivity(new Intent(activity, TestServerInterfaceActivity.class));
            }
            break;
        // The new priority is saved and the live sources are sorted again right away, so current
        // channel lists follow it without a reload.
        case 5016: // live play priority
            AppConfig.setConfig("config_live_playpriority", String.valueOf((Integer) data));
            LiveChannelManager.getInstance().sortLiveChannelSources((Integer) data);
            break;
        // The value is recorded as an analytics event and stored as text in the shared_jalronor
        // preferences under key_bootstartup. Any type is accepted, and null is stored as "null".
        case 5017: // boot startup
            AnalyticsHelper.onEvent(Utility.getContext(), "BootStartup", String.valueOf(data));
            PreferenceHelper.putString(Utility.getContext(), "shared_jalronor", "key_bootstartup", String.valueOf(data));
            break;
        case 5018: // web video source choice method
            AppConfig.setConfig("config_webvideosourcechoicemethod", String.valueOf((Integer) data));
            break;
        // The stored flag is true only when the value is the Integer 0: data 0 stores "true" and
        // data 1 stores "false". A String "0" also stores "false", and null data throws
        // NullPointerException.
        case 5019: // network config
            AppConfig.setConfig("NetworkConfig", String.valueOf(data.equals(Integer.valueOf(0))));
            break;
        // A log file is written under the storage path in the background. The toast reports
        // success only if a file exists at the returned path afterwards.
        case 5020: // upload log
        {
            if (activity != null) {
                activity.showLoading();
            }
            Utility.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String logFile = LogFileHelper.createLogFile(AppConfig.getStoragePath());
                    // The failure message is the default and is changed only by the existence
                    // check, so a null or missing path reports failure.
                    int strId = R.string.toast_uploadlog_failed;
                    if(Utility.isFileExists(logFile)){
                        new File(logFile);
                        strId = R.string.toast_uploadlog_success;
                    }
                    if (activity != null) {
                        activity.hideLoading();
                        activity.showMessage(activity.getString(strId));
                    }
                }
            });
            break;
        }
        case 5021: // enable lua parse
            // Only the Integer 1 stores "true"; 0, any other number or a non-Integer value stores
            // "false".
            AppConfig.setConfig("config_enable_lua_parse", String.valueOf(data.equals(Integer.valueOf(1))));
            break;
        case 5022: // enable parse service
            AppConfig.setConfig("config_enable_parse_service", String.valueOf(data.equals(Integer.valueOf(1))));
            break;
        case 5023: // custom up down button
            AppConfig.setConfig("config_customupdownbtn", String.valueOf((Integer) data));
            break;
        // The value goes through String.valueOf with no cast, so a Boolean stores "true"/"false"
        // and an Integer stores its digits. The toast tells the user about the change.
        case 5024: // smart bar show
            AppConfig.setConfig("config_smartbar_enable", String.valueOf(data));
            if (activity != null) {
                activity.showMessage(activity.getString(R.string.toast_smartbar_changed));
            }
            break;
        // The plugin reset fetches the same settings document as the upgrade check, then hands its
        // text to applyPluginPackage. The outcome toast reports whether every listed plugin
        // synced.
        case 5025: // reset plugins
        {
            if (activity != null) {
                activity.showLoading();
            }
            ApiClient.requestString(AppConfig.getSettingUrl(AppConfig.getConfigInt("setting_version", 0)), new AsyncRequest() {

                @Override
                public void RequestError(Object requestData, int errorFlag, String errorInfo) {
                    if (activity != null) {
                        activity.hideLoading();
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showMessage(activity.getString(R.string.network_connecterror));
                            }
                        });
                    }
                }

                @Override
                public void RequestComplete(Object requestData, Object result) {
                    // A null or non-String result is treated like a network failure, with the
                    // connect-error toast and no plugin changes.
                    if (result != null && result instanceof String) {
                        final String pluginJson = (String) result;
                        // applyPluginPackage is passed to runInBackgroundAsync instead of running
                        // in the request callback, since it deletes files and syncs each plugin in
                        // turn.
                        Utility.runInBackgroundAsync(new Runnable() {
                            @Override
                            public void run() {
                                boolean resetResult = applyPluginPackage(pluginJson);
                                if (activity != null) {
                                    activity.hideLoading();
                                    final boolean finalResult = resetResult;
                                    Utility.runInUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // finalResult is copied into a final local so the UI
                                            // Runnable can read the outcome of applyPluginPackage.
                                            activity.showMessage(activity.getString(finalResult ? R.string.toast_reset_completed : R.string.toast_reset_error));
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        if (activity != null) {
                            activity.hideLoading();
                            Utility.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showMessage(activity.getString(R.string.network_connecterror));
                                }
                            });
                        }
                    }
                }
            }, 5025);
            break;
        }
        // The FFmpeg libraries can be reset only after they have been downloaded. With an
        // activity, the user is either told the download is still pending or asked to confirm.
        // Without one, the reset runs silently if the libraries exist.
        case 5026: // reset ffmpeg libs
        {
            if (activity != null) {
                if (!FfmpegState.isDownloaded()) {
                    // The download-pending dialog has only an OK button and changes nothing.
                    Utility.showDialog(new DialogBuilder(activity, R.layout.dialog_simple_layout).setTitle(R.string.dialog_downloadingffmpeg_title).setContent(R.string.dialog_downloadingffmpeg_msg).setNegativeButton(R.string.ok, null).createDialog((OnClickListener) null));
                } else {
                    Utility.showDialog(new DialogBuilder(activity).setTitle(R.string.dialog_resetlibs_title).setContent(R.string.dialog_resetlibs_msg).setButton(R.id.DialogButton1, R.string.ok, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The loading indicator appears only after the user confirms.
                            // resetLibs then runs in the background, and the indicator is hidden
                            // with no toast afterwards.
                            activity.showLoading();
                            Utility.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    FfmpegState.resetLibs();
                                    activity.hideLoading();
                                }
                            });
                        }
                    }).setButton(R.id.DialogButton2, R.string.cancel, null).createDialog((OnClickListener) null));
                }
            } else {
                // With no activity there is no dialog, so the reset needs no confirmation. It is
                // skipped entirely when the libraries were never downloaded.
                if (FfmpegState.isDownloaded()) {
                    Utility.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            FfmpegState.resetLibs();
                        }
                    });
                }
            }
            break;
        }
        // The backup copies the app's private data directory, the parent of getFilesDir, into a
        // MoliData folder under the storage path.
        case 5027: // backup user data
        {
            if (activity != null) {
                activity.showLoading();
            }
            Utility.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String dbPath = Utility.getContext().getFilesDir().getParent();
                    String newDBPath = Utility.combinePath(AppConfig.getStoragePath(), "MoliData");
                    File newDirFile = new File(newDBPath);
                    // Any earlier MoliData folder is deleted before being recreated, so files from
                    // an older backup that no longer exist locally do not survive in the new copy.
                    Utility.deleteFile(newDirFile);
                    if (!newDirFile.exists()) {
                        newDirFile.mkdirs();
                    }
                    // Utility.copyFile receives the two paths as strings, source first. Success is
                    // not checked and no toast is shown, only the loading indicator is hidden.
                    Utility.copyFile(dbPath, newDBPath);
                    if (activity != null) {
                        activity.hideLoading();
                    }
                }
            });
            break;
        }
        // The restore downloads the user's server-side data, empties seven tables in webvideo.db,
        // and re-inserts favourites, play history and exercise records from the response. It then
        // fetches details for every video and playlist id found.
        case 5028: // restore user data
        {
            if (activity != null) {
                // With an activity, nothing is fetched until the user confirms the dialog, because
                // the restore deletes local favourites and history.
                Utility.showDialog(new DialogBuilder(activity).setTitle(R.string.dialog_restoredata_title).setContent(R.string.dialog_restoredata_msg).setButton(R.id.DialogButton1, R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showLoading();
                        Utility.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                final MRBaseActivity finalActivity = activity;
                                // The request is issued from inside the background Runnable, with
                                // 0 as its numeric argument.
                                ApiClient.requestString(AppConfig.getRestoreDataUrl(), new AsyncRequest() {

                                    @Override
                                    public void RequestError(Object requestData, int errorFlag, String errorInfo) {
                                        if (finalActivity != null) {
                                            finalActivity.hideLoading();
                                            Utility.runInUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finalActivity.showMessage(finalActivity.getString(R.string.toast_restore_error));
                                                }
                                            });
                                        }
                                    }

                                    // success and strId start at failure and are only moved to
                                    // success once the database opens. Any exception later resets
                                    // both, so the toast always reflects whether the whole pass
                                    // finished.
                                    @Override
                                    public void RequestComplete(Object requestData, Object result) {
                                        boolean success = false;
                                        int strId = R.string.toast_restore_error;
                                        try {
                                            if (result != null && result instanceof String) {
                                                Object object = JsonParser.parseJSONObject((String) result);
                                                if (object != null && object instanceof JSONObject) {
                                                    JSONObject jsonObject = (JSONObject) object;
                                                    // A response without a "result" object is not an
                                                    // error path here: success stays false and the
                                                    // restore error toast is shown with no tables
                                                    // touched.
                                                    if (jsonObject.has("result")) {
                                                        JSONObject resultObject = jsonObject.getJSONObject("result");
                                                        success = true;
                                                        // All seven tables are emptied before any row is
                                                        // re-inserted. An exception after this point leaves
                                                        // whatever was inserted so far and reports failure.
                                                        LocalDatabase localDatabase = LocalDatabase.open("webvideo.db");
                                                        if (localDatabase != null) {
                                                            localDatabase.execSql("delete from VodPlayListFavorite");
                                                            localDatabase.execSql("delete from MyFavorite");
                                                            localDatabase.execSql("delete from WebPlayHistory");
                                                            localDatabase.execSql("delete from VodPlayListHistory");
                                                            localDatabase.execSql("delete from WebVideo");
                                                            localDatabase.execSql("delete from VodPlayList");
                                                            localDatabase.execSql("delete from LightExerciseHistory");
                                                        } else {
                                                            // If webvideo.db cannot be opened, the restore stops
                                                            // with the error toast and no deletes are run.
                                                            success = false;
                                                        }
                                                        if (success) {
                                                            // The database handle used for the deletes is closed
                                                            // before the inserts, which go through the model
                                                            // classes' own insert methods.
                                                            localDatabase.close();
                                                            strId = R.string.toast_restore_completed;
                                                            jsonObject = resultObject;

                                                            // These lists collect each distinct video or
                                                            // playlist id seen in favourites and history. After
                                                            // the JSON is read, they drive one batched detail
                                                            // fetch per type.
                                                            ArrayList<Integer> favoriteWebVideo = new ArrayList<Integer>();
                                                            ArrayList<Integer> favoriteWebVideoPlayList = new ArrayList<Integer>();
                                                            if (jsonObject.has("fav")) {
                                                                JSONArray favoriteList = jsonObject.getJSONArray("fav");
                                                                for (int i = 0; i < favoriteList.length(); i++) {
                                                                    // The id field name comes from UserDataSync for the
                                                                    // type. Example: fav ids 12, 12, 30 give
                                                                    // favoriteWebVideo = [12, 30] but call
                                                                    // insertFavorite three times. Ids of 0 or less are
                                                                    // skipped.
                                                                    int id = Utility.parseInt(favoriteList.getJSONObject(i).get(UserDataSync.getIdKey(VideoDataType.WebVideo)));
                                                                    if (id > 0) {
                                                                        if (!favoriteWebVideo.contains(id)) {
                                                                            favoriteWebVideo.add(id);
                                                                        }
                                                                        MyFavorite.insertFavorite(id, System.currentTimeMillis(), VideoDataType.WebVideo, false);
                                                                    }
                                                                }
                                                            }
                                                            if (jsonObject.has("fav_pl")) {
                                                                JSONArray favoritePlList = jsonObject.getJSONArray("fav_pl");
                                                                for (int i = 0; i < favoritePlList.length(); i++) {
                                                                    int id = Utility.parseInt(favoritePlList.getJSONObject(i).get(UserDataSync.getIdKey(VideoDataType.VodPlayList)));
                                                                    if (id > 0) {
                                                                        if (!favoriteWebVideoPlayList.contains(id)) {
                                                                            favoriteWebVideoPlayList.add(id);
                                                                        }
                                                                        MyFavorite.insertFavorite(id, System.currentTimeMillis(), VideoDataType.VodPlayList, false);
                                                                    }
                                                                }
                                                            }
                                                            // History entries add their videoId to the same list
                                                            // as favourites. For example, a history entry for
                                                            // video 30 adds nothing new if 30 was already a
                                                            // favourite.
                                                            if (jsonObject.has("history")) {
                                                                JSONArray historyList = jsonObject.getJSONArray("history");
                                                                for (int i = 0; i < historyList.length(); i++) {
                                                                    WebPlayHistory webPlayHistory = new WebPlayHistory(historyList.getJSONObject(i));
                                                                    if (webPlayHistory.videoId > 0) {
                                                                        if (!favoriteWebVideo.contains(webPlayHistory.videoId)) {
                                                                            favoriteWebVideo.add(webPlayHistory.videoId);
                                                                        }
                                                                        WebPlayHistory.insertHistory(webPlayHistory.videoId, webPlayHistory.url, webPlayHistory.position, webPlayHistory.duration, webPlayHistory.season, webPlayHistory.episode, webPlayHistory.episodeId, webPlayHistory.episodeTitle, webPlayHistory.episodeDesc, webPlayHistory.paidContent, false);
                                                                    }
                                                                }
                                                            }
                                                            if (jsonObject.has("history_pl")) {
                                                                JSONArray historyPlList = jsonObject.getJSONArray("history_pl");
                                                                for (int i = 0; i < historyPlList.length(); i++) {
                                                                    VodPlayListHistory vodPlayListHistory = new VodPlayListHistory(historyPlList.getJSONObject(i));
                                                                    // Playlist history ids join the playlist favourites
                                                                    // list, so their details are fetched together with
                                                                    // the favourite playlists.
                                                                    if (vodPlayListHistory.id > 0) {
                                                                        if (!favoriteWebVideoPlayList.contains(vodPlayListHistory.id)) {
                                                                            favoriteWebVideoPlayList.add(vodPlayListHistory.id);
                                                                        }
                                                                        VodPlayListHistory.insertHistory(vodPlayListHistory.id, vodPlayListHistory.itemId, vodPlayListHistory.episodeId, vodPlayListHistory.position, vodPlayListHistory.duration, false);
                                                                    }
                                                                }
                                                            }
                                                            if (jsonObject.has("sports")) {
                                                                JSONArray lightExerciseList = jsonObject.getJSONArray("sports");
                                                                for (int i = 0; i < lightExerciseList.length(); i++) {
                                                                    // Each "sports" entry is written by
                                                                    // saveLightExerciseRecord, which opens and closes
                                                                    // the database for every record.
                                                                    saveLightExerciseRecord(lightExerciseList.getJSONObject(i));
                                                                }
                                                            }
                                                            if (favoriteWebVideo.size() > 0) {
                                                                // Details for all collected video ids are fetched in
                                                                // one call and each non-null WebVideo is inserted.
                                                                // These rows are needed because the WebVideo table
                                                                // was emptied above.
                                                                ArrayList<WebVideo> webVideos = WebVideoContext.getVideos(favoriteWebVideo);
                                                                if (webVideos != null && webVideos.size() > 0) {
                                                                    for (WebVideo wb : webVideos) {
                                                                        if (wb != null) {
                                                                            WebVideo.insert(wb);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (favoriteWebVideoPlayList.size() > 0) {
                                                                // Playlist details are requested with all collected
                                                                // ids in one URL. The HTTP call is made directly in
                                                                // this callback and its response is parsed into
                                                                // playlists to insert.
                                                                String relateString = AppConfig.getPlayListUrl(favoriteWebVideoPlayList.toArray(new Integer[0]));
                                                                String response = HttpRequest.httpRequestString(relateString);
                                                                ArrayList<WebVideoPlayList> webVideoPlayLists = WebVideoPlayList.parseWebVideoPlayList(response);
                                                                if (webVideoPlayLists != null && webVideoPlayLists.size() > 0) {
                                                                    for (WebVideoPlayList wv : webVideoPlayLists) {
                                                                        WebVideoPlayList.insert(wv);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Any exception, including a missing JSON field or a
                                            // failed HTTP call, turns the outcome into the restore
                                            // error toast and suppresses the change notifications.
                                            success = false;
                                            strId = R.string.toast_restore_error;
                                        }
                                        final int finalStrId = strId;
                                        if (finalActivity != null) {
                                            finalActivity.hideLoading();
                                            Utility.runInUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finalActivity.showMessage(finalActivity.getString(finalStrId));
                                                }
                                            });
                                        }
                                        // The two notifications are sent only after a completed
                                        // restore, so observers reload favourites and play
                                        // positions from the rebuilt tables.
                                        if (success) {
                                            ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
                                            ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
                                        }
                                    }
                                }, 0);
                            }
                        });
                    }
                }).setButton(R.id.DialogButton2, R.string.cancel, null).createDialog((OnClickListener) null));
            } else {
                // Without an activity the restore runs at once, with no confirmation and the same
                // steps as the confirmed path.
                Utility.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // finalActivity is null in this branch, so every toast and loading call
                        // below is skipped; only the database work and the final notifications
                        // take effect.
                        final MRBaseActivity finalActivity = activity;
                        ApiClient.requestString(AppConfig.getRestoreDataUrl(), new AsyncRequest() {

                            @Override
                            public void RequestError(Object requestData, int errorFlag, String errorInfo) {
                                if (finalActivity != null) {
                                    finalActivity.hideLoading();
                                    Utility.runInUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalActivity.showMessage(finalActivity.getString(R.string.toast_restore_error));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void RequestComplete(Object requestData, Object result) {
                                boolean success = false;
                                int strId = R.string.toast_restore_error;
                                try {
                                    if (result != null && result instanceof String) {
                                        Object object = JsonParser.parseJSONObject((String) result);
                                        if (object != null && object instanceof JSONObject) {
                                            JSONObject jsonObject = (JSONObject) object;
                                            // As in the confirmed path, a missing "result" object
                                            // leaves the local tables untouched.
                                            if (jsonObject.has("result")) {
                                                JSONObject resultObject = jsonObject.getJSONObject("result");
                                                success = true;
                                                LocalDatabase localDatabase = LocalDatabase.open("webvideo.db");
                                                if (localDatabase != null) {
                                                    localDatabase.execSql("delete from VodPlayListFavorite");
                                                    localDatabase.execSql("delete from MyFavorite");
                                                    localDatabase.execSql("delete from WebPlayHistory");
                                                    localDatabase.execSql("delete from VodPlayListHistory");
                                                    localDatabase.execSql("delete from WebVideo");
                                                    localDatabase.execSql("delete from VodPlayList");
                                                    localDatabase.execSql("delete from LightExerciseHistory");
                                                } else {
                                                    success = false;
                                                }
                                                // From here the order matches the confirmed path:
                                                // close the handle, re-insert favourites, history
                                                // and exercise records, then fetch details for the
                                                // collected ids.
                                                if (success) {
                                                    localDatabase.close();
                                                    strId = R.string.toast_restore_completed;
                                                    jsonObject = resultObject;

                                                    ArrayList<Integer> favoriteWebVideo = new ArrayList<Integer>();
                                                    ArrayList<Integer> favoriteWebVideoPlayList = new ArrayList<Integer>();
                                                    if (jsonObject.has("fav")) {
                                                        JSONArray favoriteList = jsonObject.getJSONArray("fav");
                                                        for (int i = 0; i < favoriteList.length(); i++) {
                                                            int id = Utility.parseInt(favoriteList.getJSONObject(i).get(UserDataSync.getIdKey(VideoDataType.WebVideo)));
                                                            if (id > 0) {
                                                                if (!favoriteWebVideo.contains(id)) {
                                                                    favoriteWebVideo.add(id);
                                                                }
                                                                MyFavorite.insertFavorite(id, System.currentTimeMillis(), VideoDataType.WebVideo, false);
                                                            }
                                                        }
                                                    }
                                                    if (jsonObject.has("fav_pl")) {
                                                        JSONArray favoritePlList = jsonObject.getJSONArray("fav_pl");
                                                        for (int i = 0; i < favoritePlList.length(); i++) {
                                                            int id = Utility.parseInt(favoritePlList.getJSONObject(i).get(UserDataSync.getIdKey(VideoDataType.VodPlayList)));
                                                            if (id > 0) {
                                                                if (!favoriteWebVideoPlayList.contains(id)) {
                                                                    favoriteWebVideoPlayList.add(id);
                                                                }
                                                                MyFavorite.insertFavorite(id, System.currentTimeMillis(), VideoDataType.VodPlayList, false);
                                                            }
                                                        }
                                                    }
                                                    if (jsonObject.has("history")) {
                                                        JSONArray historyList = jsonObject.getJSONArray("history");
                                                        for (int i = 0; i < historyList.length(); i++) {
                                                            WebPlayHistory webPlayHistory = new WebPlayHistory(historyList.getJSONObject(i));
                                                            if (webPlayHistory.videoId > 0) {
                                                                if (!favoriteWebVideo.contains(webPlayHistory.videoId)) {
                                                                    favoriteWebVideo.add(webPlayHistory.videoId);
                                                                }
                                                                WebPlayHistory.insertHistory(webPlayHistory.videoId, webPlayHistory.url, webPlayHistory.position, webPlayHistory.duration, webPlayHistory.season, webPlayHistory.episode, webPlayHistory.episodeId, webPlayHistory.episodeTitle, webPlayHistory.episodeDesc, webPlayHistory.paidContent, false);
                                                            }
                                                        }
                                                    }
                                                    if (jsonObject.has("history_pl")) {
                                                        JSONArray historyPlList = jsonObject.getJSONArray("history_pl");
                                                        for (int i = 0; i < historyPlList.length(); i++) {
                                                            VodPlayListHistory vodPlayListHistory = new VodPlayListHistory(historyPlList.getJSONObject(i));
                                                            if (vodPlayListHistory.id > 0) {
                                                                if (!favoriteWebVideoPlayList.contains(vodPlayListHistory.id)) {
                                                                    favoriteWebVideoPlayList.add(vodPlayListHistory.id);
                                                                }
                                                                VodPlayListHistory.insertHistory(vodPlayListHistory.id, vodPlayListHistory.itemId, vodPlayListHistory.episodeId, vodPlayListHistory.position, vodPlayListHistory.duration, false);
                                                            }
                                                        }
                                                    }
                                                    if (jsonObject.has("sports")) {
                                                        JSONArray lightExerciseList = jsonObject.getJSONArray("sports");
                                                        for (int i = 0; i < lightExerciseList.length(); i++) {
                                                            saveLightExerciseRecord(lightExerciseList.getJSONObject(i));
                                                        }
                                                    }
                                                    if (favoriteWebVideo.size() > 0) {
                                                        ArrayList<WebVideo> webVideos = WebVideoContext.getVideos(favoriteWebVideo);
                                                        if (webVideos != null && webVideos.size() > 0) {
                                                            for (WebVideo wb : webVideos) {
                                                                if (wb != null) {
                                                                    WebVideo.insert(wb);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (favoriteWebVideoPlayList.size() > 0) {
                                                        String relateString = AppConfig.getPlayListUrl(favoriteWebVideoPlayList.toArray(new Integer[0]));
                                                        String response = HttpRequest.httpRequestString(relateString);
                                                        ArrayList<WebVideoPlayList> webVideoPlayLists = WebVideoPlayList.parseWebVideoPlayList(response);
                                                        if (webVideoPlayLists != null && webVideoPlayLists.size() > 0) {
                                                            for (WebVideoPlayList wv : webVideoPlayLists) {
                                                                WebVideoPlayList.insert(wv);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    success = false;
                                    strId = R.string.toast_restore_error;
                                }
                                final int finalStrId = strId;
                                if (finalActivity != null) {
                                    finalActivity.hideLoading();
                                    Utility.runInUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finalActivity.showMessage(finalActivity.getString(finalStrId));
                                        }
                                    });
                                }
                                // Observers are notified only when the whole restore finished
                                // without an exception.
                                if (success) {
                                    ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
                                    ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
                                }
                            }
                        }, 0);
                    }
                });
            }
            break;
        }
        case 5029: // open user page
        {
            if (activity != null) {
                activity.startActivity(new Intent(activity, UserActivity.class));
            }
            break;
        }
        case 5030: // list files
        {
            if (activity != null) {
                activity.startActivity(new Intent(activity, ListFilesActivity.class));
            }
            break;
        }
        // The value must be a String; it is passed to AppConfig.setSourcePreference as is.
        case 5032:
            AppConfig.setSourcePreference((String) data);
            break;
        // The full reset deletes every local database and restores default settings in the
        // background, then notifies the history and favourite observers so open screens reload.
        case 5033: // reset
        {
            if (activity != null) {
                activity.showLoading();
            }
            Utility.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Databases are deleted before the settings reset and before the
                    // notifications, so observers that reload find the data already gone.
                    LocalDatabase.deleteAllDatabases();
                    AppConfig.resetSettings();
                    ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
                    ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
                    if (activity != null) {
                        activity.hideLoading();
                        activity.showMessage(activity.getString(R.string.toast_reset_completed));
                    }
                }
            });
            break;
        }
        case 5034: // showAD
            // Only the Integer 1 stores "true"; the same rule applies to the player_partner and vr
            // flags below.
            AppConfig.setConfig("config_showad", String.valueOf(data.equals(Integer.valueOf(1))));
            break;
        case 5035: // player_partner
            AppConfig.setConfig("config_player_partner", String.valueOf(data.equals(Integer.valueOf(1))));
            break;
        case 5036: // vr
            AppConfig.setConfig("config_vr", String.valueOf(data.equals(Integer.valueOf(1))));
            break;
        case 5037: // domain
            // The domain value is stored as its text form with no cast, so null is stored as
            // "null".
            AppConfig.setConfig("serverdomain_set", String.valueOf(data));
            break;
        case 5038: // memory_information
            // Like the network config flag, this stores "true" when the value is the Integer 0 and
            // "false" otherwise.
            AppConfig.setConfig("config_memory_information", String.valueOf(data.equals(Integer.valueOf(0))));
            break;
        }
    }

    /**
     * Compute the total size (in bytes) of a file or directory tree.
     */
    public static long computeFileSize(File file) {
        // A null or missing file yields 0. A plain file contributes its length, and a directory
        // adds up its children recursively.
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                // Example: a directory holding a 100-byte file and a subdirectory with a 50-byte
                // file returns 100 + 50 = 150. An empty directory returns 0.
                for (File f : file.listFiles()) {
                    size += computeFileSize(f);
                }
            }
        }
        return size;
    }

    /**
     * Apply a plugin package JSON: removes the installed plugin files and syncs the listed plugins.
     * Returns false if the JSON has no plugin list or a plugin fails to sync.
     */
    public static boolean applyPluginPackage(String resetJson) {
        // Every Throwable, such as a non-object response, a "plugin" value that is not an array,
        // or an exception thrown during sync, is swallowed and reported as false.
        try {
            Object objectReset = JsonParser.parseJSONObject(resetJson);
            if (objectReset != null && objectReset instanceof JSONObject) {
                JSONObject jsonObjectReset = (JSONObject) objectReset;
                if (jsonObjectReset.has("plugin")) {
                    // All plugins are destroyed and the five known plugin files are deleted before
                    // the list is read. Once "plugin" is present, the old files are gone even if a
                    // later step fails.
                    PluginFactory.single().destroyAll();
                    Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "MoliTVP2PPlayer.jar")));
                    Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "DefaultVideoParser.jar")));
                    Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "DataPlugin.jar")));
                    Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "UIPlugin.jar")));
                    Utility.deleteFile(new File(Utility.combinePath(AppConfig.getAppDataPath(), "LuaVideoParser.pkg")));
                    JSONArray jsonArray = jsonObjectReset.getJSONArray("plugin");
                    // An empty plugin array still returns true, leaving no plugin files installed.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject pluginItem = jsonArray.getJSONObject(i);
                            // Entries missing any of version, name or url are skipped without
                            // failing the reset.
                            if (pluginItem.has("version") && pluginItem.has("name") && pluginItem.has("url")) {
                                long newVersion = Utility.parseLong(pluginItem.get("version"));
                                int minAppVersion = 0;
                                // The allowed range defaults to every app version: minimum 0 and
                                // maximum Integer.MAX_VALUE unless the entry gives its own limits.
                                int maxAppVersion = Integer.MAX_VALUE;
                                if (pluginItem.has("minAppVersion")) {
                                    minAppVersion = Utility.parseInt(pluginItem.get("minAppVersion"));
                                }
                                if (pluginItem.has("maxAppVersion")) {
                                    maxAppVersion = Utility.parseInt(pluginItem.get("maxAppVersion"));
                                }
                                int appVersion = Utility.getVersionCode();
                                // Example: app version 120 with minAppVersion 100 and
                                // maxAppVersion 110 is above the maximum, so this entry is
                                // skipped. Both limits are inclusive, so version 110 would pass.
                                if ((appVersion < minAppVersion) || (appVersion > maxAppVersion)) {
                                    continue;
                                }
                                String pluginName = pluginItem.getString("name");
                                String pluginDownloadUrl = pluginItem.getString("url");
                                // A name PluginFactory cannot create yields null and that entry is
                                // skipped.
                                IPlugin plugin = PluginFactory.single().create(pluginName);
                                // The first plugin whose sync returns false ends the method with
                                // false, and entries after it are not synced.
                                if (plugin != null && !plugin.sync(newVersion, pluginDownloadUrl)) {
                                    return false;
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        } catch (Throwable ex) {
        }
        // Reached when the JSON is not an object, has no "plugin" key, or an exception was caught.
        return false;
    }

    /**
     * Save a light exercise record (from restore data) into the local database.
     */
    public static void saveLightExerciseRecord(JSONObject object) {
        // A null object is ignored. Otherwise the record is inserted with one SQL statement built
        // from its fields, and the database is closed whether or not the insert succeeded.
        if (object != null) {
            LocalDatabase localDatabase = LocalDatabase.open("webvideo.db");
            if (localDatabase != null) {
                try {
                    String lightExerciseTitle = object.getString("LightExerciseTitle");
                    if (!Utility.stringIsEmpty(lightExerciseTitle)) {
                        // Single quotes are doubled so the text fits inside a quoted SQL literal;
                        // a title like it's becomes it''s. A null or empty title is stored as an
                        // empty string.
                        lightExerciseTitle = lightExerciseTitle.replace("'", "''");
                    } else {
                        lightExerciseTitle = "";
                    }
                    // Locale.US keeps a dot as the decimal separator in %f, so a calorie value of
                    // 12.5 is written as 12.500000 rather than with a comma. A missing field,
                    // including Trace, throws and skips the record.
                    localDatabase.execSql(String.format(Locale.US, "insert into LightExerciseHistory(LightExerciseId, LightExerciseTitle, Trace, Duration, Times, Calorie, PlayTime) values (%1$d, '%2$s', '%3$s', %4$d, %5$d, %6$f, %7$d)",
                            Integer.valueOf(Utility.parseInt(object.get("LightExerciseId"))),
                            lightExerciseTitle,
                            object.getString("Trace").replace("'", "''"),
                            Integer.valueOf(Utility.parseInt(object.get("Duration"))),
                            Integer.valueOf(Utility.parseInt(object.get("Times"))),
                            Float.valueOf(Utility.parseFloat(object.get("Calorie").toString())),
                            Integer.valueOf(Utility.parseInt(object.get("PlayTime")))));
                    // The shared AppContext.hasWatchHistory flag is set only after execSql
                    // returns.
                    AppContext.hasWatchHistory = true;
                } catch (Exception e) {
                }
                // Closing after the catch means the handle is released on both success and
                // failure.
                localDatabase.close();
            }
        }
    }
}
