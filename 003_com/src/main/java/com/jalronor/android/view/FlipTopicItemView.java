package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalronor.android.model.PlayList;

/**
 * One row of a topic's play-list column (root of fliptopic_item): the entry's title, with its
 * episode count when it holds several. Played rows are dimmed and the playing row is marked.
 */
public class FlipTopicItemView extends TextView {

	private final Paint dividerPaint = new Paint();
	private boolean dividerVisible = true;

	public FlipTopicItemView(Context context) {
		super(context);
	}

	public FlipTopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setDividerVisible(boolean visible) {
		dividerVisible = visible;
		invalidate();
	}

	public final void setItemAlpha(float alpha) {
		setAlpha(alpha);
	}

	/** Clears the playing mark of a recycled row. */
	public final void resetState() {
		setActivated(false);
	}

	/** Marks the row whose item plays. */
	public final void markCurrent() {
		setActivated(true);
	}

	public final void setData(PlayList playList, int position) {
		setText(playList.size() > 1 ? playList.title + " (" + playList.size() + ")" : playList.title);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dividerVisible) {
			dividerPaint.setColor(getCurrentTextColor());
			dividerPaint.setAlpha(0x33);
			canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
		}
	}
}
