package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the cells of a MoliGridView.
 */
public class MoliGridItemView extends RelativeLayout {

	public MoliGridItemView(Context context) {
		super(context);
	}

	public MoliGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoliGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
