package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The overlay over a pre-roll ad: the seconds that the ad still runs, in the top right corner.
 */
public class AdPlayerUI extends FrameLayout {
	private final TextView countdownText;

	public AdPlayerUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		countdownText = new TextView(context);
		countdownText.setTextColor(Color.WHITE);
		countdownText.setBackgroundColor(0x99000000);
		countdownText.setPadding(16, 8, 16, 8);
		addView(countdownText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setCountdown(int seconds) {
		countdownText.setText(String.valueOf(seconds));
	}
}
