/*
 * Hands a non-empty map to DataSync.sync on the calling thread, and always returns null.
 */
package com.jalronor.android.action;

import android.content.Context;

import com.jalronor.android.DataSync;

import java.util.Map;

public final class SyncDataAction implements Action {
	@Override
	public final Object execute(Context context, Map<String, Object> map) {
        try {
            if (map != null && !map.isEmpty()) {
                DataSync.sync(map);
                return null;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
