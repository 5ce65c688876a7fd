package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The controls of a player in a small window (home, play list pages): the same bar and keys as
 * the full-screen controls, sized to the window.
 */
public class OverlayPlayerController extends PlayerController {
	public OverlayPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The window is width × height pixels. */
	public void setSize(int width, int height) {
		if (getLayoutParams() != null) {
			getLayoutParams().width = width;
			getLayoutParams().height = height;
			requestLayout();
		}
	}
}
