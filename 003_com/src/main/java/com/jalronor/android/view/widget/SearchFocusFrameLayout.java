package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout copy of SearchFocusRelativeLayout: lets its owner take over focus search.
 */
public class SearchFocusFrameLayout extends FrameLayout {

	public SearchFocusFrameLayout(Context context) {
		super(context);
	}

	public SearchFocusFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchFocusFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		focusSearchInterceptor = null;
		super.onDetachedFromWindow();
	}

	private SearchFocusRelativeLayout.FocusSearchInterceptor focusSearchInterceptor;

	@Override
	public View focusSearch(View focused, int direction) {
		return focusSearchInterceptor == null ? super.focusSearch(focused, direction) :
			focusSearchInterceptor.search(focused, direction);
	}

	/**
	 * Lets an interceptor fall back to the default search without calling back into itself.
	 */
	public final View search(View focused, int direction) {
		return super.focusSearch(focused, direction);
	}

	public final void setFocusSearchInterceptor(SearchFocusRelativeLayout.FocusSearchInterceptor interceptor) {
		this.focusSearchInterceptor = interceptor;
	}
}
