package com.jalronor.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The long-running service: keeps the refresh thread (settings, live channels, plugins, stats,
 * remote control) alive. Started by the home screens, the network receiver and the "wakeup" alarm.
 */
public final class CommonService extends Service {
	private static CommonService instance = null;

	public static CommonService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		onPeriodicCheck();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onPeriodicCheck();
		return START_STICKY;
	}

	/**
	 * Starts the refresh thread again when it has ended; a new thread has done none of its steps,
	 * so each is due at once.
	 */
	public void onPeriodicCheck() {
		if (RefreshThread.instance == null) {
			new RefreshThread(true).start();
		}
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
