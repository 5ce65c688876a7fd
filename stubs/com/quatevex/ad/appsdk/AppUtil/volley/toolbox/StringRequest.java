package com.quatevex.ad.appsdk.AppUtil.volley.toolbox;

import com.quatevex.ad.appsdk.AppUtil.volley.Request;
import com.quatevex.ad.appsdk.AppUtil.volley.Response;

/**
 * Stand-in for the ad SDK's repackaged Volley: a GET whose answer is handed over as text.
 */
public class StringRequest extends Request<String> {
    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected String parseResponse(String text) {
        return text;
    }
}
