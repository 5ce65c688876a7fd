package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

/**
 * A button of the detail screen: icon, title and subtitle (layout webvideoinfo_btn_layout). Its
 * tag holds the action id. While it has focus the shared shadow view lies over it.
 */
public class WebVideoInfoButton extends LinearLayout {
	/**
	 * The shadow shared by the buttons; WebVideoInfoButtonLayoutTask moves it.
	 */
	View infoView = null;
	private ImageView iconView = null;
	private TextView titleView = null;
	private TextView subTitleView = null;

	public WebVideoInfoButton(Context context) {
		super(context);
	}

	public WebVideoInfoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflate(getContext(), R.layout.webvideoinfo_btn_layout, this);
		iconView = (ImageView) findViewById(R.id.IconImageView);
		titleView = (TextView) findViewById(R.id.TitleTextView);
		subTitleView = (TextView) findViewById(R.id.SubTitleTextView);
		setFocusable(true);
		setClickable(true);
	}

	public final void bindShadow(ImageView shadowView) {
		infoView = shadowView;
	}

	public final void setContent(int iconRes, String title, String subTitle, int actionTag) {
		iconView.setImageResource(iconRes);
		titleView.setText(Utility.checkNullString(title));
		subTitleView.setText(Utility.checkNullString(subTitle));
		subTitleView.setVisibility(Utility.stringIsEmpty(subTitle) ? View.GONE : View.VISIBLE);
		setTag(actionTag);
	}

	public final String getLabel() {
		return titleView.getText().toString();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (infoView != null)
			post(new WebVideoInfoButtonLayoutTask(this, gainFocus));
	}
}
