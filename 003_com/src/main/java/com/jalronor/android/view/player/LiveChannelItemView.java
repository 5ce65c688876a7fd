package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.jalronor.android.model.LiveChannel;

/**
 * One channel row of the player's channel list: its number and title. The channel that plays is
 * shown but cannot be chosen again.
 */
public class LiveChannelItemView extends TextView {
	public LiveChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(24, 0, 24, 0);
		setTextColor(Color.WHITE);
		setSingleLine(true);
	}

	public void setData(LiveChannel channel) {
		setText(channel.num + "  " + channel.getTitle());
	}

	/** Whether the row can be focused and chosen. */
	public void setSelectable(boolean selectable) {
		setFocusable(selectable);
		setTextColor(selectable ? Color.WHITE : 0xff888888);
	}
}
