/*
 * Handles a tap on the related-album grid, logging a play-list view with the item's id before
 * acting on it.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.DomainStats;
import com.jalronor.android.model.MListItemData;

final class WebVideoActivity$19 implements AdapterView.OnItemClickListener {
	final WebVideoActivity activity;

	WebVideoActivity$19(WebVideoActivity webvideoactivity) {
		activity = webvideoactivity;
	}

	@Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {
		MListItemData listItemData = (MListItemData) activity.relatedAlbumGrid
				.getItemAt(i);
		if (listItemData == null)
			return;
		// The tracking call runs for every non-null item, even when the id is zero or negative and
		// nothing is switched below.
		DomainStats.trackCounts("ViewVodPlayListFromVideoInfo", new String[]{"playListId"}, new String[]{String.valueOf(listItemData.id)});
		// Same dispatch as the related-video grid: data type 3 with a positive id switches the
		// video in place; anything else handles itself.
		if (listItemData.dataType == 3) {
			if (listItemData.id > 0)
				activity.switchVideo(listItemData.id, "videoinfo_related");
		} else
		    listItemData.handleData(activity, "videoinfo_related", activity.webVideoId);
	}
}
