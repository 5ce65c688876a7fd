package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.adapter.FlipTopicPlayListAdapter;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayList;

import java.util.ArrayList;

/**
 * The play-list column of the topic screen. Once ready, a row that takes the selection opens its
 * episode list when it holds several items and closes it otherwise; focus leaving for the episode
 * list keeps only the selected row bright, and coming back restores the others.
 */
public class FlipTopicListView extends ListView {

	public boolean isReady = true;
	public int selectedIndex = 0;
	public boolean isHighlighted = false;
	private FlipTopicPlayListAdapter adapter;

	public FlipTopicListView(Context context) {
		super(context);
		init();
	}

	public FlipTopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlipTopicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				if (isReady && hasFocus() && adapter != null) {
					PlayList playList = (PlayList) adapter.getItem(position);
					if (playList != null && playList.size() > 1) {
						ObserverManager.getInstance().notify("notify_fliptopic_show_episode_listview", FlipTopicListView.this, position);
					} else {
						ObserverManager.getInstance().notify("notify_fliptopic_hide_episode_listview", FlipTopicListView.this, position);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public final void bindAdapter(FlipTopicPlayListAdapter listAdapter) {
		adapter = listAdapter;
		setAdapter(listAdapter);
	}

	public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public final int getFocusedPosition() {
		return getSelectedItemPosition() == INVALID_POSITION ? selectedIndex : getSelectedItemPosition();
	}

	public final void setData(WebVideoPlayList playList, ArrayList<VodPlayListHistory> historyList) {
		adapter.bind(playList, historyList);
	}

	public final void selectItem(int position) {
		selectedIndex = position;
		setSelection(position);
	}

	public final void resetScroll() {
		setSelectionFromTop(0, 0);
	}

	/** The episode list of the selected row is open: that row stays marked. */
	public final void onEpisodeListShown() {
		View row = getChildAt(selectedIndex - getFirstVisiblePosition());
		if (row != null) {
			row.setSelected(true);
		}
	}

	/** Dims every row but the selected one, or brings them all back. */
	public final void setHighlightSingle(boolean single) {
		isHighlighted = single;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(single && getFirstVisiblePosition() + i != selectedIndex ? 0.5f : 1f);
		}
	}

	public final void refreshSelection() {
		setSelection(selectedIndex);
	}

	public final void release() {
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!isReady) {
			return;
		}
		if (gainFocus) {
			ObserverManager.getInstance().notify("notify_fliptopic_listview_restore_all_opacity", this, null);
		} else {
			// The view that takes focus is known only after this call.
			post(new Runnable() {
				@Override
				public void run() {
					if (getRootView().findFocus() instanceof FlipTopicEpisodeListView) {
						ObserverManager.getInstance().notify("notify_fliptopic_listview_high_light_single", FlipTopicListView.this, null);
					}
				}
			});
		}
	}
}
