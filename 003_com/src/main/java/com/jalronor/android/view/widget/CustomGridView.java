/*
 * Wraps a grid view in a frame that also holds a separate selector view, a shadow around it and a
 * top shadow, and moves that selector over the grid with D-pad keys while the grid scrolls so the
 * chosen item lines up under it. Layout is found lazily: layoutRunnable polls until the frame has
 * a height, then sets the column count, grid width, visible row and column limits and the
 * selector's base position, and measureRunnable later redoes this from the first item's real size.
 * setData resets the grid and posts initSelectionRunnable, which waits for a column count, selects
 * position 0 and opens key handling 100 ms later. Each accepted key both moves selectedPosition
 * and either slides the selector or scrolls the grid, and the next key is accepted only once that
 * move has settled. Detaching removes the posted runnables held as fields here and stops the
 * shadow pulse.
 */
package com.jalronor.android.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.GridLoadController;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.EpisodeItemView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class CustomGridView extends FrameLayout {

	/**
	 * Found by id in onFinishInflate; margins place it at the base cell (row 0, column 0), then
	 * moveSelector animates its x and y by column times itemWidth and row times itemHeight.
	 */
	protected View selector = null;

	/**
	 * Sized to the selector plus its own padding and kept over the selector's cell; hidden while
	 * the selector moves and faded in when the move ends.
	 */
	protected ImageView shadowView = null;

	/**
	 * onFinishInflate uses this child directly; most other methods check it for null first.
	 */
	protected MoliGridView gridView = null;
	/**
	 * Shown whenever the selector is below the top row, hidden on row 0.
	 */
	protected View topShadowView = null;
	/**
	 * 当前所在位置
	 */
	protected int selectorRow = 0;
	protected int selectorColumn = 0;

	/**
	 * 最大位置
	 */
	protected int maxRow = 2;
	protected int maxColumn = 2;

	/**
	 * Grid view 参数
	 */
	protected int itemHeight = 0;
	protected int itemWidth = 0;
	protected int topPadding = 0;
	protected int selectorAreaHeight = 0;
	protected int leftPadding = 0;

    /**
     * Zero until layoutRunnable runs; initSelectionRunnable waits for it because the key handler,
     * resetSelection and smoothScrollToPosition divide by it.
     */
    protected int numColumns; /* Actual value for this grid (for all item being equal length) */

	/**
	 * 数据参数
	 */
	protected int selectedPosition = 0;
	/**
	 * Cached adapter count, refreshed by updateSelectionState; requestFocus refuses focus while it
	 * is zero.
	 */
	protected int itemCount = 0;
	protected GridLoadController adapter = null;
	/**
	 * Targets that keyListener hands focus to when the grid does not consume a D-pad key; cleared
	 * on detach.
	 */
	private View leftView, rightView, upView, downView;

	/**
	 * Set once by layoutRunnable; until then the grid's key handler consumes every key.
	 */
	protected boolean measured = false;

	/**
	 * Fallback consulted only for keys the grid's own handler leaves unhandled; installed by
	 * setGridLayout.
	 */
	private View.OnKeyListener keyListener = null;

	protected boolean selectorEnabled = false;

	/**
	 * Set by onItemSelected and cleared by each accepted key; a key move is taken only while this
	 * and selectionPending are both true, so the previous move must have settled first.
	 */
	private boolean itemSelected = false;
	/**
	 * Set when the selector animation ends, when a move only scrolls the grid, and by
	 * setSelectorVisible.
	 */
	private boolean selectionPending = false;
	/**
	 * False from setData until 100 ms after initSelectionRunnable has reset the selection; D-pad
	 * presses are swallowed meanwhile.
	 */
	private boolean selectionReady = false;
	private long lastKeyTime;
	/**
	 * Blocks D-pad moves and is reported as isLoadingMore to the adapter's load callback.
	 */
	private boolean dataLoading = false;

	private boolean attached = false;

	/**
	 * Polls every 30 ms while the frame has no height, at most 31 reposts (about 0.9 s); posting
	 * stops while the view is GONE and setVisibility, focus or setData restart it with a fresh
	 * count.
	 */
	private Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isAttached())
				return;
			if (measured == false && layoutRetryCount <= 30) {
				int totalHeight = getHeight();
				if (totalHeight == 0) {
					if (getVisibility() != View.GONE) {
						layoutRetryCount++;
						postDelayed(layoutRunnable, 30);
					}
				} else {
                    // On API 11 and up the grid reports the column count it computed; below that
                    // it is derived from width, e.g. 1280 / 200 gives 6.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        numColumns = gridView.getNumColumns();
					} else {
                        numColumns = gridView.getWidth() / itemWidth;
                    }
                    if (adapter != null)
                        adapter.setNumColumns(numColumns);
                    gridView.setNumColumns(numColumns);
                    final int _numColumns = numColumns;

					// Narrows the grid to a whole number of columns so no slack is left inside it,
					// e.g. 6 * 200 = 1200 px.
					int gridWidth = _numColumns * itemWidth;
					// Set GridView Width
					if (gridWidth != gridView.getWidth()) {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gridView.getLayoutParams();
						params.width = gridWidth;
						gridView.setLayoutParams(params);
					}
					// Whole rows that fit, e.g. 700 / 240 gives 2, so maxRow is 1.
					final int _maxRow = totalHeight / itemHeight;
					maxColumn = _numColumns - 1;
					maxRow = _maxRow - 1;
					// selectorLaidOut keeps this placement to one pass; measureRunnable may still
					// overwrite it later.
					if (selector != null && !selectorLaidOut) {
						final int _selectorHeight = selector.getHeight();
						final int _selectorWidth = selector.getWidth();
						// Example: selectorAreaHeight 300, topPadding 20, itemHeight 240, selector
						// 200 high gives (150 + 20) * 1.1 - 12 - 100 = 75.
						selectorBaseY = (int) ((selectorAreaHeight / 2 + topPadding) * 1.1f - itemHeight * 0.05f - _selectorHeight / 2);
						// Centres the selector in column 0 and adds half the width left beside the
						// grid, e.g. (200/2 - 180/2) + (1280 - 1200)/2 = 50.
						selectorBaseX = (itemWidth / 2 - _selectorWidth / 2) + (getWidth() - gridWidth) / 2;
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selector.getLayoutParams();
						params.topMargin = selectorBaseY;
						params.leftMargin = selectorBaseX;
						selector.setLayoutParams(params);
						selectorLaidOut = true;
					}
					// Also unlocks the grid's key handler and lets measureRunnable proceed.
					measured = true;
				}
			}
		}
	};
	private int selectorBaseX;
	private int selectorBaseY;
	private boolean selectorLaidOut;

	private int layoutRetryCount = 0;

	/**
	 * Reads the first item view's real size and, if it differs from the size given to
	 * setGridLayout, recomputes the grid width and selector base; once it has succeeded,
	 * measureDone makes later runs return at once.
	 */
	private Runnable measureRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isAttached()) {
				return;
			}
			if (gridView != null) {
				// Drops any queued copy so the direct call from initSelectionRunnable and its own
				// 50 ms retries do not stack.
				gridView.removeCallbacks(measureRunnable);
				// Nothing to measure until layoutRunnable has run and the adapter has items.
				if (measureDone || !measured || itemCount <= 0 || itemCount <= 0) {
					return;
				}
				final View view = gridView.getFirstItemView();
				// No item view yet, or one not laid out, means another try in 50 ms.
				if (view == null) {
					gridView.postDelayed(measureRunnable, 50);
				} else {
					int width = view.getWidth();
					int height = view.getHeight();
					if (width == 0 || height == 0) {
						gridView.postDelayed(measureRunnable, 50);
					} else {
						if (itemWidth != width || itemHeight != height) {
							itemWidth = width;
							itemHeight = height;

                            // Column count stays as layoutRunnable found it; only the width per
                            // column changes here.
                            final int _numColumns = numColumns;

						    int gridWidth = _numColumns * itemWidth;
							// Set GridView Width
							if (gridWidth != gridView.getWidth()) {
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gridView.getLayoutParams();
								params.width = gridWidth;
								gridView.setLayoutParams(params);
							}
							// Unlike layoutRunnable this ignores selectorLaidOut and always
							// overwrites the base position.
							if (selector != null) {
								final int _selectorHeight = selector.getHeight();
								final int _selectorWidth = selector.getWidth();
								selectorBaseY = (int) ((selectorAreaHeight / 2 + topPadding) * 1.1f - itemHeight * 0.05f - _selectorHeight / 2);
								selectorBaseX = (itemWidth / 2 - _selectorWidth / 2) + (getWidth() - gridWidth) / 2;
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selector.getLayoutParams();
								params.topMargin = selectorBaseY;
								params.leftMargin = selectorBaseX;
								selector.setLayoutParams(params);
								selectorLaidOut = true;
							}
						}
						measureDone = true;
					}
				}
			}
		}
	};

	private boolean measureDone = false;

	/**
	 * Posted 210 ms after a scroll-only move, just after its 200 ms scroll, to snap the selected
	 * item exactly to the selector row and make it the grid's selection.
	 */
	private Runnable fixPositionRunnable = new Runnable() {
		@Override
		public void run() {
			if (gridView == null || !isAttached()) {
				return;
			}
			Utility.LogD("CustomGridView", String.format("_fixPosRunnable selectedPos=%d, selectorRow=%d, selectorColumn=%d", selectedPosition, selectorRow, selectorColumn));
            setSelectionWithOffset(selectedPosition, selectorRow * itemHeight);
		}
	};

	/**
	 * Posted when the selector animation ends before onItemSelected has fired, to push
	 * selectedPosition into the grid.
	 */
	private Runnable setSelectionRunnable = new Runnable() {
		@Override
		public void run() {
			if (gridView != null && !itemSelected && isAttached()) {
				gridView.setSelection(selectedPosition);
				Utility.LogD("CustomGridView", "_setSelectionRunnable _selectedPos=" + selectedPosition);
			}
		}
	};

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Resets the retry budget so each attach gets the full polling window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		layoutRetryCount = 0;
		attached = true;
		if (getVisibility() != View.GONE)
			postDelayed(layoutRunnable, 30);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(layoutRunnable);
		removeCallbacks(setSelectionRunnable);
		removeCallbacks(measureRunnable);
		removeCallbacks(fixPositionRunnable);
		removeCallbacks(initSelectionRunnable);
		removeCallbacks(highlightRunnable);
		cancelShadowAnimation();
		downView = upView = rightView = leftView = null;
		attached = false;
		super.onDetachedFromWindow();
	}

	public final boolean isAttached() {
		return attached;
	}

	/**
	 * Becoming visible before layout is known restarts polling, since layoutRunnable stops
	 * reposting while GONE.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility != View.GONE && !measured) {
			layoutRetryCount = 0;
			removeCallbacks(layoutRunnable);
			postDelayed(layoutRunnable, 30);
		}
		super.setVisibility(visibility);
	}

	public final void setLeftView(View view) {
		leftView = view;
	}

	public final void setUpView(View view) {
		upView = view;
	}

	/**
	 * Looks up the child views by id and installs the grid's key, focus and selection listeners;
	 * in the layout editor nothing is wired.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		selector = findViewById(R.id.GridViewSelector);
		shadowView = (ImageView) findViewById(R.id.GridViewShadowView);
		topShadowView = findViewById(R.id.TopShadowView);
		gridView = (MoliGridView) findViewById(R.id.GridView);
		gridView.setSmoothScrollbarEnabled(true);
		gridView.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Before layout is known every key is consumed, so focus cannot leave the grid.
				if (!measured) {
					handled = true;
				} else {
					final int action = event.getAction();
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (action == KeyEvent.ACTION_DOWN) {
							if (!selectionReady || dataLoading) {
								handled = true;
							} else {
								// A move is accepted only when the grid has reported a selection
								// and the previous move has finished; otherwise the press is
								// swallowed.
								if (selectionPending && itemSelected) {
									lastKeyTime = System.currentTimeMillis();

									int row = 0;
									int column = 0;
									int selectedPos = 0;
									if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
										// Down
										selectedPos = selectedPosition + numColumns;
										if (selectedPos >= itemCount && selectedPosition / numColumns != (itemCount - 1) / numColumns) {
											selectedPos = itemCount - 1;
										}
										row = selectorRow + 1;
										// Column taken from the new position so a clamped move
										// gets its real column, e.g. 13 % 6 = 1.
										column = selectedPos % numColumns;
									} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
										// Up
										selectedPos = selectedPosition - numColumns;
										// Row may go to -1 here; moveSelector clamps it to 0 and
										// the grid scrolls instead.
										row = selectorRow - 1;
										column = selectorColumn;
									} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
										// Left
										selectedPos = selectedPosition - 1;
										row = selectorRow;
										column = selectorColumn - 1;
									} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
										// Right
										selectedPos = selectedPosition + 1;
										row = selectorRow;
										column = selectorColumn + 1;
									}

									// Moves off the data or past the side columns leave handled
									// false, so keyListener passes focus to a neighbour view.
									if (column >= 0 && selectedPos >= 0 && selectedPos < itemCount && column <= maxColumn) {
										// Pending snaps and the running scroll are cancelled
										// before the new target is set.
										gridView.removeCallbacks(fixPositionRunnable);
										gridView.removeCallbacks(setSelectionRunnable);
										gridView.cancelScroll();
										selectionPending = false;
										itemSelected = false;

										selectedPosition = selectedPos;
										Utility.LogD("CustomGridView", "_selectedPos=" + selectedPosition);

										boolean needMoveSelector = false;
										if (selector != null) {
											Utility.LogD("CustomGridView", String.format("needMoveSelector currentRow=%d, currentColumn=%d, row=%d, column=%d", selectorRow, selectorColumn, row, column));
											// Clamped target compared with the current cell; when
											// they match, e.g. pressing up on row 0, the selector
											// stays and only the grid scrolls.
											int rowTmp = row < 0 ? 0 : row > maxRow ? maxRow : row;
											int columnTmp = column < 0 ? 0 : column > maxColumn ? maxColumn : column;
											if (selectorRow != rowTmp || selectorColumn != columnTmp) {
												needMoveSelector = true;
											}
										}
										// Scroll-only path: the gate reopens at once and
										// fixPositionRunnable corrects any drift after the 200 ms
										// scroll.
										if (!needMoveSelector) {
											selectionPending = true;
											// Offset selectorRow * itemHeight brings the selected
											// row to the row the selector sits on.
											smoothScrollToPosition(selectedPos, selectorRow * itemHeight, 200);
											gridView.postDelayed(fixPositionRunnable, 210);
										} else if (row > maxRow) {
											// Row out of scope
											moveSelector(row, column, true);
											smoothScrollToPosition(selectedPos, selectorRow * itemHeight, 100);
										} else {
											moveSelector(row, column, true);
											smoothScrollToPosition(selectedPos, selectorRow * itemHeight, 100);
										}

										// Highlight waits 50 ms so the grid's children have moved
										// before the item view is looked up.
										scheduleHighlightUpdate(true);
										handled = true;
									}

								} else {
									handled = true;
								}
							}
						} else {
							// Other actions on these keys, such as key up, are consumed too so
							// they never reach keyListener.
							if (action == KeyEvent.ACTION_UP) {
								lastKeyTime = 0;
							}
							handled = true;
						}
					}
				}
				// Only keys this handler leaves unhandled reach the fallback listener.
				return handled || (keyListener != null && keyListener.onKey(v, keyCode, event));
			}
		});
		// Selector shows with grid focus and hides without it; focus arriving before layout also
		// restarts polling.
		gridView.setOnFocusChangeListener(new MoliGridView.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					if (!measured) {
						layoutRetryCount = 0;
						removeCallbacks(layoutRunnable);
						postDelayed(layoutRunnable, 30);
					}
					setSelectorVisible(true);
				} else {
					setSelectorVisible(false);
				}
			}
		});
		// Second condition of the key gate: the grid has caught up with the last selection.
		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				Utility.LogD("CustomGridView", "onItemSelected pos = " + i);
				itemSelected = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

    /**
     * An empty grid refuses focus, so focus moves skip it.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
	    if (itemCount <= 0)
            return false;
		return super.requestFocus(direction, previouslyFocusedRect);
	}

	/**
	 * Must be called with the item size before layout runs, since layoutRunnable divides by
	 * itemHeight and, below API 11, by itemWidth.
	 */
	public final void setGridLayout(int w, int h, int topPadding, int leftPadding, int selectorAreaHeight) {
		this.keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				if (gridView != null) {
					// Each D-pad code returns true on both press and release, even with no
					// neighbour set, so unhandled grid keys never reach the default focus search.
					if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							if (leftView != null)
								leftView.requestFocus();
						}
						return true;
					}
					else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							if (rightView != null)
								rightView.requestFocus();
						}
						return true;
					}
					else if (i == KeyEvent.KEYCODE_DPAD_UP) {
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							if (upView != null)
								upView.requestFocus();
						}
						return true;
					}
					else if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							if (downView != null)
								downView.requestFocus();
						}
						return true;
					}
				}
				return false;
			}
		};
		itemWidth = w;
		itemHeight = h;
		// one column per item width: the layout's auto_fit grid has no column width of its own
		gridView.setColumnWidth(w);
		this.topPadding = topPadding;
		this.leftPadding = leftPadding;
		this.selectorAreaHeight = selectorAreaHeight;
	}

	public final int getItemWidth() {
		return itemWidth;
	}

	public final int getItemHeight() {
		return itemHeight;
	}

	/**
	 * The one item view scaled up; it is restored to normal scale when the highlight moves.
	 */
	private View highlightedView;

	/**
	 * Targets the item at selectedPosition only while the selector is visible; otherwise the
	 * target is null, which unscales the old item.
	 */
	private void updateHighlight(boolean animated) {
		View newSelectedView = null;
		if (selector != null && selector.getVisibility() == VISIBLE) {
			newSelectedView = gridView.getItemView(selectedPosition);
		}
		// Acts only when the target changes, so repeated calls do nothing extra.
		if (highlightedView != newSelectedView) {
			if (highlightedView != null) {
				ViewPropertyAnimator.animate(highlightedView).cancel();
				ViewHelper.setScaleX(highlightedView, 1f);
				ViewHelper.setScaleY(highlightedView, 1f);
				if (highlightedView instanceof EpisodeItemView) {
					((EpisodeItemView) highlightedView).setCompact(false);
				}
			}
			if (newSelectedView != null) {
				ViewPropertyAnimator.animate(newSelectedView).cancel();
				if (animated) {
					// Grows to 1.1x over 50 ms, or at once when not animated.
					ViewPropertyAnimator.animate(newSelectedView).scaleX(1.1f).scaleY(1.1f).setDuration(50).start();
				}
				else {
					ViewHelper.setScaleX(newSelectedView, 1.1f);
					ViewHelper.setScaleY(newSelectedView, 1.1f);
				}
				if (newSelectedView instanceof EpisodeItemView) {
					((EpisodeItemView) newSelectedView).setCompact(true);
				}
			}
			highlightedView = newSelectedView;
		}
	}

	private Runnable highlightRunnable = new Runnable() {
		@Override
		public void run() {
			if (isAttached()) {
				updateHighlight(true);
			}
		}
	};
	/**
	 * Cancels any queued update, then either waits 50 ms for an animated update or updates now
	 * without animation.
	 */
	private void scheduleHighlightUpdate(boolean delayed) {
		if (gridView != null) {
			gridView.removeCallbacks(highlightRunnable);
			if (delayed) {
				gridView.postDelayed(highlightRunnable, 50);
			}
			else {
				updateHighlight(false);
			}
		}
	}

	public final void setDataLoading(boolean val) {
		dataLoading = val;
		Utility.LogD("CustomGridView", "setIsDataLoading " + String.valueOf(dataLoading));
	}

	/**
	 * Scroll distance is the top of the first visible child plus the rows between it and the
	 * target, minus offset; e.g. 6 columns, first visible 6, top -40, target 20, itemHeight 240,
	 * offset 240 gives -40 + 2 * 240 - 240 = 200.
	 */
	private void smoothScrollToPosition(int selectedPos, int offset, int duration) {
		// With no children there is no row top to measure from.
		if (gridView == null || gridView.getChildCount() == 0)
			return;
		int firstPos = gridView.getFirstVisiblePosition();
		int selectedViewHeight = gridView.getChildAt(0).getTop();
		int distant = selectedViewHeight + (selectedPos / numColumns - firstPos / numColumns) * itemHeight;
		gridView.smoothScrollBy(distant - offset, duration);
	}

	public final int getNumColumns() {
		return numColumns;
	}

	/**
	 * Scrolls with zero duration, then sets the grid's selection so the item lands at offset
	 * pixels from the top.
	 */
	private void setSelectionWithOffset(int selectedPos, int offset) {
		if (gridView == null)
			return;
		smoothScrollToPosition(selectedPos, offset, 0);
		gridView.setSelection(selectedPos);
		if (Utility.DEBUG) {
			View view = gridView.getSelectedView();
			if (view == null) {
				Utility.LogD("CustomGridView", "offset=" + offset + " getSelectedView is null");
			} else {
				Utility.LogD("CustomGridView", "offset=" + offset + " getSelectedView top=" + view.getTop());
			}
		}
	}

	/**
	 * Returns false without change when an animated move targets the current cell; a non-animated
	 * call always re-applies, which setSelectorVisible relies on to place a newly shown selector.
	 */
	@SuppressLint("NewApi")
	private boolean moveSelector(int row, int column, boolean animate) {
		boolean result = false;
		if (selector != null) {
			Utility.LogD("CustomGridView", String.format("showSelector currentRow=%d, currentColumn=%d, row=%d, column=%d, animated=%s", selectorRow, selectorColumn, row, column, String.valueOf(animate)));
			int rowTmp = row < 0 ? 0 : row > maxRow ? maxRow : row;
			int columnTmp = column < 0 ? 0 : column > maxColumn ? maxColumn : column;
			if (selectorRow == rowTmp && selectorColumn == columnTmp && animate) {
				Utility.LogD("CustomGridView", String.format("showSelector currentRow=%d, currentColumn=%d, row=%d, column=%d", selectorRow, selectorColumn, rowTmp, columnTmp));
			} else {
				result = true;
				row = rowTmp;
				column = columnTmp;

				final int currentRow = selectorRow;
				final int currentColumn = selectorColumn;

				selectorRow = row;
				selectorColumn = column;

				if (shadowView != null && selector != null) {
					hideShadow();
					LayoutParams params = (LayoutParams) shadowView.getLayoutParams();
					// Shadow placed at the target cell, pulled out by its padding and shifted by
					// the grid's scroll.
					params.leftMargin = selectorBaseX + selectorColumn * itemWidth - shadowView.getPaddingLeft();
					params.topMargin = selectorBaseY + selectorRow * itemHeight - shadowView.getPaddingTop() - gridView.getScrollY();
					params.width = selector.getWidth() + shadowView.getPaddingLeft() + shadowView.getPaddingRight();
					params.height = selector.getHeight() + shadowView.getPaddingTop() + shadowView.getPaddingBottom();
					shadowView.setLayoutParams(params);
					ViewPropertyAnimator.animate(shadowView).cancel();
					ViewHelper.setAlpha(shadowView, 0);
					shadowView.setVisibility(INVISIBLE);
				}
				ViewPropertyAnimator animator = null;
				// A hidden selector only has its row and column updated; nothing animates.
				if (selector.getVisibility() == VISIBLE) {
					// Absolute target is base plus cell offset, e.g. base 50, column 2, itemWidth
					// 200 gives x 450.
					animator = ViewPropertyAnimator.animate(selector).x(selectorBaseX + selectorColumn * itemWidth).y(selectorBaseY + selectorRow * itemHeight).setDuration(animate ? 100 : 0).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
							hideShadow();
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							// Move done: reopen the key gate, fade the shadow in over 150 ms if
							// there is data, start its pulse after 5 s, and push the selection
							// into the grid if it has not reported one.
							selectionPending = true;
							if (shadowView != null && selector != null && adapter != null && adapter.getDataCount() > 0) {
								cancelShadowAnimation();
								shadowView.setVisibility(VISIBLE);
								ViewPropertyAnimator.animate(shadowView).cancel();
								ViewPropertyAnimator.animate(shadowView).alpha(1.0f).setDuration(150).start();
								selector.postDelayed(shadowAnimationRunnable, 5000);
							}
							if (!itemSelected)
								gridView.postDelayed(setSelectionRunnable, 0);
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
							hideShadow();
						}
					});
					animator.start();
				}
				if (topShadowView != null) {
					// Top shadow only while the selector is below the first row.
					topShadowView.setVisibility(selectorRow == 0 ? GONE : VISIBLE);
				}
			}
		}
		return result;
	}

	protected final void setSelectorVisible(boolean visible) {
		// Only acts on TV, and shows only with items, so an empty or non-TV grid never shows the selector.
		if (selector != null && Utility.isTV() && (!visible || itemCount > 0)) {
			Utility.LogD("CustomGridView", "showSelector " + String.valueOf(visible));
			if (visible) {
				selector.setVisibility(VISIBLE);
				moveSelector(selectorRow, selectorColumn, false);
			} else {
				// Below API 11 the running animation is cancelled and cleared explicitly.
				if (Build.VERSION.SDK_INT < 11) {
					ViewPropertyAnimator.animate(selector).cancel();
					selector.clearAnimation();
				}
				hideShadow();
				selector.setVisibility(GONE);
			}
			// Showing or hiding also reopens the key gate and refreshes the highlight at once.
			selectionPending = true;
			scheduleHighlightUpdate(false);
		}
	}

	/**
	 * Gives the grid the same object as adapter and load controller; setData, appendData and
	 * setAdapterListener do nothing until this has been called.
	 */
	public final void setAdapter(final GridLoadController adapter) {
		this.adapter = adapter;
		if (gridView != null) {
			gridView.setAdapter(adapter);
			gridView.setGridLoadController(this.adapter);
		}
	}

	/**
	 * Replaces the data, blocks keys until initSelectionRunnable has run, resets the grid and
	 * restarts layout polling if layout is still unknown.
	 */
	public final void setData(List<?> data) {
		if (adapter != null) {
			ImageLoader2.getInstance().setVisibleRange(0, Integer.MAX_VALUE);
			ImageLoader2.getInstance().resume();
			adapter.setData(data);
			updateSelectionState();
			Utility.LogD("CustomGridView", "begin initSelection");
			selectionReady = false;
			gridView.reset();
			post(initSelectionRunnable);
			if (!measured) {
				layoutRetryCount = 0;
				removeCallbacks(layoutRunnable);
				postDelayed(layoutRunnable, 30);
			}
		}
	}

	/**
	 * Adds items without touching the selection or the key gate.
	 */
	public final void appendData(List<?> data) {
		if (adapter != null) {
			adapter.appendData(data);
			updateSelectionState();
		}
	}

	public final GridLoadController getAdapter() {
		return adapter;
	}

	/**
	 * Puts the selection and selector on position 0; mod is the row count rounded up, e.g. 14
	 * items in 6 columns gives 3, and 0 % 3 keeps row 0.
	 */
	public final void resetSelection() {
		if (gridView == null)
			return;
		if (itemCount == 0) return;
		int pos = 0;
		Utility.LogD("CustomGridView", "setSelection pos=" + pos);
		int mod = itemCount % numColumns == 0 ? itemCount / numColumns : itemCount / numColumns + 1;
		moveSelector(Math.min(maxRow, pos % mod), pos % numColumns, false);
		setSelectionWithOffset(pos, selectorRow * itemHeight);
		selectedPosition = pos;
		Utility.LogD("CustomGridView", "setSelection _selectedPos=" + selectedPosition);
		scheduleHighlightUpdate(false);
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		if (gridView != null) {
			gridView.setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * Retries every 200 ms with no limit until numColumns is known, then resets the selection,
	 * measures items and opens keys 100 ms later.
	 */
	private Runnable initSelectionRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isAttached())
				return;
			if (numColumns != 0) {
				resetSelection();
				// Called directly; measureRunnable posts its own retries if items are not laid out
				// yet.
				measureRunnable.run();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						selectionReady = true;
					}
				}, 100);
				Utility.LogD("CustomGridView", "end initSelection");
			} else {
				postDelayed(initSelectionRunnable, 200);
			}
		}
	};

	private ValueAnimator shadowAnimator = null;
	/**
	 * Removes the pending 5 s pulse start and stops a running pulse along with its listener.
	 */
	private void cancelShadowAnimation() {
		if (shadowView != null && selector != null) {
			selector.removeCallbacks(shadowAnimationRunnable);
			if (shadowAnimator != null) {
				shadowAnimator.cancel();
				shadowAnimator.removeAllUpdateListeners();
				shadowAnimator = null;
			}
			if (Build.VERSION.SDK_INT < 11) {
				ViewPropertyAnimator.animate(shadowView).cancel();
				shadowView.clearAnimation();
			}
		}
	}
	/**
	 * Also stops any pulse, then hides the shadow with zero alpha.
	 */
	private void hideShadow() {
		if (shadowView != null && selector != null) {
			cancelShadowAnimation();
			ViewPropertyAnimator.animate(shadowView).cancel();
			ViewHelper.setAlpha(shadowView, 0);
			shadowView.setVisibility(GONE);
		}
	}

	// Pulses the shadow alpha down and back up, then holds it for the rest of each cycle
	private Runnable shadowAnimationRunnable = new Runnable() {
		@Override
		public void run() {
			cancelShadowAnimation();
			// Values 0..2600 over 6 s, about 2.3 ms each: alpha falls from 1.0 to 77/255 (about
			// 0.30) by 800, rises back to 1.0 by 1600, then stays for about 2.3 s.
			shadowAnimator = ValueAnimator.ofInt(0, 2600).setDuration(6000);
			shadowAnimator.setRepeatCount(ValueAnimator.INFINITE);
			shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (shadowView != null) {
						int val = (Integer) animation.getAnimatedValue();
						if (val <= 800) {
							float alpha = (255.0f - 178.0f * (float) val / 800.0f) / 255.0f;
							ViewHelper.setAlpha(shadowView, alpha);
						} else if (val <= 1600) {
							float alpha = (77.0f + 178.0f * (val - 800) / 800.0f) / 255.0f;
							ViewHelper.setAlpha(shadowView, alpha);
						}
					}
				}
			});
			shadowAnimator.start();
		}
	};

	/**
	 * Passes the callback to the adapter; without an adapter nothing happens.
	 */
	public final void setAdapterListener(GridLoadController.GridLoadCallback listener) {
		if (adapter != null)
			adapter.setGridLoadCallback(listener);
	}

	/**
	 * Told when the last row of the grid is drawn.
	 */
	public interface AdapterListener {
		void onEndReached();
	}

	/**
	 * Wraps the listener so more can always load, loading state follows dataLoading, and a page
	 * request becomes onEndReached; setDataLoading(true) therefore also blocks D-pad moves while a
	 * page loads.
	 */
	public final void setAdapterListener(final AdapterListener listener) {
		setAdapterListener(new GridLoadController.GridLoadCallback() {
			@Override
			public boolean canLoadMore() {
				return true;
			}

			@Override
			public boolean isLoadingMore() {
				return dataLoading;
			}

			@Override
			public void loadNextPage() {
				listener.onEndReached();
			}
		});
	}

	public final void setEdgeListener(MoliGridView.OnEdgeListener listener) {
		if (gridView != null)
			gridView.setOnEdgeListener(listener);
	}

	/**
	 * Recounts items; with focus the selector is shown (only if there are items), and an unfocused
	 * empty grid hides it and returns it to row 0, column 0.
	 */
	private void updateSelectionState() {
		itemCount = getItemCount();
		if (gridView != null && gridView.isFocused()) {
			setSelectorVisible(true);
		} else if (itemCount <= 0) {
			setSelectorVisible(false);
			moveSelector(0, 0, false);
		}
	}

	/**
	 * Zero when no adapter is set.
	 */
	public final int getItemCount() {
		return adapter != null ? adapter.getDataCount() : 0;
	}

	public final Object getItem(int i) {
		if (adapter != null)
			return adapter.getItem(i);
		return null;
	}

	public final MoliGridView getGridView() {
		return gridView;
	}
}
