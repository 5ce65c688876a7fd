package com.quatevex.ad.appsdk.network;

import com.quatevex.ad.appsdk.component.AppSDkModel;

/**
 * Stand-in for the ad SDK's request callbacks.
 */
public class RequestInterface {
    /** Told the answer of a request that succeeded. */
    public interface ISuccessRequest {
        void onSuccess(Object response);
    }

    /** Told the error of a request that failed. */
    public interface IFailureRequest {
        void onFailed(Object response);
    }

    /** Told the ad model, or null. */
    public interface IADmodel {
        void onAdModelBack(AppSDkModel model);
    }
}
