package com.quatevex.ad.appsdk.AppUtil.volley.toolbox;

import com.quatevex.ad.appsdk.AppUtil.volley.Request;
import com.quatevex.ad.appsdk.AppUtil.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad SDK's repackaged Volley: a request whose body is JSON text.
 */
public abstract class JsonRequest<T> extends Request<T> {
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.requestBody = requestBody;
    }

    @Override
    protected byte[] getBody() {
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }
}
