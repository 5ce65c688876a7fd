/*
 * Routes a play source to one of two partner apps by comparing its player type with their app ids.
 * isPartnerSource() applies the global switches and the id match. tryPlay() repeats the match,
 * checking PluginAppPartner first and MarketAppPartner second, and returns whether that partner's
 * transfer() took the request.
 */
package com.jalronor.android.partner;

import android.content.Context;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.PlayItem;

public final class PartnerDispatcher {
    public static boolean tryPlay(PlayItem playItem, BasePlaySource source) {
        boolean z = true;
        if (isPartnerSource(source)) {
            int playerType = source.getPlayerType();
            // A player type of 0 or less never matches, which keeps an unloaded app id of 0 from
            // matching.
            if (playerType <= 0 || playerType != PluginAppPartner.getInstance().getAppId()) {
                if (playerType <= 0 || playerType != MarketAppPartner.getInstance().getAppId()) {
                    return false;
                }
                // Prefers the current context and falls back to Utility.getContext() when none is
                // set.
                Context currentContext = Utility.getCurrentContext();
                if (currentContext == null) {
                    currentContext = Utility.getContext();
                }
                if (MarketAppPartner.getInstance().transfer(currentContext, playItem, source)) {
                    return z;
                }
                return false;
            }
            int parseInt = Utility.parseInt(source.getExtraValue("pid"));
            int parseInt2 = Utility.parseInt(source.getExtraValue("vid"));
            // The plugin partner needs both pid and vid above 0; otherwise tryPlay returns false.
            if (parseInt > 0 && parseInt2 > 0) {
                Context currentContext2 = Utility.getCurrentContext();
                if (currentContext2 == null) {
                    currentContext2 = Utility.getContext();
                }
                if (PluginAppPartner.getInstance().transfer(currentContext2, playItem, parseInt, parseInt2)) {
                    return z;
                }
            }
        }
        z = false;
        return z;
    }

    public static boolean isPartnerSource(BasePlaySource basePlaySource) {
        // Partner playback stops when AppConfig disables it or when config_player_partner is
        // false; the flag defaults to true when absent.
        if (basePlaySource == null || AppConfig.isPartnerPlayDisabled() || !AppConfig.getConfigBoolean("config_player_partner", true)) {
            return false;
        }
        int playerType = basePlaySource.getPlayerType();
        if (playerType > 0 && playerType == PluginAppPartner.getInstance().getAppId()) {
            return true;
        }
        if (playerType <= 0 || playerType != MarketAppPartner.getInstance().getAppId()) {
            return false;
        }
        return true;
    }
}
