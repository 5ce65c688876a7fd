/*
 * Obtains a token for a request, first from local storage and otherwise by showing a full-screen
 * QR popup while polling the query URL every five seconds. show either finishes at once, when the
 * request is unusable or a stored token is still valid, or opens the popup, starts QR rendering in
 * the background and schedules the first poll. Each poll's HTTP request runs off the UI thread; a
 * valid reply is saved and ends the flow, otherwise the poll is rescheduled. Because finish clears
 * the callback, the listener gets the token, or null, at most once.
 */
package com.jalronor.android.token;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

public final class TokenWindow {
	/**
	 * Set to null on dismiss; the QR tasks check it to tell whether the window is still open.
	 */
	PopupWindow popup;
	public interface TokenListener {
		void onResult(TokenInfo token);
	}
	TokenRequest tokenRequest;
	private TokenListener callback;
	public TokenWindow(TokenRequest request, TokenListener listener) {
		tokenRequest = request;
		callback = listener;
	}

	public void show(Activity parent) {
		// Cases that skip the popup still go through dismiss so the listener is called.
		if(tokenRequest == null || Utility.stringIsEmpty(tokenRequest.getKey()) || tokenRequest.isEnabled() == false) {
			dismiss();
			return;
		}
		//检查本地保存的token
		TokenInfo token = TokenStore.load(tokenRequest.getKey());
		if(token != null && token.isValid()) {
			this.token = token;
			dismiss();
			return;
		}

		View popupView = LayoutInflater.from(parent).inflate(R.layout.token_window_layout, null);
		popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOnDismissListener(new TokenDismissListener(this));
		View pView = parent.findViewById(android.R.id.content).getRootView();
		popup.showAtLocation(pView, Gravity.CENTER, 0, 0);
		Utility.runInBackground(new QrLoadTask(this));
		//开始请求token
		Utility.getMainHandler().postDelayed(pollTask, 5000);
	}
	public void dismiss() {
		if(popup != null && popup.isShowing()) popup.dismiss();
		popup = null;
		finish();
	}
	void finish() {
		Utility.getMainHandler().removeCallbacks(pollTask);
		// done also stops a poll that is already queued or running, which removeCallbacks cannot
		// cancel.
		done = true;
		if(callback != null) callback.onResult(token);
		callback = null;
	}

	private boolean done = false;
	private int retryCount = 0;
	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if(done) return;
			Utility.runInBackground(new Runnable() {
				@Override
				public void run() {
					if(done) return;
					// retryCount starts at 0, so 31 requests are made; the next poll sees 31 and
					// dismisses with the token still null.
					if(retryCount > 30) {
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								dismiss();
							}
						});
						return;
					}
					retryCount++;
					String jsonStr = HttpRequest.httpRequestString(tokenRequest.getQueryUrl());
					// Any reply that does not form a valid TokenInfo schedules the next poll five
					// seconds later.
					TokenInfo tkInfo = new TokenInfo(tokenRequest.getKey(), JsonUtil.getJsonObject(jsonStr));
					if(tkInfo.isValid()) { //请求成功
						token = tkInfo;
						// Saved before dismiss so a later show finds it through TokenStore.load.
						TokenStore.save(token);
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								dismiss();
							}
						});
					} else {
						Utility.getMainHandler().postDelayed(pollTask, 5000);
					}
				}
			});
		}
	};
	private TokenInfo token;
}
