package com.jalronor.android.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose ellipsizing mode is switched by its owner, e.g. back to END when a tab loses
 * focus.
 */
public class MRTextView extends TextView {

	public MRTextView(Context context) {
		super(context);
	}

	public MRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void applyEllipsize(TextUtils.TruncateAt where) {
		setEllipsize(where);
	}
}
