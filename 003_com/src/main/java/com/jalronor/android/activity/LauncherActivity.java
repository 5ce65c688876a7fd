package com.jalronor.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jalronor.android.action.ActionRouter;

/**
 * The launcher entry: routes its intent (a link, or the home screen) and closes.
 */
public final class LauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionRouter.routeIntent(this, getIntent());
		finish();
	}
}
