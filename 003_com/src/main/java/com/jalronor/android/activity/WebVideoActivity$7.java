/*
 * Shows the related-album list in its grid and slides the grid up from below. Nothing happens when
 * the grid is missing or not visible, or when the activity is destroyed. An adapter is created the
 * first time and reused afterwards, and the grid receives a copy of the list, or null. With data,
 * the grid moves over 150 ms from getBottom() pixels below its final place up to it; with none on
 * a TV, focus goes to the left widget.
 */
package com.jalronor.android.activity;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.RelatedVideoAdapter;

import java.util.ArrayList;
import java.util.List;

final class WebVideoActivity$7 implements Runnable {
	final WebVideoActivity activity;
	final List list;

	WebVideoActivity$7(WebVideoActivity webvideoactivity, List list1) {
		activity = webvideoactivity;
		list = list1;
	}

	@Override
    public final void run() {
		if (activity.relatedAlbumGrid == null
				|| activity.relatedAlbumGrid.getVisibility() != 0
				|| activity.isDestroyed())
			return;
		activity.hideLoading();
		if (activity.relatedAlbumGrid.getGridAdapter() == null)
			activity.relatedAlbumGrid
					.setGridAdapter(new RelatedVideoAdapter(activity.relatedAlbumGrid
							.getGridContext(), activity.relatedAlbumGrid.getColumnCount(),
							activity.relatedAlbumGrid.getRowCount()));
		ArrayList list1 = null;
		// Copying keeps later changes to the caller's list out of the grid's data.
		if (list != null)
			list1 = new ArrayList(list);
		activity.relatedAlbumGrid.setDataList(list1);
		activity.relatedAlbumGrid.refresh(false);
		if (activity.relatedAlbumGrid.getDataCount() > 0) {
			TranslateAnimation translateanimation = new TranslateAnimation(
					0.0F, 0.0F, activity.relatedAlbumGrid.getBottom(),
					0.0F);
			translateanimation
					.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						@Override
                        public final void onAnimationEnd(Animation animation) {
							activity.relatedAlbumGrid.clearAnimation();
							// Once the slide ends, a TV whose focus is outside the left widget
							// lets that widget's children take focus again.
							if (!activity.leftWidget.hasFocus() && Utility.isTV()) {
								activity.leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
							}
						}

						@Override
                        public final void onAnimationRepeat(
								Animation animation) {
						}

						@Override
                        public final void onAnimationStart(Animation animation) {
						}
					});
			translateanimation.setDuration(150L);
			translateanimation.setFillAfter(true);
			activity.relatedAlbumGrid.startAnimation(translateanimation);
		} else if (!activity.leftWidget.hasFocus() && Utility.isTV()) {
			activity.leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			activity.leftWidget.requestFocus();
		}
    }
}
