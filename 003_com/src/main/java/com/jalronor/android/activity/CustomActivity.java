/*
 * Shows a server-described page built from either an inline body or JSON fetched through the
 * string cache. Loading starts in onAppPrepared rather than onCreate. showPage builds the
 * LayoutLoader on the UI thread, installs its root view, moves focus, and may cache the JSON. The
 * page then gets lifecycle calls and first refusal of key events.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.layout.LayoutLoader;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.DimenUtil;

/**
 * Builds a LayoutLoader page from the inline "body" extra or from JSON fetched at "url". When both are
 * present, "body" wins.
 */
public class CustomActivity extends MRBaseActivity {
	private LayoutLoader page = null;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

    @Override
    protected final void onAppPrepared(){
        showLoading();
        url = getIntent().getStringExtra("url");
        
        // The extra gets the app arguments appended as query parameters and then passes through
        // the data plugin. The result is both the request URL and, in showPage, the cache key.
        url = DataPluginHelper.handleStringData(10000, Utility.appendUrlQuery(url, AppConfig.getArguments()));
        final String body = getIntent().getStringExtra("body");
        if(!Utility.stringIsEmpty(body)){
            showPage(DataPluginHelper.handleStringData(10014, body, null));
        }else if(!Utility.stringIsEmpty(url)){
			// Each callback checks isActivityDestroyed first, so a reply that arrives after the
			// activity closed does nothing.
			ApiClient.requestStringCache(url, new AsyncRequest(){
				@Override
				public void RequestError(Object sender, int code, String msg) {
					if(isActivityDestroyed()){
						return;
					}
					DimenUtil.showRequestError(code);
					// Even on error showPage is called with null, which hides the loading
					// indicator; whether a page is built from null is up to LayoutLoader.
					showPage(null);
				}

				@Override
				public void RequestComplete(Object sender, Object result) {
					if(isActivityDestroyed()){
						return;
					}
					String json = (String)result;
					json = DataPluginHelper.handleStringData(10014, json, url);
					showPage(json);
				}
        	}, 0, true);
        }
        // The base hook runs once the request has been started, not once it completes.
        super.onAppPrepared();
    }

	@Override
	protected void onDestroy() {
		if(page != null){
			page.release();
			page = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(page != null){
			page.onPause(this);
		}
	}

	/**
	 * page.onStart is called here as well as in onStart, so a page coming back from onPause gets
	 * onStart again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(page != null){
			page.onStart(this);
		}
	}

    @Override
	protected void onStart() {
	    super.onStart();
        if(page != null){
			page.onStart(this);
		}
	}

    @Override
	protected void onStop() {
	    super.onStop();
	}

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	}

	/**
	 * hideLoading runs on the calling thread before the page is built; the rest is moved to the UI
	 * thread.
	 */
	private void showPage(final String json) {
		hideLoading();
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if(isActivityDestroyed()){
					return;
				}
				try {
					page = new LayoutLoader(CustomActivity.this, json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (page != null) {
					if(page.getRootView() != null){
						if (page.isKeepScreenOn()) {
						    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						setContentView(page.getRootView());
						if (page.getFirstFocusView() != null)
							page.getRootView().postDelayed(new Runnable() {
								// Focus is requested 50 ms after setContentView. The page is
								// checked again because it may have been released in between, and
								// a MoliRecyclerView is not given focus here.
								@Override
								public void run() {
									if (page != null && page.getFirstFocusView() != null && !(page.getFirstFocusView() instanceof MoliRecyclerView)) {
										page.getFirstFocusView().requestFocus();
									}
								}
							}, 50);
					}
					// In the body path this stores the inline JSON under the processed url
					// whenever that url is non-empty.
					if (page != null && page.isCacheEnabled() && !Utility.stringIsEmpty(url)) {
						CacheManager.saveCache(url, json, CacheManager.CacheType.WebVideoData);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Once the page root has loaded, back no longer closes the activity.
		if (page == null || !page.isRootLoaded())
			super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The page sees every key first; only keys it does not consume reach the activity and,
		// through it, onBackPressed.
		if (page != null && page.dispatchKeyEvent(event))
			return true;
		return super.dispatchKeyEvent(event);
	}

}
