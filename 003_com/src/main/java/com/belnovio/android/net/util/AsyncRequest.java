package com.belnovio.android.net.util;

/**
 * Callback of an asynchronous request. The context is what the caller handed in with the request;
 * error code 2 means there was no network and nothing cached.
 */
public interface AsyncRequest {
    void RequestComplete(Object context, Object result);

    void RequestError(Object context, int code, String message);
}
