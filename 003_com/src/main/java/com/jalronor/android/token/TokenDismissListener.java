package com.jalronor.android.token;

import android.widget.PopupWindow;

/**
 * Ends the token window when its popup is dismissed, which hands the result to the listener.
 */
final class TokenDismissListener implements PopupWindow.OnDismissListener {
	private final TokenWindow window;

	TokenDismissListener(TokenWindow window) {
		this.window = window;
	}

	@Override
	public void onDismiss() {
		window.popup = null;
		window.finish();
	}
}
