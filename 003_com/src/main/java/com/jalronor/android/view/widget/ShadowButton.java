package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A dialog button that moves the dialog's one shadow view under itself while it has the focus.
 */
public class ShadowButton extends Button {
	private View shadowView = null;

	public ShadowButton(Context context) {
		super(context);
	}

	public ShadowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShadowView(View view) {
		shadowView = view;
		if (isFocused()) moveShadow();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) moveShadow();
	}

	/** Places the shadow on this button's bounds, in the shadow's parent's coordinates. */
	private void moveShadow() {
		if (shadowView == null || !(shadowView.getParent() instanceof ViewGroup)) return;
		ViewGroup parent = (ViewGroup) shadowView.getParent();
		Rect bounds = new Rect();
		getDrawingRect(bounds);
		try {
			parent.offsetDescendantRectToMyCoords(this, bounds);
		} catch (IllegalArgumentException e) {
			return;
		}
		shadowView.setTranslationX(bounds.left - shadowView.getLeft() + (bounds.width() - shadowView.getWidth()) / 2f);
		shadowView.setTranslationY(bounds.top - shadowView.getTop() + (bounds.height() - shadowView.getHeight()) / 2f);
		shadowView.setVisibility(View.VISIBLE);
	}
}
