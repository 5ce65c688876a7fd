package com.belnovio.android.player;

import java.util.Map;

/**
 * One playable source: its url and definition, the player type that should play it, the partner
 * ids (pid, vid) in its extra info and the ids it is played under (vid, cid, eid, mid).
 */
public class BasePlaySource {
	public String url;
	public int vd;
	protected int playerType;
	protected Map<String, String> exInfo;
	protected Map<String, Object> contextInfo;

	public int getPlayerType() {
		return playerType;
	}

	public Map<String, String> getExInfo() {
		return exInfo;
	}

	public String getExtraValue(String key) {
		return exInfo == null ? null : exInfo.get(key);
	}

	public Object getContextValue(String key) {
		return contextInfo == null ? null : contextInfo.get(key);
	}
}
