package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronor.android.model.WebVideo;

/**
 * A poster tile of a web video: its picture with its name below.
 */
public class WebVideoView extends LinearLayout {
	private final ImageView iconView;
	private final TextView titleView;

	public WebVideoView(Context context) {
		this(context, null);
	}

	public WebVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		titleView = new TextView(context);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(18);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setData(WebVideo webVideo) {
		titleView.setText(webVideo.name);
	}

	public ImageView getIconView() {
		return iconView;
	}
}
