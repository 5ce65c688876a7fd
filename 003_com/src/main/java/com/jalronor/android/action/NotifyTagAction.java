/*
 * Forwards a numeric "tag" and its raw "value" to SettingsActions, and does nothing when the tag
 * key is absent.
 */
package com.jalronor.android.action;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.jalronor.android.SettingsActions;

import java.util.Map;

public final class NotifyTagAction implements Action {
    @Override
    public final Object execute(Context context, Map<String, Object> map) {
        try {
            if (map == null) {
                return null;
            }
            if (map.containsKey("tag")) {
                // The value is passed unparsed, so its type is whatever the map holds; any
                // exception is printed and null returned.
                SettingsActions.handleSettingAction(Utility.parseInt(map.get("tag")), map.get("value"), null);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
