package com.jalronor.android.view.player;

import android.os.Handler;
import android.os.Looper;

/**
 * The UI-thread handler of a PlayerController2.
 */
public class PlayerHandler extends Handler {
	public PlayerHandler() {
		super(Looper.getMainLooper());
	}
}
