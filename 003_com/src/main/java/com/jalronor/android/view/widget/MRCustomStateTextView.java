package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with a checked state (the current tab), which its drawables and text colours can
 * show through state_checked.
 */
public class MRCustomStateTextView extends TextView {
	private static final int[] CHECKED = {android.R.attr.state_checked};
	private boolean checked = false;

	public MRCustomStateTextView(Context context) {
		super(context);
	}

	public MRCustomStateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRCustomStateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStateChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) mergeDrawableStates(state, CHECKED);
		return state;
	}
}
