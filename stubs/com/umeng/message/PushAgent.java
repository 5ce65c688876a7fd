package com.umeng.message;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push SDK (no registry serves it; no push service is reached): registration
 * hands out a local device token, and an alias is accepted once a token exists.
 */
public class PushAgent {
    private static PushAgent instance;
    private String registrationId;
    private UmengMessageHandler messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(registrationId);
    }

    public void onAppStart() {
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean ok = registrationId != null && alias != null && alias.length() > 0;
        callback.onMessage(ok, ok ? alias : "no registration");
    }
}
