package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * An invisible 1-pixel focusable view that holds the focus while the real views are rebuilt,
 * then hands it to its target (null: it just holds the focus) once the target can take it.
 */
public class TempFocusableView extends View {
	private View target = null;

	public TempFocusableView(Context context) {
		this(context, null);
	}

	public TempFocusableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TempFocusableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Sets the view the focus goes to next, without taking the focus now. */
	public void attach(View view) {
		target = view;
	}

	/** Takes the focus now and hands it to view once view can take it. */
	public void focusOn(View view) {
		target = view;
		setFocusable(true);
		requestFocus();
		handOver();
	}

	/** It holds the focus only until it hands it over: the D-pad never moves onto it. */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!gainFocus) setFocusable(false);
	}

	/** Takes the focus again for the stored target. */
	public void reset() {
		focusOn(target);
	}

	private void handOver() {
		post(new Runnable() {
			@Override
			public void run() {
				if (target == null || !hasFocus()) return;
				if (target.isShown() && target.requestFocus()) return;
				// Not ready yet (still being laid out): try again on the next frame.
				postDelayed(this, 50);
			}
		});
	}
}
