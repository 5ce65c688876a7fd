/*
 * Row view for a related album, holding an image, title, author, description and divider that
 * onFinishInflate finds. bindData fills the texts from an MListItemData and either loads its image
 * or shows a default one, tagging the image view with a key built from the position.
 * setDividerVisible shows the divider or removes it with GONE.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;

public class SearchStarTabRelatedAlbumItemView extends RelativeLayout{

	private ImageView imageView = null;
	private TextView titleView = null;
	private TextView authorView = null;
	private TextView descView = null;
	private View dividerView = null;
	public SearchStarTabRelatedAlbumItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchStarTabRelatedAlbumItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchStarTabRelatedAlbumItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		imageView = (ImageView)findViewById(R.id.DetailItemImg);
		titleView = (TextView)findViewById(R.id.DetailItemTitle);
		authorView = (TextView)findViewById(R.id.DetailItemAuthor);
		descView = (TextView)findViewById(R.id.DetailItemDesc);
		dividerView = findViewById(R.id.line);
	}
	public final void bindData(Object data,int position) {
		// Any other value, including null, returns early, so a recycled row keeps what it showed
		// before.
		if (data == null || !(data instanceof MListItemData)) {
			return;
		}
		MListItemData mData = (MListItemData)data;

		// checkNullString is applied to each text field before it is set.
		titleView.setText(Utility.checkNullString(mData.title));
		authorView.setText(Utility.checkNullString(mData.author));
		descView.setText(Utility.checkNullString(mData.desc));
		// With no image URL, a dataType of 3 and a positive id, the URL is built from the id. It
		// is written back into the model, so later binds skip this step.
		if (Utility.stringIsEmpty(mData.imgUrl) && mData.dataType == 3 && mData.id > 0) {
			mData.imgUrl = AppConfig.getImageUrl(mData.id);
		}
		String img = mData.imgUrl;
		if (!Utility.stringIsEmpty(img)) {
			// The tag is the URL followed by the position, and the loader also receives the cache
			// file for that URL and the position.
			imageView.setTag(img + position);
			ImageLoader2.getInstance().loadImage(this, imageView, img, CacheManager.getCacheFile(img, CacheManager.CacheType.Image),position);
		} else {
			// With no URL, the tag is just the position and the default drawable is shown.
			imageView.setTag(String.valueOf(position));
			imageView.setImageResource(R.drawable.programslist_item_default_bg);
		}
	}
	public final void setDividerVisible(boolean isVisible) {
		if (dividerView != null) dividerView.setVisibility(isVisible ? VISIBLE : GONE);
	}
}
