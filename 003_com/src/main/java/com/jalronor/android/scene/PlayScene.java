package com.jalronor.android.scene;

import com.jalronor.android.PlayerLauncher;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.model.PlayList;

/**
 * The player scene of the scene-mode home: once it has entered, it plays its play list, given as
 * a list or as the id of a vod play list, and ends.
 */
public final class PlayScene extends BaseScene {
	private PlayList playList;
	private int playlistId;

	public PlayScene(Cocos2dRootActivity activity, PlayList playList) {
		super(activity, "PlayerScene", 9);
		this.playList = playList;
	}

	public PlayScene(Cocos2dRootActivity activity, int playlistId, int mode) {
		super(activity, "VodPlayListScene", 8);
		this.playlistId = playlistId;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (playList != null) {
			PlayerLauncher.getInstance().launchPlay(playList);
		} else if (activity != null) {
			PlayerLauncher.getInstance().playPlaylist(activity, playlistId, false);
		}
		// the player has it now: the scene below is current again when the player closes
		finishScene();
	}
}
