package com.belnovio.android.net.remote;

import org.json.JSONObject;

/**
 * The payload of a remote message: a JSON object whose "type" names its RemoteContentType, e.g.
 * {"type":"KeyEvent","code":4,"action":1}.
 */
public class RemoteContent {
    public enum RemoteContentType {
        Hello, KeyEvent
    }

    private final JSONObject json;

    public RemoteContent(JSONObject json) {
        this.json = json;
    }

    /**
     * The content's type, or null for a type this server does not know.
     */
    public RemoteContentType getContentType() {
        try {
            return RemoteContentType.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Object get(String key) {
        return json.opt(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
