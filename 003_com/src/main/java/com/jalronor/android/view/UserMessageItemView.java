package com.jalronor.android.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronor.android.DimenUtil;
import com.jalronor.android.model.UserMessage;

/**
 * One message of the user's inbox: a marker (bright while unread or selected), the title, the
 * text and how long ago it came, and a divider line below.
 */
public class UserMessageItemView extends LinearLayout {
	private final View anchorView;
	private final LinearLayout contentView;
	private final TextView titleView, detailView, timeView;
	private final View dividerView;

	public UserMessageItemView(Context context) {
		this(context, null);
	}

	public UserMessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(context);
		anchorView = new View(context);
		anchorView.setBackgroundColor(0xFFF5A623);
		LayoutParams anchorParams = new LayoutParams(DimenUtil.dp(8), DimenUtil.dp(8));
		anchorParams.setMargins(DimenUtil.dp(16), DimenUtil.dp(16), DimenUtil.dp(16), 0);
		row.addView(anchorView, anchorParams);
		contentView = new LinearLayout(context);
		contentView.setOrientation(VERTICAL);
		titleView = addText(20);
		detailView = addText(16);
		timeView = addText(14);
		row.addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		dividerView = new View(context);
		dividerView.setBackgroundColor(0x4DFFFFFF);
		addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	private TextView addText(int size) {
		TextView text = new TextView(getContext());
		text.setTextColor(0xFFFFFFFF);
		text.setTextSize(size);
		text.setSingleLine(true);
		contentView.addView(text);
		return text;
	}

	public void setData(UserMessage message, long nowMillis) {
		titleView.setText(message.getTitle());
		detailView.setText(message.getDesc());
		timeView.setText(DateUtils.getRelativeTimeSpanString(message.getDate(), nowMillis, DateUtils.MINUTE_IN_MILLIS));
		anchorView.setVisibility(message.getMsgState() == UserMessage.MessageState.READ ? INVISIBLE : VISIBLE);
	}

	public void showDivider(boolean show) {
		dividerView.setVisibility(show ? VISIBLE : INVISIBLE);
	}

	public void setContentAlpha(float alpha) {
		contentView.setAlpha(alpha);
	}

	public void setAnchorAlpha(float alpha) {
		anchorView.setAlpha(alpha);
	}

	public void setItemFocused(boolean focused) {
		setSelected(focused);
	}
}
