/*
 * Builds the grid cells of related entries for a video info screen. Unlike the history-aware
 * adapters, it binds the data object as it is. An empty slot is hidden unless it is still loading.
 * An item's thumbnail URL is filled in from its id when needed. A special entry whose image URL is
 * the morevideo drawable id gets that drawable instead of a network image.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.WebVideoInfoRelatedItemView;

public final class WebVideoInfoRelatedAdapter extends GridLoadController {

	public WebVideoInfoRelatedAdapter(int viewId, int viewIdFocused, int itemCount)
	{
		super(viewId, viewIdFocused, itemCount);
	}
	public final View getView(int position, View view, ViewGroup parent)
	{
		Object obj = getItem(position);
		WebVideoInfoRelatedItemView itemView = null;
		if(view == null) {
			itemView = (WebVideoInfoRelatedItemView)LinearLayout.inflate(parent.getContext(), R.layout.webvideo_info_related_item, null );
			view = itemView;
		}else {
			itemView = (WebVideoInfoRelatedItemView)view;			
		}
		
		itemView.setVisibility(View.VISIBLE);
		
		// A null item at a position that is still loading stays visible as a placeholder.
		// Otherwise the cell is hidden, and it is made visible again when it is reused.
		if(null == obj)
		{
			if(false == isItemLoading(position))
			{
				itemView.setVisibility(View.INVISIBLE);
			}
		}else{		
			// Compares by reference, so an item that is already bound does not cause another image
			// load.
			if(obj != itemView.getData())
			{
				itemView.setData(obj);
				
				String imageurl = null;
				if(obj instanceof MListItemData)
				{
					MListItemData listItemData = (MListItemData)obj;
					// Only items with dataType 3 and a positive id get a URL made from the id. The
					// result is written back into the item, so later binds reuse it.
					if(Utility.stringIsEmpty(listItemData.imgUrl) && listItemData.dataType == 3 && listItemData.id > 0)
					{
						listItemData.imgUrl = AppConfig.getImageUrl(listItemData.id);				
					}
					imageurl = listItemData.imgUrl;					
				}
				ImageView imageView = itemView.getImageView();
				// a drawable id in place of an image url marks the "more videos" entry
				if(!Utility.stringIsEmpty(imageurl) && imageurl.equals(String.valueOf(R.drawable.videoinfo_morevideo))) {
					imageView.setImageResource(R.drawable.videoinfo_morevideo);
				} else {
					if(obj != null && imageView != null)
						loadImage(parent, imageurl, imageView, position, R.drawable.video_info_thumb_default);
					
				}
			}
		}
		
		// Reports every drawn position, including hidden and placeholder cells.
		onItemShown(position);
		return view;
	}
}
