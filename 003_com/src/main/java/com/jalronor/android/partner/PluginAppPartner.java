/*
 * Hands playback to a plugin partner app resolved through the data plugin. loadAppItem() reads the
 * partner description under key 10013 and only supplies the id that getAppId() caches for source
 * matching. loadAppItemByIds() asks under key 10014 for the app matching a pid and vid pair, which
 * transfer() then opens or offers to install.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.view.View;

import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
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

public final class PluginAppPartner extends PartnerPlugin {
    /**
     * Eagerly created singleton shared by PartnerDispatcher.
     */
    private static PluginAppPartner instance = new PluginAppPartner();
    /**
     * Zero means not yet loaded; getAppId() retries on each call until it gets a nonzero id.
     */
    private int appId = 0;

    public static PluginAppPartner getInstance() {
        return instance;
    }

    /**
     * Null when the plugin is missing, the data is not a Map, the id is 0, the package name is
     * empty, or anything throws.
     */
    private static AppItem loadAppItem() {
        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if (dataPlugin != null) {
                Object data = dataPlugin.getData(10013, null);
                if (data != null && (data instanceof Map)) {
                    AppItem appItem = new AppItem((Map) data);
                    if (!(appItem.id == 0 || Utility.stringIsEmpty(appItem.packageName))) {
                        return appItem;
                    }
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    private static AppItem loadAppItemByIds(int i, int i2) {
        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if (dataPlugin != null) {
                Map hashMap = new HashMap();
                // The ints are boxed to Integer values in this untyped map.
                hashMap.put("pid", i);
                hashMap.put("vid", i2);
                Object data = dataPlugin.getData(10014, hashMap);
                if (data != null && (data instanceof Map)) {
                    AppItem appItem = new AppItem((Map) data);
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
     * Same lazy caching as MarketAppPartner.getAppId(): only a nonzero id is stored.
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
     * Returns false only when no app matches i and i2. An installed app is opened directly,
     * otherwise an install dialog is shown, and both count as handled. Unlike in loadAppItemByIds,
     * exceptions from tracking or the dialog are not caught here.
     */
    public final boolean transfer(final Context context, PlayItem playItem, int i, int i2) {
        final AppItem loadAppItemByIds = loadAppItemByIds(i, i2);
        if (loadAppItemByIds == null) {
            return false;
        }
        // Attaches the play request to the item before it is passed to the stats call and to
        // AppInstaller.
        loadAppItemByIds.extraObj = playItem;
        DomainStats.trackPartnerEvent(loadAppItemByIds, ResultCode.Partner_WillTransfer, playItem);
        if (Utility.isAppInstalled(loadAppItemByIds.packageName)) {
            AppInstaller.openOrInstall(context, loadAppItemByIds);
        } else {
            Utility.showDialog(new DialogBuilder(context, R.layout.dialog).setContent(Utility.decode("%e5%9b%a0%e7%89%88%e6%9d%83%e9%97%ae%e9%a2%98%ef%bc%8c%e9%9c%80%e8%a6%81%e5%ae%89%e8%a3%85%e9%ab%98%e6%b8%85%e6%92%ad%e6%94%be%e5%99%a8%e6%8f%92%e4%bb%b6%e3%80%82")).setButton(R.id.DialogButton1, R.string.install, new View.OnClickListener() {
                public void onClick(View view) {
                    // Uses the clicked view's context, not the context passed to transfer().
                    AppInstaller.openOrInstall(view.getContext(), loadAppItemByIds);
                }
            }).setButton(R.id.DialogButton2, R.string.cancel, null).createDialog((View.OnClickListener) null));
        }
        return true;
    }
}
