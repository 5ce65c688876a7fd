package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.jalronor.android.DimenUtil;

/**
 * Horizontal twin of MoliScrollView for tile pages: scrolls a focused tile into view with edge
 * space on both sides, moves the focus frame over it, reports scrolling, and tells an edge
 * listener when a touch drag runs past either end.
 */
public class MoliHScrollView extends HorizontalScrollView {

	/**
	 * The page that holds this scroller: told when a tile is shown, and gives the offsets of the
	 * focus rectangle that HomeTileScrollView reports.
	 */
	public static interface Page {
		public void onShown();

		public int getOffsetX();

		public int getOffsetY();
	}

	/**
	 * direction 0 is the far (right) end, 1 the near (left) end.
	 */
	public static interface OnScrollEdgeListener {
		public void onScrollEdge(int direction, int type);
	}

	protected Page parentPage = null;

	private FocusAnimator focusAnimator = null;
	private boolean animateFocus = false;
	private boolean focused = false;
	private int leftSpace = 0;
	private int rightSpace = 0;
	private MRScrollView.ScrollListener scrollListener = null;
	private ScrollStateMonitor focusHelper = null;
	private OnScrollEdgeListener scrollEdgeListener = null;
	private boolean edgeReported = false;
	private float lastTouchX = 0;
	private int dragDirection = 0;

	private final Rect drawingRect = new Rect();

	public MoliHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoliHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoliHScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setSmoothScrollingEnabled(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (focusAnimator != null) {
			focusAnimator.reset();
			focusAnimator = null;
		}
		if (focusHelper != null) {
			focusHelper.stop();
			focusHelper = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		// Keys move focus through focusSearch, so the owners decide what happens at the ends.
		return false;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		scrollToView(focused, this.focused);
		super.requestChildFocus(child, focused);
	}

	/**
	 * Scrolls the view in without animation and puts the frame on it, before it takes focus.
	 */
	public final void focusTo(View view) {
		if (view != this && DimenUtil.isDescendant(this, view))
			scrollToView(view, false);
	}

	private void scrollToView(final View view, final boolean smoothScroll) {
		view.getDrawingRect(drawingRect);
		if (drawingRect.width() == 0 && drawingRect.height() == 0) {
			// not laid out yet, retry on the next frame
			post(new Runnable() {
				@Override
				public void run() {
					if (view.getWidth() > 0 && DimenUtil.isDescendant(MoliHScrollView.this, view))
						scrollToView(view, smoothScroll);
				}
			});
			return;
		}
		offsetDescendantRectToMyCoords(view, drawingRect);
		Rect scrollRect = new Rect(drawingRect);
		scrollRect.left = Math.max(0, scrollRect.left - leftSpace);
		scrollRect.right = scrollRect.right + rightSpace;
		int scrollDelta = computeScrollDeltaToGetChildRectOnScreen(scrollRect);
		if (scrollDelta != 0) {
			if (smoothScroll)
				smoothScrollBy(scrollDelta, 0);
			else
				scrollBy(scrollDelta, 0);
		}
		if (focusAnimator != null) {
			int itemLeft = drawingRect.left;
			int itemTop = drawingRect.top;
			int itemWidth = drawingRect.width();
			int itemHeight = drawingRect.height();
			if (animateFocus) {
				// Grows with the tile, whose height gains 20 scaled pixels on focus.
				int grow = DimenUtil.scaleSize(20);
				int growWidth = (int) (itemWidth * ((itemHeight + grow) * 1.0f / itemHeight)) - itemWidth;
				itemLeft -= growWidth / 2;
				itemTop -= grow / 2;
				itemWidth += growWidth;
				itemHeight += grow;
			}
			focusAnimator.reset().left(itemLeft).top(itemTop).width(itemWidth).height(itemHeight)
					.duration(smoothScroll ? 150 : 0).start();
		}
	}

	/**
	 * Frame and shadow views, children of the scrolled container.
	 */
	public final void setFocusViews(View frameView, View shadowView) {
		focusAnimator = new FocusAnimator(frameView, shadowView);
	}

	/**
	 * Makes the frame grow with the focused tile.
	 */
	public final void initFocus() {
		animateFocus = true;
	}

	/**
	 * Space kept before and after a focused tile when it is scrolled in.
	 */
	public final void setEdgeSpace(int left, int right) {
		leftSpace = left;
		rightSpace = right;
	}

	public final void showFocus() {
		// Cancels a pending loss, so focus moving between tiles does not blink the frame.
		removeCallbacks(focusLostRunnable);
		if (!focused) {
			focused = true;
			if (focusAnimator != null)
				focusAnimator.setVisibility(View.VISIBLE);
		}
	}

	private Runnable focusLostRunnable = new Runnable() {
		@Override
		public void run() {
			focused = false;
			if (focusAnimator != null)
				focusAnimator.setVisibility(View.INVISIBLE);
		}
	};

	public final void hideFocus() {
		post(focusLostRunnable);
	}

	/**
	 * Relays out the scrolled container after its children changed.
	 */
	public final void updateLayout() {
		requestLayout();
	}

	/**
	 * Forgets the frame views (the container was emptied) and goes back to the start.
	 */
	public final void resetLayout() {
		removeCallbacks(focusLostRunnable);
		focusAnimator = null;
		focused = false;
		scrollTo(0, 0);
	}

	public final void setScrollListener(MRScrollView.ScrollListener listener) {
		scrollListener = listener;
	}

	public final void setFocusHelper(ScrollStateMonitor helper) {
		focusHelper = helper;
	}

	public final ScrollStateMonitor getFocusHelper() {
		return focusHelper;
	}

	public final void setOnScrollEdgeListener(OnScrollEdgeListener listener) {
		scrollEdgeListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null)
			scrollListener.onScrolled(l);
		if (focusHelper != null)
			focusHelper.notifyScroll(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			edgeReported = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging the finger left pulls the content toward its far end.
			dragDirection = ev.getX() < lastTouchX ? 0 : 1;
		}
		lastTouchX = ev.getX();
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// One report per touch: a drag past the far end is direction 0, past the near end 1.
		if (clampedX && !edgeReported && scrollEdgeListener != null) {
			edgeReported = true;
			scrollEdgeListener.onScrollEdge(dragDirection, dragDirection == 0 ? 1 : -1);
		}
	}
}
