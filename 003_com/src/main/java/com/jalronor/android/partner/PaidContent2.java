package com.jalronor.android.partner;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A video sold as a package by the billing partner: it knows whether the user may watch it
 * (authorized), has paid for it, or watches a free episode of it.
 */
public final class PaidContent2 extends PaidContent implements PaidPackage {
	private final String packageId;
	private final String contentId;
	private final boolean trialAllowed;
	private final int freeEpisodeCount;
	private String productId;
	private boolean authorized;
	private boolean free;
	private boolean paid;

	/** Reads {packageId, contentId, trial (1 = allowed), free (free episodes)}; null for none. */
	public static PaidContent2 parseJson(JSONObject obj) {
		if (obj == null)
			return null;
		return new PaidContent2(JsonUtil.getJsonString(obj, "packageId"), JsonUtil.getJsonString(obj, "contentId"),
				JsonUtil.getJsonInt(obj, "trial", 0) == 1, JsonUtil.getJsonInt(obj, "free", 0));
	}

	public PaidContent2(String packageId, String contentId, boolean trialAllowed, int freeEpisodeCount) {
		this.packageId = packageId;
		this.contentId = contentId;
		this.trialAllowed = trialAllowed;
		this.freeEpisodeCount = freeEpisodeCount;
	}

	@Override
	public String getPackageId() {
		return packageId;
	}

	@Override
	public String getContentId() {
		return contentId;
	}

	@Override
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public int getFreeEpisodeCount() {
		return freeEpisodeCount;
	}

	/** May be watched: authorized by the partner, or found paid when the video was loaded. */
	public boolean isAuthorized() {
		return authorized || paid;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public boolean isTrialAllowed() {
		return trialAllowed;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	/** Bought: the user has paid for the package. */
	public boolean isPurchased() {
		return paid;
	}

	@Override
	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public boolean matches(PaidContent other) {
		return other instanceof PaidContent2 && packageId != null
				&& packageId.equals(((PaidContent2) other).packageId);
	}

	/** The values logged with a paid click. */
	public Map<String, String> getLogParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageId", packageId);
		params.put("contentId", contentId);
		params.put("paid", paid ? "1" : "0");
		return params;
	}

	@Override
	public String toString() {
		return packageId + "," + contentId;
	}
}
