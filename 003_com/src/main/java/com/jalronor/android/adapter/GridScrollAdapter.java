/*
 * A list adapter for scrolling grids that ties ImageLoader2 to the scroll state. Loading pauses
 * during a fling, and when scrolling settles the visible range is refreshed and loading resumes.
 * The constructor resets the shared loader, sets its display list type and refreshes it.
 * GridRefreshListener callbacks can also pause loading or load an explicit range.
 */
package com.jalronor.android.adapter;

import android.widget.AbsListView;

import com.belnovio.android.util.ImageLoader2;
import com.jalronor.android.view.widget.MRRefreshGridView;

import java.util.List;

public class GridScrollAdapter extends BaseListAdapter implements MRRefreshGridView.GridRefreshListener {
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	
	public GridScrollAdapter(int imageLoaderDisplayListType) {
		final ImageLoader2 imageLoader = ImageLoader2.getInstance();
		if (imageLoader != null) {
			imageLoader.reset();
			imageLoader.setDisplayListType(imageLoaderDisplayListType);
			imageLoader.refresh();
		}
	}
	
	/**
	 * Unlike addItems, this does not notify observers or update the empty-view flag, so the caller
	 * must call notifyDataSetChanged.
	 */
	public final void appendItems(List<Object> items) {
		if (items != null) {
			if (this.items == null) {
				this.items = items;
			} else {
				this.items.addAll(items);
			}
		}
	}
	@Override
	public final void onScrollStateChanged(final AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// After a fling, the paused loader gets the new visible range and resumes. After a
			// touch scroll only the range is updated, because touch scrolling already resumed the
			// loader.
			if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				ImageLoader2.getInstance().setVisibleRange(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
				ImageLoader2.getInstance().resume();
			} else if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				ImageLoader2.getInstance().setVisibleRange(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
			}
			this.scrollState = scrollState;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// The state is stored for all three known states, so the next IDLE can tell whether it
			// follows a fling or a touch scroll. Any other value leaves the stored state
			// unchanged.
			this.scrollState = scrollState;
			ImageLoader2.getInstance().resume();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			ImageLoader2.getInstance().pause();
			this.scrollState = scrollState;
			break;
		default:
			break;
		}		
	}

	@Override
	public final void pauseLoading() {
		ImageLoader2.getInstance().pause();
	}

	@Override
	public final void loadVisibleRange(int firstVisibleItem, int lastVisibleItem) {
		ImageLoader2.getInstance().setVisibleRange(firstVisibleItem, lastVisibleItem);
		ImageLoader2.getInstance().resume();
	}
}
