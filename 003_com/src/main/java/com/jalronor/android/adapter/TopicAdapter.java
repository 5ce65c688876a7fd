/*
 * Feeds topic cards built from MListItemData to an MRHorizontalListView. The constructor resets
 * ImageLoader2, sets display list type 8, resumes it and refreshes it. getView inflates or reuses
 * a TopicItemView, sets its size and edge padding on non-TV devices, binds the data and starts the
 * thumbnail load through loadIcon.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.TopicItemView;
import com.jalronor.android.view.widget.MRHorizontalListView;

public final class TopicAdapter extends BaseListAdapter {
	public TopicAdapter() {
		final ImageLoader2 imageLoader = ImageLoader2.getInstance();
		if (imageLoader != null) {
			imageLoader.reset();
			imageLoader.setDisplayListType(8);
			imageLoader.resume();
			imageLoader.refresh();
		}
	}

	public static void preloadRange(int length) {
		// Marks positions 0 to length as visible so their images load before scrolling.
		ImageLoader2.getInstance().setVisibleRange(0, length);
	}
	
	@Override	
	public final View getView(int position, View convertView, final ViewGroup parent) {		
		Object object = this.getItem(position);
		if(object != null && object instanceof MListItemData)
		{
			final MListItemData data = (MListItemData)object;
			TopicItemView topicItemView = null;
			if(convertView == null) {
				topicItemView = (TopicItemView) LinearLayout.inflate(parent.getContext(), R.layout.topicitemview_layout, null);
				// Cards default to dp_214 wide. On non-TV devices the first and last cards widen
				// to dp_320.
				int width = parent.getResources().getDimensionPixelSize(R.dimen.dp_214);
				
				if(Utility.isTV()) {
						
				} else {
					if(position == 0 || position == this.items.size() - 1) {
						width = parent.getResources().getDimensionPixelSize(R.dimen.dp_320);
					}
				}	
			
				topicItemView.setLayoutParams(new MRHorizontalListView.LayoutParams(width, (int)parent.getResources().getDimension(R.dimen.dp_315)));
				convertView = topicItemView;
			} else {
				topicItemView = (TopicItemView)convertView;
				if(Utility.isTV()) {
						
				} else {
					// A reused view may have been an edge card before, so its width is recomputed
					// for the new position. On TV a reused view keeps its earlier params.
					int width = parent.getResources().getDimensionPixelSize(R.dimen.dp_214);
					if(position == 0 || position == this.items.size() - 1) {
						width = parent.getResources().getDimensionPixelSize(R.dimen.dp_320);
					}
					topicItemView.setLayoutParams(new MRHorizontalListView.LayoutParams(width, (int)parent.getResources().getDimension(R.dimen.dp_315)));
				}					
			}

			if(Utility.isTV()) {
				
			} else {
				int left = 0;
				int right = 0;

				// Only the first card gets left padding and only the last gets right padding. In a
				// one-item list, position 0 takes the first branch, so that card gets left padding
				// only.
				if(position == 0) {
					left = parent.getResources().getDimensionPixelSize(R.dimen.dp_107);
				} else if(position == this.items.size() - 1) {
					right = parent.getResources().getDimensionPixelSize(R.dimen.dp_107);
				}
				
				// Every card gets dp_22 of top padding and no bottom padding.
				topicItemView.setPadding(left, parent.getResources().getDimensionPixelSize(R.dimen.dp_22), right, 0);
			}

			topicItemView.bindData(data);
			final ImageView imageView = topicItemView.getThumbnail();
			if (data != null && imageView != null)
				loadIcon(parent, data.imgUrl, imageView, position, R.color.color_transparent);
		}
		// For a null item or one that is not MListItemData, convertView is returned unchanged,
		// possibly null.
		return convertView;
	}
}
