package com.quatevex.ad.appsdk.AppUtil.volley.toolbox;

import com.quatevex.ad.appsdk.AppUtil.volley.Response;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's repackaged Volley: sends a JSON object and parses the answer as one.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {
    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected JSONObject parseResponse(String text) throws Exception {
        return new JSONObject(text);
    }
}
