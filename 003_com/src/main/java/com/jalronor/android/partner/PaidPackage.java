package com.jalronor.android.partner;

/**
 * A package of content that the billing service sells; CibnPaidAuth checks whether it is paid and
 * sets the product that paid it.
 */
public interface PaidPackage {
	String getPackageId();

	String getContentId();

	void setProductId(String productId);
}
