package com.jalronor.android.model;

/**
 * One label and value row of the settings "about" list.
 */
public class SettingAboutItem {
	private String _stringLeft;
	private String _stringRight;

	public SettingAboutItem(String left, String right) {
		this._stringLeft = left;
		this._stringRight = right;
	}

	public String get_stringLeft() {
		return _stringLeft;
	}

	public String get_stringRight() {
		return _stringRight;
	}
}
