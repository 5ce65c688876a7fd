/*
 * Turns a grid edge event into episode paging: a positive first value asks for the previous
 * episode, else a positive second value asks for the next.
 */
package com.jalronor.android.activity;

import com.jalronor.android.view.widget.MoliGridView;

final class WebVideoActivity$16 implements MoliGridView.OnEdgeListener {
	final WebVideoActivity activity;

	WebVideoActivity$16(WebVideoActivity webvideoactivity) {
		activity = webvideoactivity;
	}

	@Override
    public final void onEdge(int i, int j) {
		if (i > 0)
			activity.requestPreviousEpisode();
		else if (j > 0)
			activity.requestNextEpisode();
	}
}
