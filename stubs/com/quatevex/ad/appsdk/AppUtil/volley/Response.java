package com.quatevex.ad.appsdk.AppUtil.volley;

/**
 * Stand-in for the ad SDK's repackaged Volley: the listeners that receive a request's result or error.
 */
public class Response {
    /** Receives the parsed result. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives the error. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
