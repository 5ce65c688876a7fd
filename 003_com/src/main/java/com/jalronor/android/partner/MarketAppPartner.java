/*
 * Hands playback over to a separately installed partner app described by the data plugin.
 * loadAppItem() fetches the app description under key 10016 and also picks up an optional dialog
 * title. getAppId() caches the id so the dispatcher can match play sources against it. transfer()
 * opens the app through the plugin's "apphandler" method when it is installed, and otherwise
 * offers an install dialog.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.view.View;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppInstaller;
import com.jalronor.android.DomainStats;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.v2.R;
import com.belnovio.android.stat.ResultCode;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

public final class MarketAppPartner extends PartnerPlugin {
    /**
     * Eagerly created singleton; appId and dialogTitle live on it and are shared by all callers.
     */
    private static MarketAppPartner instance = new MarketAppPartner();
    /**
     * Zero means not yet loaded, so getAppId() keeps retrying until a nonzero id arrives.
     */
    private int appId = 0;
    /**
     * Null means the install dialog shows its built-in message.
     */
    private String dialogTitle = null;

    public static MarketAppPartner getInstance() {
        return instance;
    }

    /**
     * Returns null when there is no data plugin, the data is not a Map, the id is 0, the package
     * name is empty, or anything throws.
     */
    private AppItem loadAppItem() {
        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if (dataPlugin != null) {
                Object data = dataPlugin.getData(10016, null);
                if (data != null && (data instanceof Map)) {
                    Map map = (Map) data;
                    // Updated before the item is validated, so a title is kept even when the item
                    // itself is rejected.
                    String str = (String)map.get("dialogtitle");
                    if (str != null) {
                        dialogTitle = str;
                    }
                    AppItem appItem = new AppItem(map);
                    if (!(appItem.id == 0 || Utility.stringIsEmpty(appItem.packageName))) {
                        return appItem;
                    }
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Loads the id lazily; an item without a usable id leaves 0, which PartnerDispatcher never
     * matches.
     */
    public final int getAppId() {
        if (this.appId == 0) {
            AppItem loadAppItem = loadAppItem();
            if (loadAppItem != null) {
                this.appId = loadAppItem.id;
            }
        }
        return this.appId;
    }

    /**
     * Returns true when the app was handed the play request or the install dialog was shown.
     * Returns false when no item is available, the plugin is missing, the handler returns null, or
     * an exception occurs.
     */
    public final boolean transfer(final Context context, PlayItem playItem, BasePlaySource basePlaySource) {
        boolean z = false;
        try {
            final AppItem loadAppItem = loadAppItem();
            if (loadAppItem != null) {
                loadAppItem.extraObj = playItem;
                // Logged before the outcome is known; Partner_Transfer below is logged only on a
                // successful handoff.
                DomainStats.trackPartnerEvent(loadAppItem, ResultCode.Partner_WillTransfer, playItem);
                if (Utility.isAppInstalled(loadAppItem.packageName)) {
                    AnalyticsHelper.onEvent(context, "MarketApp_Open", loadAppItem.title);
                    IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
                    if (dataPlugin != null) {
                        Map hashMap = new HashMap();
                        hashMap.put("appId", getAppId());
                        hashMap.put("source", basePlaySource);
                        hashMap.put("pos", playItem.position);
                        // A non-null return from the handler is the only signal of success.
                        if (dataPlugin.callMethodWithMap("apphandler", hashMap) != null) {
                            DomainStats.trackPartnerEvent(loadAppItem, ResultCode.Partner_Transfer, playItem);
                            z = true;
                        }
                    }
                } else {
                    // dialogTitle was refreshed by the loadAppItem() call at the top of this
                    // method.
                    Utility.showDialog(new DialogBuilder(context, R.layout.dialog).setContent(dialogTitle == null
                            ? Utility.decode("%e5%9b%a0%e7%89%88%e6%9d%83%e9%97%ae%e9%a2%98%ef%bc%8c%e9%9c%80%e8%a6%81%e5%ae%89%e8%a3%85%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6%e3%80%82")
                            : dialogTitle).setButton(R.id.DialogButton1, R.string.install, new View.OnClickListener() {
                        public void onClick(View view) {
                            AppInstaller.openOrInstall(view.getContext(), loadAppItem);
                        }
                    }).setButton(R.id.DialogButton2, R.string.cancel, null).createDialog((View.OnClickListener) null));
                    // Showing the dialog counts as handled, so tryPlay reports the source as
                    // taken.
                    z = true;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return z;
    }
}
