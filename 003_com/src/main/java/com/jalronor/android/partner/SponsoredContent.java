package com.jalronor.android.partner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A video that a partner pays for; it plays directly once the partner has authorized it. The
 * partner's billing answers through CibnPaidAuth, so isPaid may block: callers ask it off the UI
 * thread.
 */
public final class SponsoredContent extends PaidContent implements PaidPackage {
	private final String mid;
	private final String sid;
	private final String fid;
	private String productId;

	public SponsoredContent(String mid, String sid, String fid) {
		this.mid = mid;
		this.sid = sid;
		this.fid = fid;
	}

	@Override
	public String getPackageId() {
		return sid;
	}

	@Override
	public String getContentId() {
		return fid;
	}

	@Override
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean isAuthorized() {
		return productId != null;
	}

	/** Asks the billing service and waits for its answer. */
	@Override
	public boolean isPaid() {
		final boolean[] result = new boolean[1];
		final CountDownLatch answered = new CountDownLatch(1);
		new CibnPaidAuth(this, new CibnPartner.AuthCallback() {
			@Override
			public void onAuthResult(PaidPackage paidPackage, boolean paid) {
				result[0] = paid;
				answered.countDown();
			}
		}).authorize();
		try {
			answered.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	@Override
	public boolean matches(PaidContent other) {
		return other instanceof SponsoredContent && sid != null
				&& sid.equals(((SponsoredContent) other).sid);
	}

	/** The values logged with a partner-paid click. */
	public Map<String, String> getLogParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("VooleMid", mid);
		params.put("VooleSid", sid);
		params.put("VooleFid", fid);
		params.put("paid", isAuthorized() ? "1" : "0");
		return params;
	}

	@Override
	public String toString() {
		return mid + "," + sid + "," + fid;
	}
}
