package com.jalronor.android.activity;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The GL view of the scene-mode home (Cocos2dRootActivity), on which the engine draws its scenes.
 */
public class Cocos2dView extends Cocos2dxGLSurfaceView {
	public Cocos2dView(Context context) {
		super(context);
	}
}
