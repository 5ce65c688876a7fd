/*
 * Handles a click on a tag chip: pauses the shared player, opens the tag search panel and resets
 * paging. It then fills the navigation column with the clicked tag first, the other tags next and
 * all authors after them, and marks the search as coming from tags.
 */
package com.jalronor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalronor.android.v2.R;
import com.jalronor.android.view.player.PlayerController2;

import java.util.ArrayList;

final class FlipTopicTagClickListener implements AdapterView.OnItemClickListener {
	final FlipTopicActivity activity;
	
	FlipTopicTagClickListener(FlipTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.tagsList == null)
			return;
		String tag = activity.tagsList.get(position);
		if (PlayerController2.getInstance() != null) {
			PlayerController2.getInstance().pause();
		}
		if(activity.tagSearchLayout != null && activity.tagSearchLayout.getVisibility() != View.VISIBLE)
			activity.tagSearchLayout.setVisibility(View.VISIBLE);
		activity.pageIndex = 1;
		activity.pageCount = 0;
		// For example, tags [X, Y] and authors [A] with Y clicked give [Y, X, A].
		ArrayList<String> tagTempList = new ArrayList<String>(activity.tagsList);
		if(tagTempList.contains(tag)){
			tagTempList.remove(tag);
			tagTempList.add(0, tag);
			if(activity.authorList != null)
				tagTempList.addAll(activity.authorList);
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
		if (activity.tagNavigationView != null && tagTempList.size() > 0)
			activity.tagNavigationView.clickSelectedItem();
		
		activity.currentTag = tag;
		// fromTags true makes load-more use the tag search URL and makes hideTagSearch return
		// focus to the tag chips.
		activity.fromTags = true;
		activity.tagDetailTitle.setText(activity.currentTag);
	}

}
