package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.LinearLayout;

/**
 * Hosts the video surface of the current player; a player's own view (an ad image, the SDK
 * player's screen) can be added beside it.
 */
public class PlayerView extends LinearLayout {
	private SurfaceView surfaceView;

	public PlayerView(Context context) {
		super(context);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows surfaceView in place of the one shown before. */
	public void addSurfaceView(SurfaceView surfaceView) {
		removeSurfaceView();
		this.surfaceView = surfaceView;
		addView(surfaceView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void removeSurfaceView() {
		if (surfaceView != null) {
			removeView(surfaceView);
			surfaceView = null;
		}
	}
}
