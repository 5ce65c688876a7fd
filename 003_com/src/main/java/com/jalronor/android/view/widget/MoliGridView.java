package com.jalronor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.jalronor.android.adapter.GridLoadController;

/**
 * The grid under CustomGridView's selector. It tells its OnEdgeListener when UP is pressed on the
 * first row or DOWN on the last one.
 */
public class MoliGridView extends GridView {

	/**
	 * x > 0: the edge before the first row was hit; y > 0: the edge after the last row.
	 */
	public interface OnEdgeListener {
		void onEdge(int x, int y);
	}

	private OnEdgeListener edgeListener = null;
	private GridLoadController controller = null;

	public MoliGridView(Context context) {
		super(context);
	}

	public MoliGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoliGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setOnEdgeListener(OnEdgeListener listener) {
		edgeListener = listener;
	}

	public final void setGridLoadController(GridLoadController controller) {
		this.controller = controller;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (edgeListener != null && controller != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			int position = getSelectedItemPosition();
			int columns = Math.max(getNumColumns(), 1);
			if (position >= 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && position < columns)
				edgeListener.onEdge(1, 0);
			else if (position >= 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && position / columns == (controller.getDataCount() - 1) / columns)
				edgeListener.onEdge(0, 1);
		}
		return super.dispatchKeyEvent(event);
	}

	public final View getFirstItemView() {
		return getChildAt(0);
	}

	/**
	 * The cell view of the given position, or null when it is not on screen.
	 */
	public final View getItemView(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	public final void cancelScroll() {
		smoothScrollBy(0, 0);
	}

	public final void reset() {
		cancelScroll();
		setSelection(0);
	}
}
