package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine and its native library are not here):
 * an Activity that shows the GL view it gets from onCreateView() and loads no library. There is no
 * GL thread: runOnGLThread queues the runnable on the main thread, where queued runnables run in
 * order. terminateProcess, which the engine calls when it ends, finishes the activity.
 */
public class Cocos2dxActivity extends Activity {
	private final Handler glHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		glHandler.post(runnable);
	}

	public void terminateProcess() {
		finish();
	}
}
