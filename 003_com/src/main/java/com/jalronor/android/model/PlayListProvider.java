package com.jalronor.android.model;

/**
 * What the player walks through: a list of play items with a current position.
 */
public interface PlayListProvider {
	PlayItem getStartItem();

	PlayItem getCurrentItem();

	PlayItem getItem(int pos);

	int getPlayCount();

	void setCurrentPos(int pos);

	/**
	 * Subtitle files offered for the item at the given (decoded) path; null when there are none.
	 */
	String[] getSubTitles(String path);
}
