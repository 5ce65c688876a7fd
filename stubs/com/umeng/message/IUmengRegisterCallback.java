package com.umeng.message;

/**
 * Stand-in for the push SDK (no registry serves it): the registration callback.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
