/*
 * List tile that shows an MListItemData item's title and a badge icon, enlarges while selected and
 * opens the item when clicked. bindData stores the item as the view's tag, and the click handler
 * reads it back from there. Child views are looked up after inflation and dropped on detach.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class TopicItemView extends RelativeLayout implements View.OnClickListener {

	public TopicItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicItemView(Context context) {
		super(context);
	}

	private TextView titleView;
	private ImageView thumbnailView;
	private ImageView typeView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skips the lookups in the layout editor preview, leaving the child fields null.
		if (this.isInEditMode())
			return;
		titleView = (TextView) findViewById(R.id.topicitem_title);
		thumbnailView = (ImageView) findViewById(R.id.topicitem_thumbnail);
		typeView = (ImageView) findViewById(R.id.topicitem_videotypeimg);
		
		// The tile listens to its own clicks, so v in onClick is this view and its tag is the
		// bound item.
		setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();

		// After detach these references are null, so later bindData calls change nothing until the
		// view is inflated again.
		titleView = null;
		thumbnailView = null;
		typeView = null;

		removeAllViews();
		super.onDetachedFromWindow();
	}

	public final void bindData(MListItemData data) {
		if (data == null)
			return;
		// Stored so onClick can find the item without keeping another field.
		this.setTag(data);
		if (titleView != null) {
			if (Utility.stringIsEmpty(data.title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(data.title);
			}
		}
		
		if (typeView != null) {
			// The "new" icon takes precedence over the video-type icon. A type with no icon, shown
			// by resId <= 0, hides the badge.
			if (data.isNew) {
				typeView.setVisibility(View.VISIBLE);
				typeView.setImageResource(R.drawable.icon_new);
			} else {
				int resId = DimenUtil.getVideoTypeIcon(data.vd);
				if (resId > 0) {
					typeView.setVisibility(View.VISIBLE);
					typeView.setImageResource(resId);
				} else {
					typeView.setVisibility(View.GONE);
				}
			}
		}
	}

	public final ImageView getThumbnail() {
		return thumbnailView;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		clearAnimation();
		// Animates scale over 30 ms: up to 1.12 when selected, back to 1 when not.
		ViewPropertyAnimator viewAnimator = ViewPropertyAnimator.animate(this);
		viewAnimator.setDuration(30);
		if (selected) {
			viewAnimator.scaleX(1.12f);
			viewAnimator.scaleY(1.12f);
		} else {
			viewAnimator.scaleY(1f);
			viewAnimator.scaleX(1f);
		}
		viewAnimator.start();
	}

	@Override
	public void onClick(View v) {
		Object object = v.getTag();
		if (object != null && object instanceof MListItemData) {
			((MListItemData)object).handleData(getContext(), "TopicItemView");
		}
		
	}

}
