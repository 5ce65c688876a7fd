package com.jalronor.android.partner;

/**
 * A partner's paid item in the older routing (the counterpart of PaidContent).
 */
public abstract class PartnerItemBase {
	public abstract String getExtraInfo();

	public abstract boolean isPaid();

	public abstract boolean isSameItem(PartnerItemBase other);
}
