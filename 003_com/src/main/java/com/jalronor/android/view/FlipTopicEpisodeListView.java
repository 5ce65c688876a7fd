package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalronor.android.adapter.FlipTopicEpisodeAdapter;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;

import java.util.ArrayList;

/**
 * The episode list of the selected entry of a topic's play-list column, shown beside it while
 * that entry holds several items.
 */
public class FlipTopicEpisodeListView extends ListView {

	public boolean isReady = false;
	public int selectedIndex = 0;
	private FlipTopicEpisodeAdapter adapter;

	public FlipTopicEpisodeListView(Context context) {
		super(context);
	}

	public FlipTopicEpisodeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicEpisodeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void bindAdapter(FlipTopicEpisodeAdapter episodeAdapter) {
		adapter = episodeAdapter;
		setAdapter(episodeAdapter);
	}

	public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public final int getPlayListIndex() {
		return adapter.getPlayListIndex();
	}

	public final int getFocusedPosition() {
		return getSelectedItemPosition() == INVALID_POSITION ? selectedIndex : getSelectedItemPosition();
	}

	public final void setData(WebVideoPlayList playList, int playListIndex, ArrayList<VodPlayListHistory> historyList) {
		adapter.bind(playList, playListIndex, historyList);
	}

	public final void selectItem(int position) {
		selectedIndex = position;
		setSelection(position);
	}

	public final void showList(boolean show, boolean animate) {
		if (show == (getVisibility() == View.VISIBLE)) {
			return;
		}
		setVisibility(show ? View.VISIBLE : View.GONE);
		if (animate) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), show
					? R.anim.fliptopic_listviewcontainer_right_to_left_in_anim
					: R.anim.fliptopic_listviewcontainer_left_to_right_out_anim));
		}
	}

	public final void resetScroll() {
		setSelectionFromTop(0, 0);
	}

	public final void refreshSelection() {
		setSelection(selectedIndex);
	}

	public final void release() {
		if (adapter != null) {
			adapter.release();
		}
	}
}
