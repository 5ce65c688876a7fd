/*
 * A list row showing a WebVideoPlayList's title, author, description and thumbnail. Child views
 * are found once in onFinishInflate, so bindData and setDividerVisible work only on an inflated
 * row.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CacheManager.CacheType;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;

public class FlipTopicTagResultItemView extends RelativeLayout
{
	public FlipTopicTagResultItemView(Context context) {
		super(context);
	}
	
	public FlipTopicTagResultItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlipTopicTagResultItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private ImageView thumbnail = null;
	private TextView titleView = null;
	private TextView authorView = null;
	private TextView descView = null;
	
	private View divider = null;
	
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// In the layout editor the lookups are skipped and every child field stays null.
		if (isInEditMode())
			return;

		thumbnail = (ImageView) findViewById(R.id.DetailItemImg);
		titleView = (TextView) findViewById(R.id.DetailItemTitle);
		authorView = (TextView) findViewById(R.id.DetailItemAuthor);
		descView = (TextView) findViewById(R.id.DetailItemDesc);
		
		divider = findViewById(R.id.line);
	}
	
	public final void bindData(WebVideoPlayList data, int position)
	{
		// Null data leaves the row showing whatever was bound before.
		if (data != null)
		{
			titleView.setText(data.getTitle());
			authorView.setText(data.getAuthor());
			descView.setText(data.getDesc());
			
			if (!Utility.stringIsEmpty(data.getThumbnail())) {	//加载缩略图
				// The tag is the thumbnail URL followed by the position, for example "…a.jpg" at
				// position 3 gives "…a.jpg3", so it changes whenever the row is rebound.
				thumbnail.setTag(data.getThumbnail() + position);
				ImageLoader2.getInstance().loadImage(
						this,
						thumbnail, 
						data.getThumbnail(),
						CacheManager.getCacheFile(data.getThumbnail(), CacheType.Image),
						position);
			} else {
				// Without a thumbnail the tag is the position alone and the default background
				// replaces any earlier image.
				thumbnail.setTag(String.valueOf(position));
				thumbnail.setImageResource(R.drawable.programslist_item_default_bg);
			}
		}
	}
	
	public final void setDividerVisible(boolean visible)
	{
		// A layout without the line view makes this a no-op; GONE also frees the divider's space.
		if (divider != null)
			divider.setVisibility(visible ? VISIBLE : GONE);
	}
}
