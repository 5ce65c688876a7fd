package com.jalronor.android.view.player;

import android.os.Message;

/**
 * Brings a player's events to the UI thread of its PlayerController2 (1000 = the player started).
 */
public class PlayerEventHandler extends PlayerHandler {
	private final PlayerController2 controller;

	public PlayerEventHandler(PlayerController2 controller) {
		this.controller = controller;
	}

	public void sendHandlerMessage(int what, Object obj) {
		sendMessage(obtainMessage(what, obj));
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1000) {
			controller.onPlayerStarted();
		}
	}
}
