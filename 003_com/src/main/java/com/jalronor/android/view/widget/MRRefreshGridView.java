package com.jalronor.android.view.widget;

import android.widget.AbsListView;

/**
 * The refreshing grid's contract with its adapter: scroll state changes, and pausing or narrowing
 * the image loading to the visible rows.
 */
public class MRRefreshGridView {
	public interface GridRefreshListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void pauseLoading();

		void loadVisibleRange(int firstVisibleItem, int lastVisibleItem);
	}
}
