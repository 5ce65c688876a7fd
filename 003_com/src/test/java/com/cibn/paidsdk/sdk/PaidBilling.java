package com.cibn.paidsdk.sdk;

import com.cibn.paidsdk.sdk.listener.CIBNPaidOnGetProductsListener;
import com.cibn.paidsdk.sdk.listener.CIBNPaidOnVideoAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Tests only: a billing service where the user has bought product "p1". */
public final class PaidBilling extends CIBNPaidPackage {
	public static void install(boolean paid) {
		instance = paid ? new PaidBilling() : new CIBNPaidPackage();
	}

	@Override
	public void getProducts(String packageId, String contentId, CIBNPaidOnGetProductsListener listener) {
		listener.onGetProducts(json("{\"status\":0,\"products\":[{\"productId\":\"p0\"},{\"productId\":\"p1\"}]}"));
	}

	@Override
	public void VideoAuth(String productId, String contentId, CIBNPaidOnVideoAuthListener listener) {
		listener.onVideoAuth(json("{\"data\":{\"resultCode\":" + ("p1".equals(productId) ? 3 : 0) + "}}"));
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
