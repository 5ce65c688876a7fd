package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One entry of NavigationView (root of navigation_item_layout). Its selected, enabled and pressed
 * states drive the look through the layout's selectors.
 */
public class NavItemView extends TextView {

	public NavItemView(Context context) {
		super(context);
	}

	public NavItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setTitle(String title) {
		setText(title);
	}
}
