package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A single-choice list that marks the chosen row and keeps it at a fixed offset from the top.
 */
public class BounceListView extends ListView {

	private int itemOffset = 0;

	public BounceListView(Context context) {
		super(context);
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void init() {
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

	public final void setItemOffset(int offset) {
		itemOffset = offset;
	}

	/**
	 * Marks the row as chosen and scrolls it to the item offset.
	 */
	public final void setCheckedPosition(int position) {
		setItemChecked(position, true);
		setSelectionFromTop(position, itemOffset);
	}
}
