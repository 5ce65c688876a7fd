/*
 * Focus-search hook for SearchActivity's result view. It sends a leftward move out of the results
 * to the input panel's chosen view and otherwise keeps the result view's own answer.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.view.widget.SearchFocusRelativeLayout;
import com.jalronor.android.DimenUtil;

final class SearchActivity$1 implements SearchFocusRelativeLayout.FocusSearchInterceptor
{
	public final View search(View focused, int direction) {
		View next;
		next = activity.resultView.superFocusSearch(focused, direction);
		// Direction 17 is View.FOCUS_LEFT. The panel is reopened because SearchActivity blocks its
		// descendants while the results hold focus.
		if((next == null || DimenUtil.isDescendantOf(activity.inputView, next))
		 && DimenUtil.isDescendantOf(activity.resultView, focused)
		 && direction == 17)
		{
			activity.inputView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			View target = activity.inputView.getFocusTarget();
			if(target != null)
				next = target;
		}
		return next;
	}

	final SearchActivity activity;

	SearchActivity$1(SearchActivity searchactivity) {
		activity = searchactivity;
	}
}
