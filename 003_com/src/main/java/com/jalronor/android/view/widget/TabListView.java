/*
 * Wraps the click and selection listeners of an MRListView. A click records its position and calls
 * notifyDataSetChanged on the inherited listAdapter so rows are rebound; a selection moves a
 * checked state from the previously marked row to the new one while the inherited listView has
 * focus. Both wrappers are installed even when the given listener is null.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.v2.R;

public class TabListView extends MRListView {

	private View pendingView = null;
	private View focusedView = null;
	/**
	 * Last clicked position, written by the click wrapper.
	 */
	private int selectedPosition = 0;
	/**
	 * Row view that currently carries the checked state, or null.
	 */
	private View selectedItemView = null;

	// marks the item itself, or its NameTextView child, as checked or not
	private static void setStateViewChecked(View view, boolean checked) {
		MRCustomStateTextView stateView = null;
		if (view != null) {
			if (view instanceof MRCustomStateTextView) {
				stateView = (MRCustomStateTextView) view;
			} else if (view.findViewById(R.id.NameTextView) != null
					&& view.findViewById(R.id.NameTextView) instanceof MRCustomStateTextView) {
				stateView = (MRCustomStateTextView) view.findViewById(R.id.NameTextView);
			} else {
				stateView = null;
			}
		}
		if (stateView != null) {
			stateView.setStateChecked(checked);
		}
	}

	public TabListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}

		});
	}

	@Override
	public final void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The old row is unchecked on every selection, but the new one is checked only
				// while listView is focused, so a selection change without focus leaves no row
				// checked.
				if (selectedItemView != null) {
					setStateViewChecked(selectedItemView, false);
				}
				if (listView.isFocused()) {
					selectedItemView = view;
					setStateViewChecked(selectedItemView, true);
				}	
				if (listener != null) {
					listener.onItemSelected(parent, view, position, id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (listener != null) {
					listener.onNothingSelected(parent);
				}
			}

		});
	}
}
