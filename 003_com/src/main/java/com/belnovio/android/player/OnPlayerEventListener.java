package com.belnovio.android.player;

import android.view.SurfaceView;

/**
 * What a player tells the screen that shows it. handleMessage gets every notify_playevent message
 * (arg1 = event code, see PlayerConst).
 */
public interface OnPlayerEventListener {
	void onCreateSurfaceView(SurfaceView surfaceView);

	void onPlayerPlay(BasePlayer player, String url);

	void onPlayerPause();

	void onPlayerClose();

	void onSetVideoAspect(BasePlayer player);

	void onPlayerError(int errorCode);

	void handleMessage(Object message);
}
