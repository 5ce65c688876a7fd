/*
 * Decides whether a play source should go to one of three partner apps and, if so, hands it over.
 * isPartnerSource requires a non-null source, partner play not disabled, the partner config switch
 * on (default true), and a player type equal to one partner's app id. tryPlayWithPartner repeats
 * that match to pick the partner. It passes the current context, or the application context when
 * there is none.
 */
package com.jalronor.android.partner;

import android.content.Context;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.PlayItem;

public final class PartnerRouter {
    public static boolean isPartnerSource(BasePlaySource playSource) {
        boolean b = false;
        if (playSource != null && !AppConfig.isPartnerPlayDisabled() &&
                AppConfig.getConfigBoolean("config_player_partner", true)) {
            int t = playSource.getPlayerType();
            // The t > 0 guard stops a partner whose getAppId still returns 0 from claiming a
            // source whose player type is also 0.
            if (t > 0 && t == PluginAppPartner.getInstance().getAppId()) b = true;
            else if (t > 0 && t == MarketAppPartner.getInstance().getAppId()) b = true;
            else if (t > 0 && t == YoukuVipPartner.getInstance().getAppId()) b = true;
        }
        return b;
    }

    /**
     * Returns true only when the chosen partner reports that it took the play; false for any
     * source that is not a partner source.
     */
    public static boolean tryPlayWithPartner(PlayItem playItem, BasePlaySource playSource) {
        boolean b = false;
        //合作分流
        if (isPartnerSource(playSource)) {
            int t = playSource.getPlayerType();
            if (t > 0 && t == PluginAppPartner.getInstance().getAppId()) {
                int pid = Utility.parseInt(playSource.getExtraValue("pid"));
                int vid = Utility.parseInt(playSource.getExtraValue("vid"));
                // Both ids must parse as positive, so a missing or unparsable pid or vid extra
                // leaves the result false without calling transfer.
                if (pid > 0 && vid > 0) {
                    Context ctx = Utility.getCurrentContext();
                    if (ctx == null) ctx = Utility.getContext();
                    b = PluginAppPartner.getInstance().transfer(ctx, playItem, pid, vid);
                }
            } else if (t > 0 && t == MarketAppPartner.getInstance().getAppId()) {
                Context ctx = Utility.getCurrentContext();
                if (ctx == null) ctx = Utility.getContext();
                b = MarketAppPartner.getInstance().transfer(ctx, playItem, playSource);
            } else if (t > 0 && t == YoukuVipPartner.getInstance().getAppId()) {
                Context ctx = Utility.getCurrentContext();
                if (ctx == null) ctx = Utility.getContext();
                b = YoukuVipPartner.getInstance().playInPartnerApp(ctx, playItem, playSource);
            }
        }
        return b;
    }
}
