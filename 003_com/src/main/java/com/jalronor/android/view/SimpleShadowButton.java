/*
 * Wraps a child Button, found by id after inflation, on a shadow background, and on focus grows
 * the button toward the shadow's size. configure must run after inflation: it stores the sizes and
 * text, then applies them to the button and sizes this container around it. Focus changes on the
 * inner button drive both the scale animation and this container's enabled state. Clicks on the
 * inner button are passed to the listener set on this container, with the container as the clicked
 * view.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalronor.android.v2.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class SimpleShadowButton extends RelativeLayout {
	private int shadowBackgroundRes;
	private int buttonBackgroundRes;
	private int buttonHeight, buttonWidth;
	private int shadowHeight, shadowWidth;
	private int textResId;
	private float textSize;
	private View.OnClickListener clickListener;
	private Button button;

	public SimpleShadowButton(Context context) {
		super(context);
		shadowBackgroundRes = R.drawable.bg_btn_shadow;
	}

	public SimpleShadowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowBackgroundRes = R.drawable.bg_btn_shadow;
	}

	public SimpleShadowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		shadowBackgroundRes = R.drawable.bg_btn_shadow;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			button = (Button) findViewById(R.id.Button);
			// Starts disabled; the focus listener below enables the container only while the inner
			// button holds focus.
			setEnabled(false);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (button != null) {
			button.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (animateOnFocus)
						animateScale(hasFocus);
					setEnabled(hasFocus);
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The click wrapper on the button reads this field at click time, so after detaching,
		// clicks do nothing until setOnClickListener is called again.
		clickListener = null;
	}

	public final void configure(int width, int height, int width_ext, int height_ext, int string_res_id) {
		Resources res = getResources();
		float textSize = res.getDimensionPixelSize(R.dimen.sp_20);

		this.buttonWidth = width;
		this.buttonHeight = height;
		this.shadowWidth = width_ext;
		this.shadowHeight = height_ext;
		this.buttonBackgroundRes = R.drawable.bg_exit_cancelbutton;
		this.textResId = string_res_id;
		this.textSize = textSize;
		if (button != null) {
			setBackgroundResource(shadowBackgroundRes);
			LayoutParams lp = (LayoutParams) button.getLayoutParams();
			lp.width = buttonWidth;
			lp.height = buttonHeight;
			button.setLayoutParams(lp);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
			button.setTextColor(getResources().getColor(R.color.color_white_real));
			button.setText(textResId);
			button.setBackgroundResource(buttonBackgroundRes);
			ViewGroup.LayoutParams lp2 = getLayoutParams();
			// The container is the button size plus its own padding, so the padding band shows the
			// shadow background around the button.
			lp2.width = buttonWidth + this.getPaddingLeft() + this.getPaddingRight();
			lp2.height = buttonHeight + this.getPaddingTop() + this.getPaddingBottom();
			setLayoutParams(lp2);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {

		clickListener = l;
		// A null listener leaves any earlier wrapper on the button in place; that wrapper then
		// finds the null field and does nothing.
		if (clickListener != null) {
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clickListener != null)
							clickListener.onClick(SimpleShadowButton.this);
					}
				});

			}
		}
	}

	protected final void animateScale(final boolean focusState) {
		if (button == null)
			return;
		// The smaller of the two ratios keeps the grown button inside the shadow both ways; e.g.
		// button 200x50 and shadow 240x70 give min(1.2, 1.4) = 1.2.
		final float scale = Math.min((float) shadowHeight / buttonHeight,
				(float) shadowWidth / buttonWidth);
		// Gaining focus animates from 1.0 up to scale, and losing focus animates from scale back
		// to 1.0.
		ValueAnimator mScaleAnimator = ValueAnimator.ofFloat(focusState == true ? 1.0f : scale,
				focusState == true ? scale : 1.0f);
		mScaleAnimator.setDuration(150);
		mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				float blurScale = (Float) animation.getAnimatedValue();
				ViewHelper.setScaleX(button, blurScale);
				ViewHelper.setScaleY(button, blurScale);
			}
		});
		mScaleAnimator.start();
	}
	/**
	 * When false, focus still toggles the enabled state but the button is not scaled.
	 */
	boolean animateOnFocus = true;

}
