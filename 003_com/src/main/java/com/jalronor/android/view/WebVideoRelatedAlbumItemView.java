package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A related-album cell of the detail screen (WebVideoRelatedAlbumAdapter): the same cell as a
 * related video's, image and title of an MListItemData.
 */
public class WebVideoRelatedAlbumItemView extends WebVideoInfoRelatedItemView {
	public WebVideoRelatedAlbumItemView(Context context) {
		super(context);
	}

	public WebVideoRelatedAlbumItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoRelatedAlbumItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
