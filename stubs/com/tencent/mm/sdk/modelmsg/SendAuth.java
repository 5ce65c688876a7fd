package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the sign-in SDK (no registry serves it): the authorization request.
 */
public final class SendAuth {
    private SendAuth() {
    }

    /** Asks the sign-in app for an authorization code. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
