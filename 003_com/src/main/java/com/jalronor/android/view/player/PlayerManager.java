package com.jalronor.android.view.player;

/**
 * Keeps the player UI that is on screen now, for the remote commands.
 */
public final class PlayerManager {
	private static final PlayerManager instance = new PlayerManager();
	private PlayerComponent currentComponent;

	public static PlayerManager getInstance() {
		return instance;
	}

	/** True while no player UI is on screen. */
	public boolean isReleased() {
		return currentComponent == null;
	}

	public PlayerComponent getCurrentComponent() {
		return currentComponent;
	}

	/** component is on screen now; null when none is. */
	void setCurrentComponent(PlayerComponent component) {
		currentComponent = component;
	}
}
