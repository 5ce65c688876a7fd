package com.jalronor.android.token;

import org.json.JSONObject;

/**
 * A token under its key, from the poll answer {"token": …, "expire": seconds since 1970, 0 for
 * none}; valid while it has a token and has not expired.
 */
public final class TokenInfo {
	final String key;
	final JSONObject json;

	public TokenInfo(String key, JSONObject json) {
		this.key = key;
		this.json = json;
	}

	public boolean isValid() {
		if (json == null || json.optString("token").length() == 0) return false;
		long expire = json.optLong("expire", 0);
		return expire == 0 || System.currentTimeMillis() < expire * 1000;
	}
}
