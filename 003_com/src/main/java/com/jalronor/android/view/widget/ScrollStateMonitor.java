/*
 * Turns raw scroll callbacks from one ScrollView or HorizontalScrollView into start and stop
 * events. The first notifyScroll reports state 0, then a task posted every checkDelayMs compares
 * the current offset with the one saved when it was posted. When the two match, state 1 is
 * reported and scrolling is cleared. The listener always receives the coordinates from the call
 * that started the check, not the final ones.
 */
package com.jalronor.android.view.widget;

import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.belnovio.android.util.Utility;

/**
 * 侦测ScrollView状态(开始，停止)
 */
public final class ScrollStateMonitor {
	private boolean horizontal = false;
	private boolean scrolling = false;
	private ScrollView verticalView = null;
	private HorizontalScrollView horizontalView = null;
	private Runnable scrollCheckTask;
	private int lastScrollPos;
	private ScrollStateListener listener = null;

	/**
	 * Polling interval in milliseconds between offset checks.
	 */
	private int checkDelayMs = 50;

	/**
	 * When ishorizontal is true the view must be a HorizontalScrollView, otherwise a ScrollView;
	 * the cast fails for any other view.
	 */
	public ScrollStateMonitor(boolean ishorizontal, FrameLayout scrollview, ScrollStateListener viewListener) {
		horizontal = ishorizontal;
		if (listener == null) {
			listener = viewListener;
		}
		if (horizontal) {
			if (horizontalView == null) {
				horizontalView = (HorizontalScrollView) scrollview;
			}
		} else {
			if (verticalView == null) {
				verticalView = (ScrollView) scrollview;
			}
		}

	}

	public void notifyScroll(int l, int t, int oldl, int oldt) {
		// Calls made while scrolling are ignored, so only the first movement of a gesture starts a
		// check.
		if (!scrolling && listener != null) {
			checkScroll(l, t, oldl, oldt);
		}
	}

	private void checkScroll(final int l, final int t, final int oldl, final int oldt) {
		// 如果目前并沒有在滾動，發一個開始滾動的狀態
		if (!scrolling) {
			listener.onScrollStateChanged(l, t, oldl, oldt, 0);
			Utility.LogD("ScrollView_State", "scroll start");
			// A new task is created for each gesture; while scrolling continues, the same task is
			// reposted.
			scrollCheckTask = null;
		}
		scrolling = true;
		if (scrollCheckTask == null) {
			scrollCheckTask = new Runnable() {
				@Override
				public void run() {
					// 如果两次滚动相同了，表示滚动停止
					int currTop;
					if (horizontal)
						currTop = horizontalView.getScrollX();
					else
						currTop = verticalView.getScrollY();
					// For example, if the saved offset was 300 and the view is now at 340, the
					// check reposts itself with 340 saved; the next check that still reads 340
					// reports the stop.
					if (lastScrollPos - currTop == 0) {
						if (listener != null) {
							scrolling = false;
							listener.onScrollStateChanged(l, t, oldl, oldt, 1);
							Utility.LogD("ScrollView_State", "scroll stop");
						}
					} else {
						checkScroll(l, t, oldl, oldt);
					}
				}
			};
		}

		if (horizontal) {
			lastScrollPos = horizontalView.getScrollX();
			horizontalView.postDelayed(scrollCheckTask, checkDelayMs);
		} else {
			lastScrollPos = verticalView.getScrollY();
			verticalView.postDelayed(scrollCheckTask, checkDelayMs);
		}
	}

	/**
	 * Runs the check again at the current position, so a stop (state 1) is reported again, e.g.
	 * after a tile became ready.
	 */
	public void refresh() {
		// Passes the current position as both the new and the old coordinates, producing a fresh
		// start-then-stop pair.
		FrameLayout view = horizontal ? horizontalView : verticalView;
		if (!scrolling && listener != null && view != null) {
			checkScroll(view.getScrollX(), view.getScrollY(), view.getScrollX(), view.getScrollY());
		}
	}

	/**
	 * If called mid-scroll, scrolling stays true, so later notifyScroll and refresh calls do
	 * nothing.
	 */
	public void stop() {
		if (horizontal) {
			horizontalView.removeCallbacks(scrollCheckTask);
			horizontalView = null;
		} else {
			verticalView.removeCallbacks(scrollCheckTask);
			verticalView = null;
		}
		scrollCheckTask = null;
	}

}
