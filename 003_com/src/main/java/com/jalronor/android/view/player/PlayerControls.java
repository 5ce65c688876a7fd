package com.jalronor.android.view.player;

import com.jalronor.android.model.PlayItem;

/**
 * The controls that PlayerController2 reports to.
 */
public interface PlayerControls {
	/** An item opens; showLoading: show that it is being prepared. */
	void onItemOpened(PlayItem item, boolean showLoading);

	/** Playing (true) or paused (false). */
	void onPlayStateChanged(boolean playing);

	/** The player failed with errorCode. */
	void onPlayError(int errorCode);
}
