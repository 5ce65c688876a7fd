package com.belnovio.android.plugin;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * A UI plugin (UIPlugin.jar) that follows a screen's life and may take its keys; by default it
 * does nothing and takes nothing.
 */
public abstract class BaseUIPlugin {
	public void onActivityCreate(Activity activity) {
	}

	public void onActivityStart() {
	}

	public void onActivityRestart() {
	}

	public void onActivityResume() {
	}

	public void onActivityPause() {
	}

	public void onActivityStop() {
	}

	public void onActivityDestory() {
	}

	public boolean handleKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}

	public boolean willActivityFinish() {
		return false;
	}
}
