package com.jalronor.android.model;

import org.json.JSONObject;

/**
 * A live channel of the licensed partner "cibn"; the home page's small player does not play it
 * and takes the default channel instead.
 */
public class CIBNLiveChannel extends LiveChannel {
	public CIBNLiveChannel(JSONObject obj) {
		super(obj);
	}
}
