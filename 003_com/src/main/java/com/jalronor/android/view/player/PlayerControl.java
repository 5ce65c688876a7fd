package com.jalronor.android.view.player;

import com.jalronor.android.model.PlayItem;

/**
 * What a remote command (PlayControlAction) can ask of the current player UI.
 */
public interface PlayerControl extends PlayerComponent {
	/** Whether a player is open. */
	boolean isReady();

	/** 1000 play, 1001 pause, 1005 next (true) or previous (false). */
	void sendCommand(int command, Object arg);

	int getDuration();

	void seekTo(int position);

	void start();

	PlayItem getPlayItem();
}
