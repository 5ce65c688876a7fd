package com.jalronor.android.scene;

import android.os.Bundle;

import com.jalronor.android.DomainStats;
import com.jalronor.android.activity.Cocos2dRootActivity;

/**
 * The home scene of the scene-mode home. The launch extras are a transfer that it opens once it has
 * entered.
 */
public final class IndexScene extends BaseScene {
	public IndexScene(Cocos2dRootActivity activity, Bundle extras) {
		super(activity, "IndexScene", 0);
		if (extras != null) {
			handleTransfer(extras);
		}
	}

	/** Has the engine load the scene again, e.g. after the VR mode changed. */
	public void refresh() {
		if (activity != null) {
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (activity != null) {
						activity.ReloadScene(getSceneName(), "", sceneType, sceneId);
					}
				}
			});
		}
	}

	/** The engine shows another tab of the home. */
	public void notifyNative(int tab) {
		DomainStats.trackPageView(getSceneTypeName(), tab, null, null);
	}
}
