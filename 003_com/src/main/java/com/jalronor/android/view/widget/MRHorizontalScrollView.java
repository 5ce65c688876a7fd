package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its horizontal scroll position on every scroll change.
 */
public class MRHorizontalScrollView extends HorizontalScrollView {

	public static interface ScrollListener {
		public void onScrolled(int scrollX);
	}

	private ScrollListener scrollListener = null;

	public MRHorizontalScrollView(Context context) {
		super(context);
	}

	public MRHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
			scrollListener.onScrolled(l);
	}
}
