package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK (no registry serves it): one pushed message, its raw JSON.
 */
public class UMessage {
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }
}
