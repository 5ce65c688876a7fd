package com.jalronor.android.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.Map;

/**
 * The tokens obtained, kept in the preferences "token_store" under their keys.
 */
final class TokenStore {
	private TokenStore() {
	}

	private static SharedPreferences prefs() {
		return Utility.getContext().getSharedPreferences("token_store", Context.MODE_PRIVATE);
	}

	static TokenInfo load(String key) {
		String json = prefs().getString(key, null);
		return json == null ? null : new TokenInfo(key, JsonUtil.getJsonObject(json));
	}

	static void save(TokenInfo token) {
		prefs().edit().putString(token.key, token.json.toString()).commit();
	}

	/** Forgets the tokens that are no longer valid. */
	static void removeExpired() {
		SharedPreferences.Editor editor = prefs().edit();
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			if (!new TokenInfo(entry.getKey(), JsonUtil.getJsonObject(String.valueOf(entry.getValue()))).isValid()) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}
}
