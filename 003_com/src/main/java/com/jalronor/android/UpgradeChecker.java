package com.jalronor.android;

/**
 * The answer of a background version check.
 */
public final class UpgradeChecker {
	private UpgradeChecker() {
	}

	/** Told whether a newer version was found. */
	public interface Callback {
		void onResult(boolean hasUpdate);
	}
}
