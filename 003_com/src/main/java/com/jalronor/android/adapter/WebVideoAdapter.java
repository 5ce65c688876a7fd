/*
 * Supplies WebVideo grid cells and passes display list type 9 to GridScrollAdapter. getView picks
 * the item layout by the type of the hosting Activity and applies a fixed cell size when both
 * dimensions are positive. It then binds the video and loads its icon, filling a missing icon URL
 * from AppConfig.
 */
package com.jalronor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.ProgramListActivity;
import com.jalronor.android.activity.StarInfoActivity;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.WebVideoView;

public final class WebVideoAdapter extends GridScrollAdapter {
	private int width;
	private int height;
	public WebVideoAdapter(int width, int height) {
		super(9);
		this.width = width;
		this.height = height;
	}

	@Override	
	public final View getView(int position, View convertView, final ViewGroup parent) {		
		Object object = this.getItem(position);
		if(object != null && object instanceof WebVideo)
		{
			final WebVideo webVideo = (WebVideo)object;
			WebVideoView webVideoView = null;
			if(convertView == null) {
				final Context context = parent.getContext();
				// The layout depends on the host: WebVideoActivity gets the related-item layout,
				// ProgramListActivity and StarInfoActivity get the standard layout, and any other
				// context gets the local-record layout.
				if(context != null && context instanceof WebVideoActivity) {
					webVideoView = (WebVideoView) LinearLayout.inflate(context, R.layout.relateditemview_layout, null);
				} else if ((context != null && context instanceof ProgramListActivity) || (context != null && context instanceof StarInfoActivity)){
					webVideoView = (WebVideoView) LinearLayout.inflate(context, R.layout.webvideoview_layout, null);
				} else {
					webVideoView = (WebVideoView) LinearLayout.inflate(context, R.layout.webvideoview_localrecord_layout, null);
				}
				
				// If either dimension is zero or negative, the inflated view keeps its own layout
				// params.
				if(width > 0 && height > 0) {
					webVideoView.setLayoutParams(new AbsListView.LayoutParams(width, height));
				}
				convertView = webVideoView;
			} else {
				webVideoView = (WebVideoView)convertView;
			}

			webVideoView.setData(webVideo);
			
			// The derived URL is written back into the item, so later binds of the same video
			// reuse it.
			if(Utility.stringIsEmpty(webVideo.icon))
				webVideo.icon = AppConfig.getIconUrl(webVideo.id);			
			final ImageView ImageView = webVideoView.getIconView();
			if (webVideo != null && ImageView != null)
				loadIcon(parent, webVideo.icon, ImageView, position, R.color.color_transparent);
		}
		// For a null item or one that is not a WebVideo, convertView is returned as given.
		return convertView;
	}

	
}
