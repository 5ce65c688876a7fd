/*
 * List of related albums built on MRListView, with rows of the dp_132 dimension. Image loading
 * pauses while the list scrolls and resumes when it stops, after being given the first and last
 * visible positions. setData and appendData forward to the inherited adapter only when it is a
 * RelatedAlbumAdapter, and both then record the content state. No adapter is created here, so
 * until one is set elsewhere these calls only update the content state.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.belnovio.android.util.ImageLoader2;
import com.jalronor.android.adapter.RelatedAlbumAdapter;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class SearchStarTabRelatedAlbumListView extends MRListView {

	public SearchStarTabRelatedAlbumListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SearchStarTabRelatedAlbumListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SearchStarTabRelatedAlbumListView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		// The key listener returns false, so it never consumes a key.
		initList(getContext().getResources().getDimensionPixelSize(R.dimen.dp_132), new OnKeyListener() {
			@Override
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Fling and touch scrolling pause the shared ImageLoader2. On idle, with rows 4 to
				// 9 visible, setVisibleRange(4, 9) runs before resume.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader2.getInstance().pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					
					ImageLoader2.getInstance().setVisibleRange(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
					ImageLoader2.getInstance().resume();
					break;
				}
			}
			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});
		// Focus changes on the inner list are passed to onListFocusChanged.
		listView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				onListFocusChanged(hasFocus);
			}
		});
		// Starts on the first row in the unfocused state.
		listView.setSelection(0);
		onListFocusChanged(false);
	}
	
	public final void setData(ArrayList data) {
		// An adapter of any other type is skipped without error, and updateList still runs.
		if (adapter != null && adapter instanceof RelatedAlbumAdapter) {
			((RelatedAlbumAdapter)adapter).setItems(data);
		}
		updateList();
	}
	
	public final void appendData(ArrayList data) {
		if (adapter != null && adapter instanceof RelatedAlbumAdapter) {
			((RelatedAlbumAdapter)adapter).appendItems(data);
		}
		updateList();
	}
	
	@Override
	protected final void updateList() {
		// Only records the content state and does not touch the status view.
		contentState = getContentState();
	}
}
