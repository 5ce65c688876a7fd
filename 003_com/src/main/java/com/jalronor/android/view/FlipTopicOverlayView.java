package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalronor.android.v2.R;

/**
 * A focusable, clickable frame over the topic screen's inline player; it shows its shadow frame
 * while it has focus.
 */
public class FlipTopicOverlayView extends RelativeLayout {

	public FlipTopicOverlayView(Context context) {
		super(context);
	}

	public FlipTopicOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			setBackgroundResource(R.drawable.overlayview_shadow);
		} else {
			setBackgroundDrawable(null);
		}
	}
}
