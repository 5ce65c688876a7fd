package com.jalronor.android.partner;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the partner splash-ad SDK's wrapper (no partner ad service here): it shows no ad
 * and reports the ad closed at once, so the splash falls back to its own ad.
 */
public final class PartnerAd {
	/** What the partner SDK reports about its ad. */
	public interface Listener {
		void onAdShown();

		void onAdFinished();

		void onAdClosed();
	}

	public void show(Activity activity, View container, Listener listener) {
		listener.onAdClosed();
	}

	public void release() {
	}
}
