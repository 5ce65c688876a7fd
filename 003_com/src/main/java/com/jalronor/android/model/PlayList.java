package com.jalronor.android.model;

import java.util.ArrayList;

/**
 * An ordered list of play items with the position being played. Inside a vod play list it is one
 * entry (id, title, tags) holding that entry's episodes.
 */
public class PlayList implements PlayListProvider {
	/**
	 * What the player does at the end of the list: stop (Sequence), start over (Circle) or replay
	 * the item (Repeat).
	 */
	public static enum PlayListStyle {
		Sequence, Circle, Repeat
	}

	int id;
	public String title;
	public ArrayList<String> tags = new ArrayList<String>();
	private final ArrayList<PlayItem> items = new ArrayList<PlayItem>();
	private int currentPos;

	public PlayList() {
	}

	public int getId() {
		return id;
	}

	public void add(PlayItem item) {
		items.add(item);
	}

	/**
	 * Inserting at or before the current position keeps the same item current.
	 */
	public void add(int index, PlayItem item) {
		items.add(index, item);
		if (index <= currentPos && items.size() > 1)
			currentPos++;
	}

	public PlayItem get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean contains(Object item) {
		return items.contains(item);
	}

	public int indexOf(Object item) {
		return items.indexOf(item);
	}

	@Override
	public int getPlayCount() {
		return items.size();
	}

	public int getCurrentPos() {
		return currentPos;
	}

	/**
	 * A position outside the list is ignored.
	 */
	@Override
	public void setCurrentPos(int pos) {
		if (pos >= 0 && pos < items.size())
			currentPos = pos;
	}

	/**
	 * The list starts playing at pos.
	 */
	public void setStartPos(int pos) {
		setCurrentPos(pos);
	}

	@Override
	public PlayItem getItem(int pos) {
		return pos >= 0 && pos < items.size() ? items.get(pos) : null;
	}

	@Override
	public PlayItem getCurrentItem() {
		return getItem(currentPos);
	}

	@Override
	public PlayItem getStartItem() {
		return getItem(currentPos);
	}

	/**
	 * Position of the catalogue episode with that id; -1 when the list has none.
	 */
	public int getPosByEid(int eid) {
		for (int i = 0; i < items.size(); i++) {
			PlayItem item = items.get(i);
			if (item instanceof WebVideoPlayItem && ((WebVideoPlayItem) item).getEpisodeId() == eid)
				return i;
		}
		return -1;
	}

	/**
	 * Network items come with no subtitle files.
	 */
	@Override
	public String[] getSubTitles(String path) {
		return null;
	}
}
