/*
 * Tracks whether the app as a whole is in use, driven by activity status events. The first
 * activity added triggers launch and the last one removed triggers destroy. A pause is delayed 30
 * seconds, so switching between activities does not flip the activated flag. Each app-level
 * transition passes a status number to onAppStatusChanged, which notifies observers and an
 * optional data plugin. One instance is stored through setAppContext, and prepareApp runs its
 * one-time setup under a lock.
 */
package com.belnovio.android.context;

import android.app.Activity;
import android.content.Context;

import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.UUID;

public class BaseAppContext extends BaseContext {
	private static BaseAppContext mAppContext = null;
	public static void setAppContext(BaseAppContext context) {
		mAppContext = context;
	}
	public static BaseAppContext getAppContext() {
		return mAppContext;
	}
	private final String LOG_TAG = "BaseAppContext";
	private boolean mActivated = false;
	private String mAppSessionId = null;
	private String mLaunchSessionId = null;
	private long mLaunchTime = -1;
	private long mActivatedTime = -1;
	private Runnable mAppPauseRunnable = new Runnable() {
		@Override
		public void run() {
			onAppPause();
		}
	};
	public BaseAppContext(Context context) {
		Utility.setContext(context);
		// The app session id is made once per instance here, while a new launch id is made on each
		// launch.
		onAppCreate();
	}
	protected void onAppCreate() {
		mAppSessionId = UUID.randomUUID().toString();
		Utility.SESSIONID_APP = mAppSessionId;
		Utility.LogD(LOG_TAG, "onAppCreate mAppSessionId=" + mAppSessionId);
		onAppStatusChanged(1);
	}
	protected void onAppLaunch() {
		mLaunchTime = System.currentTimeMillis();
		mLaunchSessionId = UUID.randomUUID().toString();
		Utility.LogD(LOG_TAG, "onAppLaunch mLaunchSessionId=" + mLaunchSessionId);
		// onActivatedChanged fires only when the flag really changes, here and in the resume,
		// pause and destroy handlers.
		if(!mActivated) {
			mActivated = true;
			onActivatedChanged();
		}
		onAppStatusChanged(2);
	}
	protected void onAppResume() {
		Utility.LogD(LOG_TAG, "onAppResume");
		if(!mActivated) {
			mActivated = true;
			onActivatedChanged();
		}
		onAppStatusChanged(3);
	}
	protected void onAppPause() {
		Utility.LogD(LOG_TAG, "onAppPause");
		if(mActivated) {
			mActivated = false;
			onActivatedChanged();
		}
		onAppStatusChanged(4);
	}
	protected void onAppDestroy() {
		Utility.LogD(LOG_TAG, "onAppDestroy");
		if(mActivated) {
			mActivated = false;
			onActivatedChanged();
		}
		mLaunchTime = -1;
		onAppStatusChanged(5);
		// The background trim checks isActivated before each step, so it stops as soon as the app
		// becomes active again. It first cleans the cache and clears it entirely only if the size
		// is still over the limit.
		Utility.runInBackground(new Runnable(){
			@Override
			public void run() {
				if(BaseAppContext.this.isActivated()) {
					return;
				}
				// 60 MB cache limit
				if (CacheManager.getCacheSize() > 62914560L) {
					if(BaseAppContext.this.isActivated()) {
						return;
					}
					CacheManager.cleanCache();
					if(BaseAppContext.this.isActivated()) {
						return;
					}
					if (CacheManager.getCacheSize() > 62914560L) {
						if(BaseAppContext.this.isActivated()) {
							return;
						}
						CacheManager.clearCache();
					}
				}
			}
		});
	}
	protected void onActivatedChanged() {
		Utility.LogD(LOG_TAG, "onActivatedChanged mActivated=" + String.valueOf(mActivated));
		Utility.ACTIVATED = mActivated;
		if(mActivated) {
			mActivatedTime = System.currentTimeMillis();
		}else {
			mActivatedTime = -1;
		}
	}
	public void onActivityStatus(Activity activity, int status) {
		switch(status) {
			case 1:
				Utility.addContext(activity);
				// Cancelling the pending pause keeps a quick switch between activities from
				// deactivating the app.
				Utility.getMainHandler().removeCallbacks(mAppPauseRunnable);
				if(Utility.getContextSize() == 1){
					onAppLaunch();
				}
				break;
			case 4:
				Utility.getMainHandler().removeCallbacks(mAppPauseRunnable);
				if(!mActivated) {
					onAppResume();
				}
				break;
			case 5:
				// onAppPause runs 30 seconds later unless a status 1, 4 or 7 arrives in that
				// window and cancels it.
				Utility.getMainHandler().postDelayed(mAppPauseRunnable, 30000L);
				break;
			case 7:
				Utility.removeContext(activity);
				Utility.getMainHandler().removeCallbacks(mAppPauseRunnable);
				if(Utility.getContextSize() == 0){
					onAppDestroy();
				}
				break;
		}
		ActivityContextManager.onActivityStatus(activity, status);
	}
	public void onDateChanged() {
		Utility.LogD(LOG_TAG, "onDateChanged");
	}
	public boolean isActivated() {
		return mActivated;
	}
	public String getAppSessionId() {
		return mAppSessionId;
	}
	public String getLaunchSessionId() {
		return mLaunchSessionId;
	}
	public long getLaunchTime() {
		return mLaunchTime;
	}
	public long getLaunchDuration() {
		// Example: launched at 1000 ms and read at 4000 ms gives 3000; the unset value -1 yields
		// 0.
		return mLaunchTime > 0 ? System.currentTimeMillis() - mLaunchTime : 0;
	}
	public long getActivatedTime() {
		return mActivatedTime;
	}
	public long getActivatedDuration() {
		return mActivatedTime > 0 ? System.currentTimeMillis() - mActivatedTime : 0;
	}
	private boolean mAppPrepared = false;
	private final Object mAppLock = new Object();
	public final void prepareApp() {
		// The lock and flag make the setup run at most once even if several threads call this.
		// Observers are notified only after the flag is set. The cache clean is handed to
		// runInBackgroundAsync rather than run here.
		synchronized (mAppLock) {
			if(!mAppPrepared) {
				Utility.LogD("Debug", "start prepareApp");
				onPrepare();
				Utility.runInBackgroundAsync(new Runnable(){
					@Override
					public void run() {
						CacheManager.cleanCache();
					}
				});
				mAppPrepared = true;
				ObserverManager.getInstance().notify("notify_app_prepared", this, null);
				Utility.LogD("Debug", "end prepareApp");
			}
		}
	}
	protected void onPrepare() {}
	public boolean isAppPrepared() {
		return mAppPrepared;
	}
	private void onAppStatusChanged(int status) {
		// Only the main process reports status. Any error from the data plugin is caught and
		// printed, so a plugin failure cannot break the lifecycle calls.
		if(Utility.isMainProcess()) {
			ObserverManager.getInstance().notify("notify_app_status_changed", this, status);
			try {
				if (PluginFactory.single().hasPlugin("dataplugin")) {
					IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
					if (dataPlugin != null && dataPlugin.hasMethod("alivehandler")) {
						HashMap<String, Object> param = new HashMap<String, Object>();
						param.put("status", status);
						dataPlugin.callMethodWithMap("alivehandler", param);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
