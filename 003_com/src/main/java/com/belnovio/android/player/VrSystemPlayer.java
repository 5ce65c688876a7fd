package com.belnovio.android.player;

import android.content.Context;

/**
 * The system player of the VR scene, made by the scene engine through
 * Cocos2dRootActivity.newVrSystemPlayer. Stand-in: the engine that would draw its frames is not
 * here, so it plays through SystemPlayer without a surface of its own.
 */
public class VrSystemPlayer extends SystemPlayer {
	public VrSystemPlayer(Context context, BasePlaySource source, OnPlayerEventListener listener) {
		super(context, source, 0, listener);
	}
}
