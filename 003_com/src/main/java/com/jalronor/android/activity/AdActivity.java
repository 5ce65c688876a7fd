/*
 * Shows a full-screen splash and closes on whichever comes first: the "notify_splashview_hide"
 * notice or a 6000 ms timeout.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.view.SplashView;

public class AdActivity extends MRBaseActivity implements MRObserver {
	private SplashView splashView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashView = SplashView.show(this);
        // No index loads behind this screen, so only the ad phase holds the splash.
        splashView.onIndexReady();
        ObserverManager.getInstance().addObserver("notify_splashview_hide", this);
        Utility.getMainHandler().postDelayed(finishRunnable, 6000);
	}
	@Override
	protected void onDestroy() {
		// Removing the timeout and the observer keeps either path from calling finish on a
		// destroyed activity.
		Utility.getMainHandler().removeCallbacks(finishRunnable);
		ObserverManager.getInstance().removeObserver(this);
		splashView = null;
		super.onDestroy();
	}
	/**
	 * Assigned at construction, before onCreate runs, so it is already non-null when posted; the
	 * same instance is used both to post and to cancel.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};
	@Override
	public void notify(String key, Object sender, Object arg1) {
		// Notices with any other key are ignored.
		if("notify_splashview_hide".equals(key)){
			finish();
		}
	}
}
