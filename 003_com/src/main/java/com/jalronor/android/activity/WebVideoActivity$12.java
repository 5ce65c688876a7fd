/*
 * Handles a tap on an episode grid cell by playing that episode, unless the item carries a
 * PaidContent2 that is neither free nor purchased; then the payment screen is opened for that
 * content and video id, and playback does not start here.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.partner.PaidContent;
import com.jalronor.android.partner.PaidContent2;
import com.jalronor.android.partner.PaidContentManager;

final class WebVideoActivity$12 implements AdapterView.OnItemClickListener {
	final WebVideoActivity activity;

	WebVideoActivity$12(WebVideoActivity webvideoactivity) {
		activity = webvideoactivity;
	}

	@Override
    public final void onItemClick(AdapterView<?> adapterview, View view,
			int i, long l) {
		final WebVideoItem item = (WebVideoItem) activity.episodeGrid
				.getItemAt(i);
		// A position with no item ends the click with no action.
		if (item == null)
			return;
		PaidContent tmpPaid = item.paidContent;
		// No paid content, or paid content of any other type, plays at once; instanceof is also
		// false for null.
		if (tmpPaid == null || !(tmpPaid instanceof PaidContent2))
			activity.playEpisode(item.number);
		else {
			PaidContent2 paidContent2 = (PaidContent2)tmpPaid;
			if (paidContent2.isFree()) {
				activity.playEpisode(item.number);
			} else {
				if (paidContent2.isPurchased()) {
					activity.playEpisode(item.number);
				} else {
					PaidContentManager.getInstance().showPayment(activity, paidContent2, "0", item.videoId, null);
				}
			}
		}
	}
}
