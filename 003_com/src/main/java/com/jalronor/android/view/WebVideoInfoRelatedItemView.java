package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliGridItemView;

/**
 * A related-video cell of the detail screen's grids (WebVideoInfoRelatedAdapter): image and title of an MListItemData.
 */
public class WebVideoInfoRelatedItemView extends MoliGridItemView {
	private Object data = null;

	public WebVideoInfoRelatedItemView(Context context) {
		super(context);
	}

	public WebVideoInfoRelatedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoInfoRelatedItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
		TextView titleView = (TextView) findViewById(R.id.TitleTextView);
		if (titleView != null && data instanceof MListItemData)
			titleView.setText(((MListItemData) data).title);
	}

	public final ImageView getImageView() {
		return (ImageView) findViewById(R.id.ThumbImageView);
	}
}
