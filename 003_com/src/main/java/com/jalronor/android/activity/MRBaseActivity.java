/*
 * Base activity for the app's screens: it hooks each activity into app-wide state, runs a shared
 * loading popup and toast, and decides what finishing the activity also triggers. onCreate
 * registers the activity with the shared content provider, sets the key-tone option and an
 * optional smart-bar theme, and reads the "isRoot" extra into rootLaunch. Each lifecycle callback
 * reports its own code to AppContext, from 1 in onCreate to 7 in onDestroy. One handler per
 * activity carries all delayed work: hiding the popup, showing and ending toasts, and delivering
 * onAppPrepared. onDestroy nulls that handler, so later posts are dropped.
 */
package com.jalronor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieSyncManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.device.smartbar.util.DeviceUtil;
import com.device.smartbar.util.SmartBarUtil;
import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.BaseHandler;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.JalroNorApp;
import com.jalronor.android.PushHelper;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.homedata.HomeDataCache;
import com.jalronor.android.net.ServerResponse;
import com.jalronor.android.scene.SceneManager;
import com.jalronor.android.v2.R;

public class MRBaseActivity extends FragmentActivity {
	/**
	 * Shared by showMessage and cancelToastRunnable; null means the next message inflates a fresh
	 * toast view.
	 */
	protected Toast toast;
	public BaseHandler handler;
	private boolean destroyed = false;
	/**
	 * True only when the current intent's "isRoot" extra parses to 1; onPause, onNewIntent,
	 * clearRootLaunch and finish all clear it.
	 */
	private boolean rootLaunch = false;

	@Override
	protected void onCreate(Bundle arg0) {
		// The provider default is created once and then pointed at whichever activity ran onCreate
		// most recently.
		if (BaseContentProvider.Default == null)
			BaseContentProvider.Default = new AppContentProvider();
		((AppContentProvider) BaseContentProvider.Default).setActivity(this);

		AppContext.getInstance().onActivityStatus(this, 1);

		getWindow().setBackgroundDrawable(null);
		((JalroNorApp)getApplication()).getKeyTonePlayer().setEnabled(AppConfig.getConfigBoolean("config_keytone",true));
		super.onCreate(arg0);

		// The smart-bar theme needs API 11 or later, a device with a smart bar, and the config
		// flag, which defaults to true.
		if (Build.VERSION.SDK_INT >= 11
				&& DeviceUtil.hasSmartBar()
				&& AppConfig.getConfigBoolean(
						"config_smartbar_enable", true)) {
			setTheme(R.style.Theme_MoliSmartBar);
			SmartBarUtil.setupWindow(getWindow());
		}
		
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null)
			rootLaunch = Utility.parseInt(intent.getExtras().get("isRoot")) == 1 ? true : false;
		
		// Messages are ignored; the handler is used only as a queue for posted runnables.
		handler = new BaseHandler() {
			@Override
			public void handleMessage(Message msg) {
				doNothing();
			}
		};
		PushHelper.getInstance().addAlias();
		CookieSyncManager.createInstance(MRBaseActivity.this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	protected void onAppPrepared() {
	};

	@Override
	protected void onDestroy() {
		// Clearing the queue drops pending popup hides, toast updates and the onAppPrepared post.
		// Once handler is null, showMessage, showLoading and background preparation post nothing.
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		dismissLoadingPopup();
		super.onDestroy();
		AppContext.getInstance().onActivityStatus(this, 7);
		BitmapRecycler.recycle(this);
		destroyed = true;
	}

	@Override
	public void finish() {
		super.finish();
		// The flag is cleared before the root activity is told to finish, so a second finish call
		// does not repeat it.
		if(rootLaunch) {
			rootLaunch = false;
			Cocos2dRootActivity rootActivity = SceneManager.instance.getRootActivity();
			if(rootActivity != null)
				rootActivity.finishCocos2d();
		}
		if(getIntent() != null) {
			// Integer.MIN_VALUE is the sentinel for an intent that carries no request id.
			int requestID = getIntent().getIntExtra("REQUESTID", Integer.MIN_VALUE);
			if (requestID != Integer.MIN_VALUE) {
				ServerResponse response = HomeDataCache.getResponse(requestID);
				if (response != null) {
					Object p_redirect = response.getValue("redirect");
					String redirect = null;
					// Only a non-empty String "redirect" value from the cached response is
					// followed, and it runs after super.finish.
					if(p_redirect != null && p_redirect instanceof String) {
						redirect = (String)p_redirect;
					}
					if(!Utility.stringIsEmpty(redirect))
						HomeDataCache.handleRedirect(this, redirect);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A key tone plays on every key-down, repeats included. Only the four D-pad arrows report
		// non-touch input here, while every touch reports true.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
			((JalroNorApp)getApplication()).getKeyTonePlayer().play(event.getKeyCode());
		if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP 
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
			Utility.onTouchORKeyEvent(false);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyUp(keyCode, event);
		return handled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Utility.onTouchORKeyEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		// Once the activity leaves the foreground, finish no longer closes the root scene
		// activity.
		rootLaunch = false;
		super.onPause();
		AppContext.getInstance().onActivityStatus(this, 5);
		AnalyticsHelper.onPause(MRBaseActivity.this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().onActivityStatus(this, 4);
		AnalyticsHelper.onResume(MRBaseActivity.this);
		String className = this.getClass().getSimpleName();
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppContext.getInstance().onActivityStatus(this, 2);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppContext.getInstance().onActivityStatus(this, 6);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AppContext.getInstance().onActivityStatus(this, 3);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The flag is reset and reread from the new intent. setIntent makes finish read
		// "REQUESTID" from this intent instead of the old one.
		rootLaunch = false;
		if(intent != null && intent.getExtras() != null)
			rootLaunch = Utility.parseInt(intent.getExtras().get("isRoot")) == 1 ? true : false;
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public final void clearRootLaunch() {
		rootLaunch = false;
	}
	
	public final boolean isRootLaunch() {
		return rootLaunch;
	}
	
	public final boolean isActivityDestroyed() {
		return destroyed;
	}

	/**
	 * Non-null from showLoadingPopup until dismissLoadingPopup succeeds.
	 */
	PopupWindow loadingPopup;
	/**
	 * A single instance lets showLoading cancel a pending hide through removeCallbacks.
	 */
	private final Runnable dismissLoadingRunnable = new Runnable() {
		public void run() {
			dismissLoadingPopup();
		}
	};

	public final void showLoading() {
		// Nothing happens while finishing. A pending hide is cancelled, and a popup that is
		// already showing is kept.
		if (isFinishing())
			return;
		BaseHandler h = handler;
		if (h != null)
			h.removeCallbacks(dismissLoadingRunnable);
		if (isLoadingShowing())
			return;

		// Off the main thread, the popup is posted to the front of the handler queue; after
		// onDestroy the handler is null and nothing is shown.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			if (h != null) {
				h.postAtFrontOfQueue(new Runnable() {
					public void run() {
						showLoadingPopup();
					}
				});
			}
		} else
			showLoadingPopup();
	}
	
	private void showLoadingPopup() {
		View contentView = this.findViewById(android.R.id.content);
		View decorView = contentView.getRootView();
		
		if(decorView == null) return;

		// On API 14 and later, the decor view is switched to full-screen system UI before the
		// popup covers it.
		if(android.os.Build.VERSION.SDK_INT >= 14)
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupView = layoutInflater.inflate(R.layout.refresh_popup, null,
				false);
		
		loadingPopup = new PopupWindow(decorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		loadingPopup.setContentView(popupView);
		// Any exception from showing or animating is ignored, and loadingPopup stays assigned.
		try{
		loadingPopup.showAtLocation(decorView, Gravity.CENTER, 0, 0);
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.animator.popup_loading);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		popupView.findViewById(R.id.PopupLoading).startAnimation(rotate);
		} catch(Exception e){
			
		}
	}

	public final void hideLoading() {
		// The hide waits 100 ms so that a showLoading arriving in between keeps the same popup.
		// For example, hideLoading at t=0 and showLoading at t=50 remove the pending hide, and the
		// popup never disappears.
		if(isLoadingShowing()){
		long hideDelayTime = 100L;
		BaseHandler h = handler;
		if (hideDelayTime > 0L && h != null) {
			h.postDelayed(dismissLoadingRunnable, hideDelayTime);
		} else {
			dismissLoadingPopup();
		}
		}
	}

	/**
	 * Once loadingPopup is null, further calls do nothing. If dismiss throws, the exception is
	 * swallowed and the field keeps its value.
	 */
	public final void dismissLoadingPopup() {
		try {
			if (loadingPopup != null) {
				loadingPopup.dismiss();
				loadingPopup = null;
			}
		} catch (Exception localException) {
		}
	}

	public final boolean isLoadingShowing() {
		if (loadingPopup != null) {
			return loadingPopup.isShowing();
		}
		return false;
	}

	private final Runnable cancelToastRunnable = new Runnable() {
		public void run() {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		}
	};

	/**
	 * The toast shows 10 ms later and is cancelled and dropped 3750 ms after the last message.
	 * While a toast still exists, a new call shows it again with the new text.
	 */
	public final void showMessage(final String message) {
		// With a null handler the message is dropped. A call at t=0 shows the toast at 10 ms; a
		// second call at t=1000 resets the text at 1010 and moves the cancel to 4760.
		if (handler != null)
			handler.postDelayed(new Runnable() {
				public void run() {
					CharSequence cs = message.subSequence(0, message.length());
					if (toast == null) {
						toast = new Toast(MRBaseActivity.this);
						LayoutInflater inflate = (LayoutInflater) MRBaseActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v = inflate.inflate(R.layout.refresh_meg_popup,
								null);
						TextView tv = (TextView) v
								.findViewById(R.id.refresh_meg);
						tv.setText(cs);
						toast.setView(v);
						toast.setDuration(Toast.LENGTH_LONG);
					} else {
						((TextView) toast.getView().findViewById(R.id.refresh_meg)).setText(cs);
					}
					toast.show();
					if (handler != null) {
						handler.removeCallbacks(cancelToastRunnable);
						handler.postDelayed(cancelToastRunnable, 3750);
					}
				}
			}, 10);
	}
	
	public static void doNothing(){
	}
	
	public Bitmap getSnapshot(){
		return null;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View contentView = this.findViewById(android.R.id.content);
		if(contentView != null)
		Utility.isViewInTouchMode(contentView.isInTouchMode());
		// prepareApp runs off the main thread. onAppPrepared comes back through the handler and is
		// skipped if the activity was destroyed first.
		Utility.runInBackground(new Runnable() {

			@Override
			public void run() {
				AppContext.getInstance().prepareApp();
				BaseHandler h = handler;
				if(h != null)
					h.post(new Runnable() {
						public void run() {
							onAppPrepared();
						}
					});
			}
		});
	}

}
