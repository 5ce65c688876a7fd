package com.jalronor.android.net;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An action the server sent for a screen to open, kept under its request id: the screen opened
 * for it carries the id (REQUESTID) and looks the response up again when it closes, to follow its
 * "redirect".
 */
public final class ServerResponse {
	private static final Map<Integer, ServerResponse> responses = new HashMap<Integer, ServerResponse>();
	private static int lastRequestId = 0;

	private final int requestId;
	private final JSONObject data;

	public ServerResponse(JSONObject data) {
		this.data = data == null ? new JSONObject() : data;
		synchronized (responses) {
			this.requestId = ++lastRequestId;
			responses.put(requestId, this);
		}
	}

	/** The response kept under the id, which is then forgotten; null when there is none. */
	public static ServerResponse take(int requestId) {
		synchronized (responses) {
			return responses.remove(requestId);
		}
	}

	public JSONObject getData() {
		return data;
	}

	public int getRequestId() {
		return requestId;
	}

	public Object getValue(String key) {
		return data.opt(key);
	}
}
