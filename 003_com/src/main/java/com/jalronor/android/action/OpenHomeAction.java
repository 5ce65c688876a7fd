/*
 * Opens or brings forward the main screen for a pushed command. When TransferDispatcher accepts
 * the transfer data it handles the whole request. Otherwise the first entry of the shared context
 * list decides the route: if it is already a root screen, only the ad screen may be shown. If not,
 * a new root screen is started with the map as extras.
 */
package com.jalronor.android.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.activity.AdActivity;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.HomeActivity;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.Map;

public final class OpenHomeAction implements Action {
	@Override
	public final Object execute(Context context, Map<String, Object> map) {
        Context topContext;
        ArrayList<Context> contextList;
        Intent openHomeIntent;
        try {
        	TransferData transferData = new TransferData(map);
        	if (TransferDispatcher.canOpen(transferData)) {
        		// Prefers the current foreground context and falls back to the application context
        		// when there is none.
        		topContext = Utility.getCurrentContext();
        		if (topContext == null) {
        			topContext = Utility.getContext();
        		}
        		TransferDispatcher.dispatch(topContext, transferData);
        	} else {
        		// Takes a snapshot copy, so later changes to the shared list cannot affect this
        		// check.
        		contextList = new ArrayList<Context>(Utility.getContextList());
            	Context tempContext = null;
                if (contextList.size() > 0) {
                	tempContext = (Context) contextList.get(0);
                }
                if (tempContext != null && ((tempContext instanceof Cocos2dRootActivity) || (tempContext instanceof HomeActivity))) {
                    // With a root screen already first in the list, the ad screen is started only
                    // while the app is not activated; otherwise nothing happens.
                    if (!AppContext.getInstance().isActivated()) {
                        openHomeIntent = new Intent(Utility.getContext(), AdActivity.class);
                        openHomeIntent.setFlags(268435456);
                        DimenUtil.startActivity(Utility.getContext(), openHomeIntent);
                    }
                } else {
                    // Scene mode decides which root activity class is launched.
                    openHomeIntent = new Intent(context, AppConfig.isSceneMode() ? Cocos2dRootActivity.class : HomeActivity.class);
                    Bundle bundle = Utility.mapToBundle(map);
                    // Extras are attached only when the converted map yields a non-empty bundle.
                    if (bundle != null && !bundle.isEmpty()) {
                        openHomeIntent.putExtras(bundle);
                    }
                    // a pushed command comes with the application's context
                    openHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openHomeIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
