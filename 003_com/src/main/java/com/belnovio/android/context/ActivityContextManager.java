package com.belnovio.android.context;

import android.app.Activity;

import java.util.HashMap;

/**
 * Keeps one BaseActivityContext per live activity and passes the activity's lifecycle statuses
 * (1 create, 2 start, 3 restart, 4 resume, 5 pause, 6 stop, 7 destroy) on to it.
 */
public final class ActivityContextManager {
	private static final HashMap<Activity, BaseActivityContext> mContexts = new HashMap<Activity, BaseActivityContext>();

	public static synchronized void onActivityStatus(Activity activity, int status) {
		if (activity == null) return;
		BaseActivityContext context = mContexts.get(activity);
		if (context == null) {
			if (status == 7) return;
			context = new BaseActivityContext(activity);
			mContexts.put(activity, context);
		}
		switch (status) {
			case 1: context.onCreate(); break;
			case 2: context.onStart(); break;
			case 3: context.onRestart(); break;
			case 4: context.onResume(); break;
			case 5: context.onPause(); break;
			case 6: context.onStop(); break;
			case 7:
				mContexts.remove(activity);
				context.onDestroy();
				break;
		}
	}

	/**
	 * Null for an activity that has not reported a status or is destroyed.
	 */
	public static synchronized BaseActivityContext getContext(Activity activity) {
		return mContexts.get(activity);
	}
}
