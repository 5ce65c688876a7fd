/*
 * Shows or hides a WebVideoInfoButton's infoView. When showing, it sizes infoView to the button
 * plus infoView's padding and places it so its content area sits over the button. It reads the
 * button's laid-out size and position, so it only gives useful numbers after layout.
 */
package com.jalronor.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class WebVideoInfoButtonLayoutTask implements Runnable {

	WebVideoInfoButtonLayoutTask(WebVideoInfoButton button, boolean visible) {
		this.button = button;
		this.visible = visible;
	}

	final WebVideoInfoButton button;

	final boolean visible;

	@Override
	public void run() {
		if (visible) {
			int width = button.getWidth();
			int height = button.getHeight();
			// A 100x40 button with padding of 10 on every side gives a 120x60 info view.
			width += button.infoView.getPaddingLeft() + button.infoView.getPaddingRight();
			height += button.infoView.getPaddingTop() + button.infoView.getPaddingBottom();
			int leftMargin = 0;
			int topMargin = 0;
	
			if (button.getParent() instanceof LinearLayout) {
				LinearLayout parentView = (LinearLayout) button.getParent();
				// Button coordinates are relative to the LinearLayout, so the parent's offset is
				// added; other parent types leave both margins at 0.
				leftMargin = button.getLeft() + parentView.getLeft() - button.infoView.getPaddingLeft();
				topMargin = parentView.getTop() + button.getTop() - button.infoView.getPaddingTop();

			} else if (button.getParent() instanceof RelativeLayout) {
				leftMargin = button.getLeft() - button.infoView.getPaddingLeft();
				topMargin = button.getTop() - button.infoView.getPaddingTop();
			}

			// Replaces infoView's layout params outright with RelativeLayout params, discarding
			// any earlier ones.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			lp.setMargins(leftMargin, topMargin, 0, 0);
			button.infoView.setLayoutParams(lp);
			button.infoView.setVisibility(View.VISIBLE);
		} else {
			button.infoView.setVisibility(View.INVISIBLE);
		}
	}
}
