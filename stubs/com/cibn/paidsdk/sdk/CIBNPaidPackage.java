package com.cibn.paidsdk.sdk;

import com.cibn.paidsdk.sdk.listener.CIBNPaidOnGetProductsListener;
import com.cibn.paidsdk.sdk.listener.CIBNPaidOnVideoAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing SDK (no billing service here): it always answers unpaid. A content has
 * no products to buy, and a play authorization answers resultCode 0 (3 would be paid).
 */
public class CIBNPaidPackage {
    static CIBNPaidPackage instance = new CIBNPaidPackage();

    public static CIBNPaidPackage getInstance() {
        return instance;
    }

    public void getProducts(String packageId, String contentId,
            CIBNPaidOnGetProductsListener listener) {
        listener.onGetProducts(parse("{\"status\":0,\"products\":[]}"));
    }

    public void VideoAuth(String productId, String contentId, CIBNPaidOnVideoAuthListener listener) {
        listener.onVideoAuth(parse("{\"data\":{\"resultCode\":0}}"));
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
