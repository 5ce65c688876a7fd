/*
 * Builds video tiles, with the tile layout chosen by the type of the activity that hosts the list.
 * One layout is for the video screen, one is shared by the program list and star info screens, and
 * one is used everywhere else. Tiles get a fixed size only when both the width and height given to
 * the constructor are positive. Each call binds the video, fills in a missing icon URL from the id
 * and starts an image load with a transparent placeholder.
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

public final class WebVideoListAdapter extends TypedAdapter {

	private int width;
	private int height;

	public WebVideoListAdapter(int width, int height) {
		super(9);
		this.width = width;
		this.height = height;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		// Positions without a WebVideo return the recycled view unchanged, or null when no view
		// was passed.
		if (obj == null || !(obj instanceof WebVideo))
			return convertView;
		WebVideo webVideo = (WebVideo) obj;
		WebVideoView itemView = null;
		if (convertView == null) {
			Context context = parent.getContext();
			// The layout is picked only when a view is first inflated. Recycled views keep the
			// layout they were built with.
			if (context instanceof WebVideoActivity)
				itemView = (WebVideoView) LinearLayout.inflate(context,
						R.layout.relateditemview_layout, null);
			else if (context instanceof ProgramListActivity || context instanceof StarInfoActivity)
				itemView = (WebVideoView) LinearLayout.inflate(context,
						R.layout.webvideoview_layout, null);
			else
				itemView = (WebVideoView) LinearLayout.inflate(context,
						R.layout.webvideoview_localrecord_layout, null);
			// A width or height of 0 or less keeps the layout's own size.
			if (width > 0 && height > 0)
				itemView.setLayoutParams(new AbsListView.LayoutParams(width,
						height));
			convertView = itemView;
		} else {
			itemView = (WebVideoView) convertView;
		}
		// Unlike the grid adapters, there is no same-item check. Every call binds again and
		// requests the image again.
		itemView.setData(webVideo);
		// The icon URL is made from the id and stored on the video, so later calls find it already
		// set.
		if (Utility.stringIsEmpty(webVideo.icon))
			webVideo.icon = AppConfig.getImageUrl(webVideo.id);

		ImageView imageView = itemView.getImageView();
		if (webVideo != null && imageView != null)
			loadImage(parent, webVideo.icon, imageView, position, com.youku.player.R.color.color_transparent);

		return convertView;
	}
}
