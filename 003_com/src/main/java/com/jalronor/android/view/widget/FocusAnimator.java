package com.jalronor.android.view.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Moves a focus frame, and the shadow beside it, onto a rectangle given in the coordinates of the
 * container that holds them. Each view grows by its background's padding, so a 9-patch border
 * draws around the rectangle rather than over it.
 */
public final class FocusAnimator {
	private View frameView;
	private View shadowView;
	private int left, top, width, height, duration;

	public FocusAnimator(View frameView, View shadowView) {
		this.frameView = frameView;
		this.shadowView = shadowView;
	}

	/**
	 * Stops a running move, so the next start begins from where the frame stands.
	 */
	public final FocusAnimator reset() {
		if (frameView != null)
			ViewPropertyAnimator.animate(frameView).cancel();
		if (shadowView != null)
			ViewPropertyAnimator.animate(shadowView).cancel();
		return this;
	}

	public final FocusAnimator left(int left) {
		this.left = left;
		return this;
	}

	public final FocusAnimator top(int top) {
		this.top = top;
		return this;
	}

	public final FocusAnimator width(int width) {
		this.width = width;
		return this;
	}

	public final FocusAnimator height(int height) {
		this.height = height;
		return this;
	}

	public final FocusAnimator duration(int duration) {
		this.duration = duration;
		return this;
	}

	/**
	 * The size changes at once; the position slides over the duration (0 jumps).
	 */
	public final void start() {
		moveView(frameView);
		moveView(shadowView);
	}

	private void moveView(View view) {
		if (view == null)
			return;
		Rect padding = new Rect();
		Drawable background = view.getBackground();
		if (background != null)
			background.getPadding(padding);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = width + padding.left + padding.right;
			lp.height = height + padding.top + padding.bottom;
			view.setLayoutParams(lp);
		}
		ViewPropertyAnimator.animate(view).setDuration(duration)
				.x(left - padding.left).y(top - padding.top).start();
	}

	public final void setVisibility(int visibility) {
		if (frameView != null)
			frameView.setVisibility(visibility);
		if (shadowView != null)
			shadowView.setVisibility(visibility);
	}

	public final int getVisibility() {
		return frameView != null ? frameView.getVisibility() : View.GONE;
	}

	public final void show() {
		setVisibility(View.VISIBLE);
	}
}
