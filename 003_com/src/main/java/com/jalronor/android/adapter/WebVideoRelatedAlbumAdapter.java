/*
 * Builds the grid cells of related albums. An empty slot is hidden unless it is still loading, and
 * an item is bound again only when the cell holds a different object. For data items with dataType
 * 3, a positive id and no image URL, a URL is made and stored back into the item. An image URL
 * equal to the morevideo drawable id shows that drawable directly. Any other URL goes through
 * loadImage with the default thumbnail.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.WebVideoRelatedAlbumItemView;

public final class WebVideoRelatedAlbumAdapter extends GridLoadController {

	public WebVideoRelatedAlbumAdapter(int viewId, int viewIdFocused,
			int itemCount) {
		super(viewId, viewIdFocused, itemCount);
	}

	public final View getView(int position, View view, ViewGroup parent) {

		Object obj = getItem(position);
		WebVideoRelatedAlbumItemView itemView = null;
		if (view == null) {
			itemView = (WebVideoRelatedAlbumItemView) LayoutInflater.from(
					parent.getContext()).inflate(
					R.layout.webvideo_relatedalbum_item, null);
			view = itemView;
		} else {
			itemView = (WebVideoRelatedAlbumItemView) view;
		}

		itemView.setVisibility(View.VISIBLE);

		// A cell reused from a hidden empty slot was made visible again above, so only slots that
		// are still empty and not loading stay hidden.
		if (null == obj) {
			if (false == isItemLoading(position)) {
				itemView.setVisibility(View.INVISIBLE);
			}
		} else {
			// Identity check: the same item object drawn again keeps its bound data and image with
			// no new load.
			if (obj != itemView.getData()) {
				itemView.setData(obj);

				String imageurl = null;
				// Objects that are not data items get a null URL and show the default thumbnail.
				if (obj instanceof MListItemData) {
					MListItemData listItemData = (MListItemData) obj;
					if (Utility.stringIsEmpty(listItemData.imgUrl)
							&& listItemData.dataType == 3
							&& listItemData.id > 0) {
						listItemData.imgUrl = AppConfig
								.getImageUrl(listItemData.id);
					}
					imageurl = listItemData.imgUrl;
				}

				ImageView imageView = itemView.getImageView();
				// a drawable id in place of an image url marks the "more videos" entry
				if (!Utility.stringIsEmpty(imageurl)
						&& imageurl.equals(String
								.valueOf(R.drawable.videoinfo_morevideo))) {
					imageView.setImageResource(R.drawable.videoinfo_morevideo);
				} else {
					if (obj != null && imageView != null)
						loadImage(parent, imageurl, imageView, position,
								R.drawable.video_info_thumb_default);
				}
			}
		}

		// Runs for every position, whether it was filled, hidden or still loading.
		onItemShown(position);
		return view;
	}
}
