package com.belnovio.android.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnovio.android.util.Utility;

/**
 * The app that started this one, named by the "appName" launch extra; on exit it is started again
 * with a result bundle.
 */
public class AppInvoke {
	private String mAppName;

	public AppInvoke(Activity activity) {
		this(activity != null && activity.getIntent() != null ? activity.getIntent().getExtras() : null);
	}

	public AppInvoke(Bundle extras) {
		if (extras != null) {
			mAppName = extras.getString("appName");
		}
	}

	/**
	 * Does nothing when no caller app was named or it has no launch activity.
	 */
	public void invokeCallback(Activity activity, Bundle bundle) {
		if (activity == null || Utility.stringIsEmpty(mAppName) || mAppName.equals(activity.getPackageName())) return;
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(mAppName);
		if (intent == null) return;
		if (bundle != null) intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
