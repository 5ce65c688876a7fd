package com.quatevex.ad.appsdk.AppUtil.volley.toolbox;

import android.content.Context;

import com.quatevex.ad.appsdk.AppUtil.volley.RequestQueue;

/**
 * Stand-in for the ad SDK's repackaged Volley: makes the request queue.
 */
public class Volley {
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
