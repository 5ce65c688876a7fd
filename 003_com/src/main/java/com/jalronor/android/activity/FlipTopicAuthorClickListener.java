/*
 * Handles a click on an author chip: pauses the shared player, opens the tag search panel and
 * resets paging. It then fills the navigation column with the clicked author first, the other
 * authors next and all tags after them, and marks the search as coming from authors.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.v2.R;
import com.jalronor.android.view.player.PlayerController2;

import java.util.ArrayList;

final class FlipTopicAuthorClickListener implements AdapterView.OnItemClickListener {
	final FlipTopicActivity activity;
	
	FlipTopicAuthorClickListener(FlipTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.authorList == null)
			return;
		String tag = activity.authorList.get(position);
		if (PlayerController2.getInstance() != null) {
			PlayerController2.getInstance().pause();
		}
		if(activity.tagSearchLayout != null && activity.tagSearchLayout.getVisibility() != View.VISIBLE)
			activity.tagSearchLayout.setVisibility(View.VISIBLE);
		activity.pageIndex = 1;
		activity.pageCount = 0;
		// For example, authors [A, B] and tags [T] with B clicked give [B, A, T].
		ArrayList<String> tagTempList = new ArrayList<String>(activity.authorList);
		if(tagTempList.contains(tag)){
			tagTempList.remove(tag);
			tagTempList.add(0, tag);
			if(activity.tagsList != null)
				tagTempList.addAll(activity.tagsList);
		}
		activity.tagNavigationView.setItems(tagTempList);
		activity.tagNavigationView.post(new Runnable() {
			
			@Override
			public void run() {
				activity.tagSearchLayout.findViewById(R.id.Bumper1).setVisibility(View.VISIBLE);
				activity.tagSearchLayout.findViewById(R.id.TagListLogLayout).setVisibility(View.VISIBLE);
				activity.tagSearchLayout.findViewById(R.id.TagDetailTitleLayout).setVisibility(View.VISIBLE);
			}
		});
		// Asks the navigation view to act on its selected item only when the list is not empty.
		if (activity.tagNavigationView != null && tagTempList.size() > 0)
			activity.tagNavigationView.clickSelectedItem();
		
		activity.currentTag = tag;
		activity.fromTags = false;
		activity.tagDetailTitle.setText(activity.currentTag);
	}

}
