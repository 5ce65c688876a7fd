/*
 * Handles a tap on the related-video grid: an item of data type 3 switches this activity to that
 * item's video when its id is positive, and any other item handles itself with the
 * "videoinfo_related" source and the current video id.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.model.MListItemData;

final class WebVideoActivity$17 implements AdapterView.OnItemClickListener {
	final WebVideoActivity activity;

	WebVideoActivity$17(WebVideoActivity webvideoactivity) {
		activity = webvideoactivity;
	}

	@Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {
		MListItemData listItemData = (MListItemData) activity.relatedVideoGrid
				.getItemAt(i);
		if (listItemData == null)
			return;
		else if (listItemData.dataType == 3) {
			if (listItemData.id > 0)
				activity.switchVideo(listItemData.id, "videoinfo_related");
		} else
		    listItemData.handleData(activity, "videoinfo_related", activity.webVideoId);
	}
}
