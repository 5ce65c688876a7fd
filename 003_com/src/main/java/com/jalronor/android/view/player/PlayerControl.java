package com.jalronor.android.view.player;

import com.jalronor.android.model.PlayItem;

/**
 * What a remote command (PlayControlAction) can ask of the current player UI.
 */
public interface PlayerControl extends PlayerComponent {
	/** Whether a player is open. */
	boolean isReady();

	/**
	 * 1000 play, 1001 pause, 1005 next (true) or previous (false), 1009 picture shape, 1015 decoder,
	 * 1038 definition, 1039 site.
	 */
	void sendCommand(int command, Object arg);

	int getDuration();

	void seekTo(int position);

	void start();

	PlayItem getPlayItem();
}
