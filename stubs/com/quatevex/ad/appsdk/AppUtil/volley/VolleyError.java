package com.quatevex.ad.appsdk.AppUtil.volley;

/**
 * Stand-in for the ad SDK's repackaged Volley: the error of a failed request.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
