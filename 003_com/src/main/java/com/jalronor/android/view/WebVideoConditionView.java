package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalronor.android.model.WebVideoCondition;

/**
 * One filter value of a condition column (root of filterconditionitem_layout_filter). The
 * adapter shows the selected value disabled.
 */
public class WebVideoConditionView extends TextView {

	public WebVideoConditionView(Context context) {
		super(context);
	}

	public WebVideoConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoConditionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setData(WebVideoCondition condition) {
		setText(condition.name);
	}
}
