package com.quatevex.ad.appsdk.AppUtil.volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's repackaged Volley: a request with its method, URL, headers, body and
 * listeners; RequestQueue runs it.
 */
public abstract class Request<T> {
    /** The http methods. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;

    protected Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /** The body to send, or null for none. */
    protected byte[] getBody() {
        return null;
    }

    /** Turns the text of the answer into the result. */
    protected abstract T parseResponse(String text) throws Exception;

    int getMethod() {
        return method;
    }

    String getUrl() {
        return url;
    }

    void deliverResponse(T response) {
        listener.onResponse(response);
    }

    void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }
}
