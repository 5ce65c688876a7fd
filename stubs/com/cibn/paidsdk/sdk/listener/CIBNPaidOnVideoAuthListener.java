package com.cibn.paidsdk.sdk.listener;

import org.json.JSONObject;

/**
 * Stand-in for the billing SDK's answer to a play authorization request.
 */
public interface CIBNPaidOnVideoAuthListener {
    void onVideoAuth(JSONObject result);
}
