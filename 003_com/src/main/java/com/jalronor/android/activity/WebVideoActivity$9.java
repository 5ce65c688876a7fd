/*
 * Shows related videos in their grid through a CollectionListAdapter, created on first use and
 * reused afterwards. The fill is skipped when the grid is missing, the activity is destroyed or
 * the grid is not visible. With data, the grid slides over 150 ms from an offset chosen by
 * pendingGridType; with none on a TV, focus moves to the left widget.
 */
package com.jalronor.android.activity;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.CollectionListAdapter;

import java.util.ArrayList;
import java.util.List;

final class WebVideoActivity$9 implements Runnable {
	final WebVideoActivity activity;
	final List list;

	WebVideoActivity$9(WebVideoActivity webvideoactivity, List list1) {
		activity = webvideoactivity;
		list = list1;
	}

	@Override
    public final void run() {
		if (activity.relatedVideoGrid == null
				|| activity.isDestroyed()
				|| activity.relatedVideoGrid.getVisibility() != 0) {
			return;
		} else {
			activity.hideLoading();
			if (activity.relatedVideoGrid.getGridAdapter() == null)
				activity.relatedVideoGrid
						.setGridAdapter(new CollectionListAdapter(activity.relatedVideoGrid
								.getGridContext(), activity.relatedVideoGrid.getColumnCount(),
								activity.relatedVideoGrid.getRowCount()));
			ArrayList list1 = null;
			if (list != null)
				list1 = new ArrayList(list);
			activity.relatedVideoGrid.setDataList(list1);
			activity.relatedVideoGrid.refresh(false);
			if (activity.relatedVideoGrid.getDataCount() > 0) {
				// The start offset follows pendingGridType: 0 starts getBottom() pixels below, 1
				// starts that far above, and any other value starts at 0, so the animation still
				// runs but the grid does not move.
				float f = 0.0F;
				if (activity.pendingGridType == 0)
					f = activity.relatedVideoGrid.getBottom();
				else if (activity.pendingGridType == 1)
					f = -(activity.relatedVideoGrid.getBottom());
				// The pending type is reset to -1 once used, so a later fill without a new request
				// starts at offset 0.
				activity.pendingGridType = -1;
				TranslateAnimation translateanimation = new TranslateAnimation(
						0.0F, 0.0F, f, 0.0F);
				translateanimation
						.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							@Override
                            public final void onAnimationEnd(
									Animation animation) {
								// The animation is cleared only after it ends, so the fill-after
								// end state holds until then.
								activity.relatedVideoGrid.clearAnimation();
								if (!activity.leftWidget.hasFocus() && Utility.isTV()) {
									activity.leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
								}
							}

							@Override
                            public final void onAnimationRepeat(
									Animation animation) {
							}

							@Override
                            public final void onAnimationStart(
									Animation animation) {
							}
						});
				translateanimation.setDuration(150L);
				translateanimation.setFillAfter(true);
				activity.relatedVideoGrid.startAnimation(translateanimation);
			} else if (!activity.leftWidget.hasFocus() && Utility.isTV()) {
				// With no items, on a TV the left widget's children become focusable and the
				// widget takes focus.
				activity.leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				activity.leftWidget.requestFocus();
			}
			return;
		}
	}
}
