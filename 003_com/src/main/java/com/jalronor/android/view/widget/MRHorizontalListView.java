package com.jalronor.android.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list of adapter views laid out side by side. LEFT/RIGHT move the selection, which
 * is reported to the OnItemSelectedListener, and the row scrolls so the selected item stays in
 * view; each scroll reports the index of the first visible item.
 */
public class MRHorizontalListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		void onScrolled(int scrollX);
	}

	/**
	 * Size of one item, in pixels.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private ListAdapter adapter;
	private OnScrollListener scrollListener;
	private int selectedPosition = INVALID_POSITION;
	private int offsetX = 0;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public MRHorizontalListView(Context context) {
		super(context);
		init();
	}

	public MRHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MRHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** The row takes the focus itself; its items only show the selection. */
	private void init() {
		setFocusable(true);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public final void setItemAdapter(ListAdapter listAdapter) {
		setAdapter(listAdapter);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = listAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	public final void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public View getSelectedView() {
		return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
	}

	@Override
	public void setSelection(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		View old = getSelectedView();
		if (old != null) {
			old.setSelected(false);
		}
		selectedPosition = position;
		View view = getSelectedView();
		if (view != null) {
			view.setSelected(isFocused());
			scrollToChild(view);
		}
		if (getOnItemSelectedListener() != null) {
			getOnItemSelectedListener().onItemSelected(this, view, position, adapter.getItemId(position));
		}
	}

	/**
	 * Scrolls the row so its content starts offset pixels left of the view's edge.
	 */
	public final void scrollToOffset(int offset) {
		int max = 0;
		if (getChildCount() > 0) {
			max = Math.max(0, getChildAt(getChildCount() - 1).getRight() + offsetX - getWidth() + getPaddingRight());
		}
		int target = Math.max(0, Math.min(offset, max));
		if (target != offsetX) {
			offsetX = target;
			requestLayout();
			if (scrollListener != null) {
				scrollListener.onScrolled(getFirstShownPosition());
			}
		}
	}

	/**
	 * Scrolls the least distance that shows the whole child.
	 */
	public final void scrollToChild(View child) {
		if (child == null) {
			return;
		}
		int left = child.getLeft() + offsetX;
		int right = child.getRight() + offsetX;
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		if (left - getPaddingLeft() < offsetX) {
			scrollToOffset(left - getPaddingLeft());
		} else if (right - getPaddingLeft() > offsetX + visible) {
			scrollToOffset(right - getPaddingLeft() - visible);
		}
	}

	private int getFirstShownPosition() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getRight() > getPaddingLeft()) {
				return i;
			}
		}
		return 0;
	}

	private void fillViews() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, i, lp, true);
		}
		if (selectedPosition >= count) {
			selectedPosition = count - 1;
		}
		if (selectedPosition < 0 && count > 0) {
			selectedPosition = 0;
		}
		// AdapterView keeps an empty list unfocusable; this weighs the new data.
		setFocusable(true);
		requestLayout();
		invalidate();
		if (count > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					setSelection(selectedPosition);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			child.measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft() - offsetX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		View view = getSelectedView();
		if (view != null) {
			view.setSelected(gainFocus);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && selectedPosition > 0) {
			setSelection(selectedPosition - 1);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && adapter != null && selectedPosition < adapter.getCount() - 1) {
			setSelection(selectedPosition + 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
