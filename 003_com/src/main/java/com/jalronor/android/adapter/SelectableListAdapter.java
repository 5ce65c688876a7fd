/*
 * Holds the edit-mode, check-all and selected-index state shared by list adapters whose items can
 * be selected. The two setters for edit mode and check-all redraw the list.
 */
package com.jalronor.android.adapter;

public abstract class SelectableListAdapter extends BaseListAdapter {
	protected boolean inEditMode;
	protected boolean allChecked;
	/**
	 * -1 until an index is set. setSelectedIndex does not redraw the list, so the change shows on
	 * the next refresh.
	 */
	protected int selectedIndex = -1;

	public final void setEditMode(boolean value)
	{
		inEditMode = value;
		notifyDataSetChanged();
	}

	public final void setAllChecked(boolean value)
	{
		allChecked = value;
		notifyDataSetChanged();
	}

	public abstract boolean isItemSelected(int position);

	public abstract Object getSelectedItem();

	public abstract void setSelectedItem(Object item);

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
	}
}
