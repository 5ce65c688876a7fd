/*
 * Fills the episode grid with loaded items and play history, then slides it into place. Nothing
 * happens when the grid is missing, the activity is destroyed or the grid is not visible (0 is
 * View.VISIBLE). The adapter is created on first use from the grid's column and row counts and
 * reused afterwards. The slide direction follows selectedGridIndex: 0 rises from below, 1 drops
 * from above, and any other value shows no animation. When the grid ends up empty on a TV, focus
 * moves to the left widget.
 */
package com.jalronor.android.activity;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.EpisodeListAdapter;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;

import java.util.ArrayList;
import java.util.List;

final class WebVideoActivity$5 implements Runnable {
	final WebVideoActivity activity;
	final ArrayList list;
	final WebPlayHistory history;
	final WebVideoItem item;
	/**
	 * Separate list given to the grid itself as its data list, apart from the list the adapter
	 * receives.
	 */
	final List otherList;

	WebVideoActivity$5(WebVideoActivity webvideoactivity, ArrayList arraylist,
			WebPlayHistory webplayhistory, WebVideoItem webvideoitem,
			List list2) {
		activity = webvideoactivity;
		list = arraylist;
		history = webplayhistory;
		item = webvideoitem;
		otherList = list2;
	}

	@Override
    public final void run() {
		if (activity.episodeGrid == null
				|| activity.isDestroyed()
				|| activity.episodeGrid.getVisibility() != 0) {
			return;
		} else {
			activity.hideLoading();
			EpisodeListAdapter episodeListAdapter = (EpisodeListAdapter) activity.episodeGrid
					.getGridAdapter();
			if (episodeListAdapter == null) {
				episodeListAdapter = new EpisodeListAdapter(
						activity.episodeGrid.getGridContext(), activity.episodeGrid
								.getColumnCount(), activity.episodeGrid.getRowCount());
				activity.episodeGrid.setGridAdapter(episodeListAdapter);
			}
			episodeListAdapter.setData(list, history, item, false);
			ArrayList otherList = null;
			// The grid gets its own copy of otherList, so later changes to the caller's list do
			// not reach it; a null list stays null.
			if (this.otherList != null)
				otherList = new ArrayList(this.otherList);
			activity.episodeGrid.setDataList(otherList);
			activity.episodeGrid.refresh(false);
			// The data count is read after setDataList and refresh, so it reflects the list just
			// set.
			if (activity.episodeGrid.getDataCount() > 0) {
				if (activity.selectedGridIndex == 0) {
					// A start offset of getBottom() on Y begins the grid that many pixels lower;
					// e.g. a bottom of 600 starts it 600 px down and it rises to 0 over 150 ms.
					TranslateAnimation translateanimation = new TranslateAnimation(
							0.0F, 0.0F, activity.episodeGrid.getBottom(),
							0.0F);
					translateanimation
							.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
								@Override
                                public final void onAnimationEnd(
										Animation animation) {
									activity.episodeGrid.clearAnimation();
									// After the slide, on TV only and only when the left widget
									// lacks focus, its children may take focus again.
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
					// setFillAfter keeps the end position; onAnimationEnd then clears the
					// animation from the grid.
					translateanimation.setFillAfter(true);
					activity.episodeGrid.startAnimation(translateanimation);
				} else if (activity.selectedGridIndex == 1) {
					// A negative start offset begins the grid above its place, so it slides down.
					TranslateAnimation translateanimation1 = new TranslateAnimation(
							0.0F, 0.0F, -(activity.episodeGrid.getBottom()),
							0.0F);
					translateanimation1
							.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
								@Override
                                public final void onAnimationEnd(
										Animation animation) {
									activity.episodeGrid.clearAnimation();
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
					translateanimation1.setDuration(150L);
					translateanimation1.setFillAfter(true);
					activity.episodeGrid.startAnimation(translateanimation1);
				}
			} else if (!activity.leftWidget.hasFocus() && Utility.isTV()) {
				activity.leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				activity.leftWidget.requestFocus();
			}
			return;
		}
	}
}
