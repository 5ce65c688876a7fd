/*
 * Builds the cells of a fixed-size grid of video items. A cell is hidden when its slot is empty
 * and not loading. Otherwise the item is bound and its thumbnail is loaded only when the cell now
 * holds a different object. Items with dataType 3 and no image URL get one made from their id,
 * which is stored back into the item before the load.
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
import com.jalronor.android.view.WebVideoItemView;

public final class WebVideoItemAdapter extends FixedSizeAdapter {

	public WebVideoItemAdapter(int viewId, int viewIdFocused, int itemCount)
	{
		super(viewId, viewIdFocused, itemCount);
	}
	
	public final View getView(int position, View view, ViewGroup parent)
	{
		Utility.LogD("Debug", "getView pos=" + position);
		Object obj  = getItem(position);
		WebVideoItemView itemView = null;
		if(view == null) {
			itemView = (WebVideoItemView)LinearLayout.inflate(parent.getContext(), R.layout.webvideo_item, null);
			view = itemView;
		}else {
			itemView = (WebVideoItemView)view;
		}
		
		itemView.setVisibility(View.VISIBLE);
		
		// While the slot is still loading the cell stays visible and empty. Once loading has
		// stopped it is hidden.
		if(null == obj)
		{
			if(false == isItemLoading(position))
			{
				itemView.setVisibility(View.INVISIBLE);
			}
		}else{
			// By reference: redrawing the same item skips both setData and the image request.
			if(obj != itemView.getData())
			{
				itemView.setData(obj);				
				String imageurl = null;				
				if(obj instanceof MListItemData)
				{
					MListItemData listItemData = (MListItemData)obj;
					// An empty URL with a dataType other than 3, or an id of 0 or less, is left
					// empty, and loadImage gets that URL with the default thumbnail drawable.
					if(Utility.stringIsEmpty(listItemData.imgUrl) && listItemData.dataType == 3 && listItemData.id > 0)
					{
						listItemData.imgUrl = AppConfig.getImageUrl(listItemData.id);
					}
					imageurl = listItemData.imgUrl;					
				}
				ImageView imageView = itemView.getImageView();
				if(obj != null && imageView != null)
					loadImage(parent, imageurl, imageView, position, R.drawable.video_info_thumb_default);

			}
		}
		
		onItemShown(position);
		return view;
	
	}
}
