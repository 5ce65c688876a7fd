package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.DimenUtil;
import com.jalronor.android.v2.R;

/**
 * One row of the network test: the check's title on the left and its status icon on the right,
 * which spins while the check runs and then shows ok or error.
 */
public class CheckOutRelativeLayout extends RelativeLayout {
	private final TextView titleView;
	private final ImageView iconView;

	public CheckOutRelativeLayout(Context context) {
		this(context, null);
	}

	public CheckOutRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = new TextView(context);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(22);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_VERTICAL);
		titleParams.leftMargin = DimenUtil.dp(16);
		addView(titleView, titleParams);
		iconView = new ImageView(context);
		LayoutParams iconParams = new LayoutParams(DimenUtil.dp(40), DimenUtil.dp(40));
		iconParams.addRule(CENTER_VERTICAL);
		iconParams.addRule(ALIGN_PARENT_RIGHT);
		iconParams.rightMargin = DimenUtil.dp(16);
		addView(iconView, iconParams);
	}

	public void setTitle(int strRes) {
		titleView.setText(strRes);
	}

	public void setIcon(int drawableRes) {
		iconView.clearAnimation();
		iconView.setImageResource(drawableRes);
	}

	public void setStatusBackground(int drawableRes) {
		iconView.setBackgroundResource(drawableRes);
	}

	public void resetStatus() {
		iconView.clearAnimation();
		iconView.setImageDrawable(null);
		iconView.setBackgroundDrawable(null);
	}

	public void startChecking(Context context) {
		iconView.setImageResource(R.drawable.bg_loading);
		iconView.startAnimation(AnimationUtils.loadAnimation(context, R.animator.net_test));
	}
}
