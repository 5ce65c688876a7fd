package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalronor.android.model.PlayItem;

/**
 * One episode row of a topic's sub-list (root of fliptopic_episode_item). Played rows are dimmed
 * and the playing row is marked.
 */
public class FlipTopicEpisodeItemView extends TextView {

	public FlipTopicEpisodeItemView(Context context) {
		super(context);
	}

	public FlipTopicEpisodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicEpisodeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setItemAlpha(float alpha) {
		setAlpha(alpha);
	}

	/** Clears the playing mark of a recycled row. */
	public final void resetState() {
		setActivated(false);
	}

	/** Marks the row that plays. */
	public final void markCurrent() {
		setActivated(true);
	}

	public final void setData(PlayItem item) {
		setText(item.getTitle());
	}
}
