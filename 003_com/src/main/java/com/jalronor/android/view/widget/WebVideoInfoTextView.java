package com.jalronor.android.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The detail screen's intro text: cut with an ellipsis at the line count it is given.
 */
public class WebVideoInfoTextView extends TextView {

	public WebVideoInfoTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public WebVideoInfoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
