package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the sign-in SDK (no registry serves it): the base of a request to the sign-in app.
 */
public abstract class BaseReq {
}
