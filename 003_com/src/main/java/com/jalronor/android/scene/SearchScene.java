package com.jalronor.android.scene;

import com.jalronor.android.activity.Cocos2dRootActivity;

/**
 * The search scene of the scene-mode home; the engine draws its input.
 */
public final class SearchScene extends BaseScene {
	public SearchScene(Cocos2dRootActivity activity) {
		super(activity, "SearchScene", 2);
	}
}
