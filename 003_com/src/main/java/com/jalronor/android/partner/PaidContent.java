package com.jalronor.android.partner;

/**
 * Content that may have to be paid for (a paid package, a sponsored video, a paid episode).
 * Callers tell the kinds apart with instanceof; toString is the form kept in the play history.
 */
public abstract class PaidContent {
	public abstract boolean isPaid();

	/** True when other refers to the same paid package. */
	public abstract boolean matches(PaidContent other);
}
