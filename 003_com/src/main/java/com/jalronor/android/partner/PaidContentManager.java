package com.jalronor.android.partner;

import android.app.Activity;
import android.content.Intent;

import com.belnovio.android.util.ObserverManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks paid content with the billing partner (through CibnPaidAuth) and opens the payment flow,
 * the login page started "fromPay"; when that page closes, PartnerManager has the content that
 * waited for payment checked again.
 */
public final class PaidContentManager {
	/** The answer of a check; each caller takes the one it asked for. */
	public static abstract class PartnerStateListener {
		public void onAuthorizeResult(PaidContent2 content, boolean authorized) {
		}

		public void onPaidStateChecked(PaidContent2 content, boolean paid) {
		}
	}

	/** The paid state of a content was refreshed. */
	public interface PartnerRefreshListener {
		void onRefreshed();
	}

	/** The user's orders: "status" (0 = ok) and "data", a list of orders. */
	public interface OrderListCallback {
		void onOrderListLoaded(JSONObject orderData);
	}

	private static final PaidContentManager instance = new PaidContentManager();
	private PaidContent2 awaitingPayment;
	private int freeEpisodeCount;

	public static PaidContentManager getInstance() {
		return instance;
	}

	private void check(PaidContent2 content, CibnPartner.AuthCallback callback) {
		new CibnPaidAuth(content, callback).authorize();
	}

	public void checkAuthorization(final PaidContent2 content, final PartnerStateListener listener) {
		check(content, new CibnPartner.AuthCallback() {
			@Override
			public void onAuthResult(PaidPackage paidPackage, boolean paid) {
				listener.onAuthorizeResult(content, paid);
			}
		});
	}

	public void checkPaidState(final PaidContent2 content, final PartnerStateListener listener) {
		check(content, new CibnPartner.AuthCallback() {
			@Override
			public void onAuthResult(PaidPackage paidPackage, boolean paid) {
				listener.onPaidStateChecked(content, paid);
			}
		});
	}

	/** Sets the content's paid state and takes its count of free episodes. */
	public void refreshPaidContent(final PaidContent2 content, final PartnerRefreshListener listener) {
		freeEpisodeCount = content.getFreeEpisodeCount();
		check(content, new CibnPartner.AuthCallback() {
			@Override
			public void onAuthResult(PaidPackage paidPackage, boolean paid) {
				content.setPaid(paid);
				listener.onRefreshed();
			}
		});
	}

	/** The free episodes of the content refreshed last. */
	public int getFreeEpisodeCount() {
		return freeEpisodeCount;
	}

	/** Lets an authorized content play, and opens the payment flow for any other. */
	public void authorize(final Activity activity, final PaidContent2 content, final String packageId,
			final int videoId, final PartnerStateListener listener) {
		checkAuthorization(content, new PartnerStateListener() {
			@Override
			public void onAuthorizeResult(PaidContent2 paidContent, boolean authorized) {
				content.setAuthorized(authorized);
				if (authorized) {
					if (listener != null) {
						listener.onAuthorizeResult(content, true);
					}
				} else {
					showPayment(activity, content, packageId, videoId, listener);
				}
			}
		});
	}

	/** Opens the login page for payment; the content waits there for its payment. */
	public void showPayment(Activity activity, PaidContent2 content, String packageId, int videoId,
			PartnerStateListener listener) {
		awaitingPayment = content;
		activity.startActivity(new Intent().setClassName(activity, "com.jalronor.android.activity.UserActivity")
				.putExtra("fromPay", true));
	}

	/** Checks the content that waited for payment; once it is paid, tells the screens. */
	void checkAwaitingPayment() {
		final PaidContent2 content = awaitingPayment;
		awaitingPayment = null;
		if (content == null) {
			return;
		}
		checkAuthorization(content, new PartnerStateListener() {
			@Override
			public void onAuthorizeResult(PaidContent2 paidContent, boolean authorized) {
				content.setAuthorized(authorized);
				if (authorized) {
					content.setPaid(true);
					ObserverManager.getInstance().notify("notify_paidstate_changed", null, content.getProductId());
				}
			}
		});
	}

	/** No order is kept without a billing service: the list is empty. */
	public void requestOrderList(OrderListCallback callback) {
		JSONObject orders = new JSONObject();
		try {
			orders.put("status", 0);
			orders.put("data", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		callback.onOrderListLoaded(orders);
	}
}
