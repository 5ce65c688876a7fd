package com.jalronor.android.partner;

/**
 * Tells the paid partners about the user's login page and logout.
 */
public final class PartnerManager {
	private static final PartnerManager instance = new PartnerManager();

	public static PartnerManager getInstance() {
		return instance;
	}

	/** fromPay: the page was opened for a payment, whose content is checked again now. */
	public void onLoginPageClosed(boolean fromPay) {
		if (fromPay) {
			PaidContentManager.getInstance().checkAwaitingPayment();
		}
	}

	/** The paid state belonged to the user who left: it is asked for again next time. */
	public void onLogout() {
		CibnPaidAuth.clearCache();
	}
}
