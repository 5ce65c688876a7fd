package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position on every scroll change.
 */
public class MRScrollView extends ScrollView {

	public static interface OnScrollChangedListener {
		public void onScrollChanged(int scrollY);
	}

	/**
	 * Scroll position listener of the Moli scroll views (x when horizontal, y when vertical).
	 */
	public static interface ScrollListener {
		public void onScrolled(int position);
	}

	private OnScrollChangedListener onScrollChangedListener = null;

	public MRScrollView(Context context) {
		super(context);
	}

	public MRScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setOnScrollChangedListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null)
			onScrollChangedListener.onScrollChanged(t);
	}
}
