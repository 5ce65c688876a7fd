package com.cibn.paidsdk.sdk.listener;

import org.json.JSONObject;

/**
 * Stand-in for the billing SDK's answer to a product list request.
 */
public interface CIBNPaidOnGetProductsListener {
    void onGetProducts(JSONObject result);
}
