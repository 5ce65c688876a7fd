package com.jalronor.android.model;

import android.util.Pair;

import java.util.ArrayList;

/**
 * One row of a settings list. tag names the action that SettingsActions runs; the row either shows
 * desc or cycles through a list of (name, value) options with left and right, index being the
 * option shown.
 */
public class FunctionItemData {
	public String title;
	public String desc;
	public int descColor;
	public int tag;
	public int index;
	public boolean enabled = true;
	private ArrayList<Pair<String, Object>> items;

	public FunctionItemData() {
	}

	public ArrayList<Pair<String, Object>> getItems() {
		return items;
	}

	public void setItems(ArrayList<Pair<String, Object>> items) {
		this.items = items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public String getCurrentName() {
		return index >= 0 && index < getCount() ? items.get(index).first : null;
	}

	public Object getCurrentValue() {
		return index >= 0 && index < getCount() ? items.get(index).second : null;
	}

	/**
	 * Moves to the next option, from the last one back to the first.
	 */
	public void toNext() {
		if (getCount() > 0)
			index = (index + 1) % getCount();
	}

	public void toPrev() {
		if (getCount() > 0)
			index = (index - 1 + getCount()) % getCount();
	}
}
