/*
 * Opens the "url" extra in a WebView, or finishes at once when that extra is empty. Links followed
 * inside the page load in the same WebView.
 */
package com.jalronor.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

public class BrowserActivity extends MRBaseActivity {
	private WebView webView = null;
	WebViewClient webViewClient = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);
		webView = (WebView)findViewById(R.id.WebView);
		String url = getIntent().getStringExtra("url");
		if(Utility.stringIsEmpty(url)){
			finish();
		}else{
			webViewClient = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {

				 }
				 @Override
				 public void onPageFinished(WebView view, String url) {

				 }
			}; 
			// The first setting that throws skips the ones after it. The Throwable is dropped and
			// the page still loads. The plugin settings, gone on later platforms, throw alone.
			try{
				webView.getSettings().setJavaScriptEnabled(true);
				try{
					webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					webView.getSettings().setPluginsEnabled(true);
				}catch(Throwable th){
				}
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				// File access is off, while JavaScript, including automatic window opening, is on.
				webView.getSettings().setAllowFileAccess(false);
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
		    }catch(Throwable th){
		    	
		    }
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(new WebChromeClient());
			webView.getSettings().getUserAgentString();
			// These zoom settings sit outside the try, so a throw from any of them escapes
			// onCreate.
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
	        
	        webView.loadUrl(url);
		}
	}
	@Override
	protected void onDestroy() {
		// Loading is stopped and the view hidden before destroy; the field is then cleared so the
		// destroyed WebView is not touched again.
		if(webView != null){
			webView.stopLoading();
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
