package com.jalronor.android.partner;

/**
 * The billing partner: its authorization (CibnPaidAuth) answers through AuthCallback.
 */
public final class CibnPartner {
	/** The answer of one authorization. */
	public interface AuthCallback {
		void onAuthResult(PaidPackage paidPackage, boolean paid);
	}

	private CibnPartner() {
	}
}
