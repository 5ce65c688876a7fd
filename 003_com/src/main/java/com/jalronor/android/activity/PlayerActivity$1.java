package com.jalronor.android.activity;

import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;

/**
 * Runs in the background: asks for the play list by id; PlayerActivity$1$1 takes the answer.
 */
final class PlayerActivity$1 implements Runnable
{
	final PlayerActivity this$0;
	private final int playlistId;

	PlayerActivity$1(PlayerActivity activity, int playlistId) {
		this.this$0 = activity;
		this.playlistId = playlistId;
	}

	public final void run() {
		ApiClient.requestWebVideoPlayList(AppConfig.getPlayListUrl(playlistId), new PlayerActivity$1$1(this), null);
	}
}
