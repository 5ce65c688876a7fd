package com.jalronor.android.view.player;

/**
 * What the screen that hosts a PlayerController2 is asked: each screen answers the questions it
 * cares about, the rest keep these answers.
 */
public interface PlayerCallback {
	/** The last item of the list has played. */
	default void onPlaybackEnded() {
	}

	/** Whether the screen shows a loading message while an item opens. */
	default boolean showLoadingPopup() {
		return false;
	}

	/** The list was replaced: play its first item. */
	default void playFirstItem() {
	}

	/** The player stopped. */
	default void onPlayerStop() {
	}

	/** Whether the screen took the back key itself. */
	default boolean isBackHandled() {
		return false;
	}
}
