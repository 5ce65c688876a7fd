/*
 * Marks or unmarks a favorite by numeric id when both "vid" and "isFavorite" are supplied, doing
 * the write on a background thread.
 */
package com.jalronor.android.action;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.MyFavorite;

import java.util.Map;

public final class FavoriteAction implements Action {
    @Override
    public final Object execute(Context context, Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        // Both keys are required; a map with only one of them does nothing.
        if (map.containsKey("vid") && map.containsKey("isFavorite")) {
            try {
                final int vid = Utility.parseInt(map.get("vid"));
                final boolean isFavorite = Utility.parseBoolean(map.get("isFavorite"));
                // Ids of zero or below are skipped; parse errors are printed and the action still
                // returns null.
                if (vid > 0) {
                    Utility.runInBackground(new Runnable() {
                        public final void run() {
                            MyFavorite.insertFavoriteByVid(vid, isFavorite, false);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
