/*
 * Starts WebViewService with the map's entries as intent extras, and skips null or empty maps.
 */
package com.jalronor.android.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.service.WebViewService;

import java.util.Map;

public final class StartWebViewServiceAction implements Action {
	@Override
	public final Object execute(Context context, Map<String, Object> map) {
        try {
            if (map == null) {
                return null;
            }
            if (map.isEmpty()) {
                return null;
            }
            // The application context is used instead of the passed context, so the service can
            // start from any caller.
            Intent intent = new Intent(Utility.getContext(), WebViewService.class);
            Bundle tBundle = Utility.mapToBundle(map);
            if (!(tBundle == null || tBundle.isEmpty())) {
                intent.putExtras(tBundle);
            }
            Utility.getContext().startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
