package com.jalronor.android.scene;

import com.jalronor.android.activity.Cocos2dRootActivity;

/**
 * The video list scene of a channel in the scene-mode home.
 */
public final class WebVideoListScene extends BaseScene {
	private final int listId;

	public WebVideoListScene(Cocos2dRootActivity activity, int listId) {
		super(activity, "WebVideoListScene", 1);
		this.listId = listId;
	}

	public final int getListId() {
		return listId;
	}
}
