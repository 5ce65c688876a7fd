package com.jalronor.android.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

/**
 * Plays queued page requests one at a time in a single off-screen WebView, optionally runs a
 * script after each page, and releases the view after 60 s with nothing queued.
 */
public class WebViewService extends Service {
	private final String tag = "WebViewService";
	private WebView webView = null;
	private WebViewClient webViewClient = null;
	/**
	 * First in, first out: new requests go to the end and startNextRequest takes index 0.
	 */
	private ArrayList<WebRequest> pendingRequests = new ArrayList<WebRequest>();
	private WebRequest currentRequest = null;
	private Handler handler = null;
	/**
	 * True from loadUrl until the settle delay, the 30 s timeout or destroyWebView ends the
	 * request; while true, new requests only wait in the queue.
	 */
	private boolean loading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Utility.LogD(tag, "onCreate");
		handler = new Handler();
		webViewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Utility.LogD(tag, "onPageStarted url=" + url);
				
				if (handler != null) {
					// A new page (for example a redirect) restarts the settle wait, so it is
					// counted from the last page finished.
					handler.removeCallbacks(loadFinishedRunnable);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Utility.LogD(tag, "onPageFinished url=" + url);
				
				if (currentRequest != null && !Utility.stringIsEmpty(currentRequest.jsCode)) {
					// The request's js string is handed to loadUrl after every finished page,
					// including redirect targets.
					view.loadUrl(currentRequest.jsCode);
				}
				
				if (handler != null) {
					handler.removeCallbacks(loadFinishedRunnable);
					// Waits 10 s after the last finished page before ending the request. The 30 s
					// timeout keeps running, so a page finishing at 25 s is ended by the timeout
					// at 30 s, not at 35 s.
					handler.postDelayed(loadFinishedRunnable, 10*1000);
				}
				super.onPageFinished(view, url);
			}
		};
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("url");
		String userAgent = intent.getStringExtra("ua");
		String jsCode = intent.getStringExtra("js");
		
		Utility.LogD(tag, String.format("onStartCommand url=%s ua=%s",
				Utility.checkNullString(url),
				Utility.checkNullString(userAgent)));
		
		// Intents without a url are ignored but still keep the service sticky.
		if(!Utility.stringIsEmpty(url)) {
			pendingRequests.add(new WebRequest(url, userAgent, jsCode));
			
			if(!loading && handler != null) {
				// Posting defers the start to the handler's thread. Extra posts are harmless
				// because startNextRequest returns while loading.
				handler.post(new Runnable() {
					@Override
					public void run() {
						startNextRequest();
					}
				});
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Utility.LogD(tag, "onDestroy");
		// Clears every pending runnable; handler is then null, which makes any runnable that still
		// runs return early.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		destroyWebView();
		if (pendingRequests != null) 
			pendingRequests.clear();
		super.onDestroy();
	}
	
	private void startNextRequest() {
		// Also the guard that stops two requests from loading at once.
		if(handler == null || loading || pendingRequests.size() == 0) 
			return;
		currentRequest = pendingRequests.remove(0);
		if(currentRequest != null) {
			Utility.LogD(tag, String.format("startWebView url=%s ua=%s",
					Utility.checkNullString(currentRequest.url),
					Utility.checkNullString(currentRequest.userAgent)));
			
			loading = true;
			// A request arriving inside the 60 s idle window cancels the release and reuses the
			// existing view.
			handler.removeCallbacks(destroyRunnable);
			
			handler.removeCallbacks(loadFinishedRunnable);
			
			handler.removeCallbacks(loadTimeoutRunnable);
			
			// Settings, user agent included, are applied only when the view is created; later
			// requests reuse this view until it is destroyed.
			if (webView == null) {
				webView = new WebView(this);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(webViewClient);
				
				if(!Utility.stringIsEmpty(currentRequest.userAgent)) {
					webView.getSettings().setUserAgentString(currentRequest.userAgent);
				}
				
				webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
			}
			
			// Hard limit of 30 s from loadUrl, whatever the page callbacks do.
			handler.postDelayed(loadTimeoutRunnable, 30*1000);
			webView.loadUrl(currentRequest.url);
		}
	}
	
	private void destroyWebView() {
		Utility.LogD(tag, "destroyWebView");
		
		if (handler != null) {
			handler.removeCallbacks(destroyRunnable);
			
			handler.removeCallbacks(loadFinishedRunnable);
			
			handler.removeCallbacks(loadTimeoutRunnable);
		}
		
		currentRequest = null;
		loading = false;
		
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		
		webView = null;
	}
	
	final class WebRequest {
		public String url = null;
		public String userAgent = null;
		public String jsCode = null;
		
		public WebRequest(String url, String userAgent, String jsCode) {
			this.url = url;
			this.userAgent = userAgent;
			this.jsCode = jsCode;
		}
	}
	
	/**
	 * Ends the current request: cancels the other timers, starts the next queued request, or
	 * schedules the release after 60 s idle.
	 */
	private Runnable loadFinishedRunnable = new Runnable() {
		@Override
		public void run() {
			Utility.LogD(tag, "mLoadFinishedRunnable");
			if (handler == null)
				return;
			Utility.LogD(tag, "finishRequest");
			
			handler.removeCallbacks(destroyRunnable);
			
			handler.removeCallbacks(loadFinishedRunnable);
			
			handler.removeCallbacks(loadTimeoutRunnable);
			
			if (webView != null) {
				webView.stopLoading();
			}
			currentRequest = null;
			loading = false;
			
			if(pendingRequests.size() > 0) {
				startNextRequest();
				return;
			}
			
			handler.postDelayed(destroyRunnable, 60*1000);
		}
	};
	
	/**
	 * Same ending as loadFinishedRunnable; whichever fires first cancels the other.
	 */
	private Runnable loadTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Utility.LogD(tag, "mLoadTimeoutRunnable");
			if (handler == null)
				return;
			Utility.LogD(tag, "finishRequest");
			
			handler.removeCallbacks(destroyRunnable);
			
			handler.removeCallbacks(loadFinishedRunnable);
			
			handler.removeCallbacks(loadTimeoutRunnable);
			
			if (webView != null) {
				webView.stopLoading();
			}
			currentRequest = null;
			loading = false;
			
			if(pendingRequests.size() > 0) {
				startNextRequest();
				return;
			}
			
			handler.postDelayed(destroyRunnable, 60*1000);
		}
	};
	
	private Runnable destroyRunnable = new Runnable() {
		@Override
		public void run() {
			Utility.LogD(tag, "mDestroyRunnable");
			destroyWebView();
		}
	};
}
