/*
 * Hosts a vertical grid of programs in a RecyclerView inside a container, with a separate
 * empty-message view. onFinishInflate builds a ProgramListAdapter and a GridLayoutManager whose
 * span count and per-item span sizes both come from that adapter, and it also attaches a focus
 * frame. setSource clears the data and rebuilds the layout manager for a new source type and
 * width. addData runs on the UI thread: the first non-empty list becomes the adapter's data, later
 * lists are appended, and a null, empty or non-list value shows the empty message. Once the view
 * is detached, the adapter is dropped and addData and setSource stop short.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.ProgramListAdapter;
import com.jalronor.android.adapter.ProgramsAdapter;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramsListView extends RelativeLayout {

	private MoliRecyclerView recyclerView;
	private FrameLayout containerView;
	ProgramListAdapter adapter;
	private View emptyMessageView = null;
	/**
	 * Holds only the first batch passed to addData, and serves as the flag that tells setData
	 * apart from appendData.
	 */
	private List<Object> items = new ArrayList<Object>();
	/**
	 * The default layout mode is the ordinal of WebVideos until setSource changes it.
	 */
	private int sourceType = ProgramsAdapter.ProgramType.WebVideos.ordinal();
	public ProgramsListView(Context context) {
		super(context);
	}
	public ProgramsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ProgramsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		
		containerView = (FrameLayout)findViewById(R.id.ProgramsListContainerView);
		recyclerView = (MoliRecyclerView)findViewById(R.id.ProgramsRecyclerView);
		emptyMessageView = findViewById(R.id.EmptyMessageView);
		// Width of 468 converted to pixels by DimenUtil and passed to the adapter.
		int width = DimenUtil.toPixel(468);
		adapter = new ProgramListAdapter(recyclerView,width);
		adapter.setLayoutMode(sourceType);
		// The third argument 1 is the vertical orientation, and false means the layout is not
		// reversed. The span count is read from the adapter once, here.
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), adapter.getSpanCount(), 1, false);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Reads the adapter field on every call, so after detach nulls it every item takes
				// a single span.
				return adapter == null?1:adapter.getSpanSize(position);
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setScrollListener(adapter);
		recyclerView.setAdapter(adapter);
		recyclerView.setDefaultScrollListener();
		recyclerView.setVerticalPadding(DimenUtil.toPixel(0), getResources().getDimensionPixelSize(R.dimen.dp_6));
		recyclerView.setFocusViewId(R.id.ThumbImageView);
		recyclerView.setFocusNeighbors(recyclerView,recyclerView,recyclerView,recyclerView);
		
		// Focus frame: an 82×82 white-bordered box, hidden at first and pinned to the top of the
		// container. It is handed to the recycler view together with the shadow view.
		RelativeLayout contentFocusView = new RelativeLayout(getContext());
		contentFocusView.setBackgroundResource(R.drawable.white_border);
		contentFocusView.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				DimenUtil.toPixel(82),
				DimenUtil.toPixel(82)
		);
		lp.gravity = Gravity.TOP;
		containerView.addView(contentFocusView,lp);
		View shadowView = findViewById(R.id.ShadowView);
		recyclerView.setFocusFrame(contentFocusView,shadowView);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null) {
			// Clears the adapter's data before dropping it. After this, addData and setSource
			// return early.
			adapter.setData(null);
			adapter = null;
		}
		items.clear();
	}
	public final void setSource(int sourceType,int defaultDatasWidth) {
		// Data is cleared and the empty message hidden before the adapter check, so the view
		// resets even when no adapter exists.
		if (adapter != null) {
			adapter.setData(null);
		}
		items.clear();
		setEmptyVisible(false);
		if (adapter == null || recyclerView == null) return;
		this.sourceType = sourceType;
		// The width argument is used as the span count. The span count and layout mode must be set
		// before the new manager reads getSpanCount below.
		adapter.setSpanCount(defaultDatasWidth);
		adapter.setLayoutMode(sourceType);
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), adapter.getSpanCount(), 1, false);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return adapter == null?1:adapter.getSpanSize(position);
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.getLayoutManager().requestLayout();
	}
	public final void addData(final Object data) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (adapter == null) {
					return;
				}
				// Anything other than a non-empty List shows the empty message and leaves the
				// current data as it is.
				if (data == null || !(data instanceof List<?>) || ((List<?>)data).size() <= 0) {
					setEmptyVisible(true);
					return;
				}
				// Example: with items empty, a first list of 20 goes to setData and is stored in
				// items. A second list of 20 then goes to appendData.
				if (items.size() <= 0) {
					items.add(data);
					adapter.setData(data);
				} else {
					adapter.appendData(data);
				}
			}
		});
	}
	/**
	 * When empty, the container is made INVISIBLE, so it keeps its space, and the message is
	 * shown. Otherwise the container is made visible and the message is set to GONE.
	 */
	private void setEmptyVisible(boolean isEmpty) {
		if (isEmpty && containerView != null && containerView.getVisibility() == View.VISIBLE) {
			containerView.setVisibility(View.INVISIBLE);
		} else if (!isEmpty && containerView != null && containerView.getVisibility() != View.VISIBLE){
			containerView.setVisibility(View.VISIBLE);
		}
		if (emptyMessageView != null) {
			emptyMessageView.setVisibility(isEmpty?View.VISIBLE:View.GONE);
		}
	}
	public final ProgramListAdapter getAdapter() {
		return adapter;
	}
	public final MoliRecyclerView getRecyclerView() {
		return recyclerView;
	}
	public final void setRecyclerMargins(int left,int right) {
		// The cast requires the recycler view's parent to be a FrameLayout, and the call only
		// works after onFinishInflate has found the recycler view.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)recyclerView.getLayoutParams();
		lp.leftMargin = left;
		lp.rightMargin = right;
		recyclerView.setLayoutParams(lp);
	}
}
