/*
 * A horizontal strip of text tabs inside a scroll view, moved with the D-pad or by clicks.
 * onFinishInflate looks up the container, scroll view, arrows, shadows and selector by id;
 * setItemMargins supplies spacing and the item layout; setTabs then builds one child per string.
 * Left and right keys go through scrollToTab, which scrolls the target tab into view, slides the
 * selector image under it, updates arrows and shadows and reports the new index to the
 * OnItemSelectedListener. selectedIndex is shared by the key, focus and click paths.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class TabHorizontalListView extends SearchFocusRelativeLayout {

	public static int NONE = -0x1;
	public static int UNSET = -0x2;
	protected LinearLayout tabContainer = null;
	protected ImageView selectorView = null;
	protected MRHorizontalScrollView scrollView = null;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;
	private ImageView leftShadow = null;
	private ImageView rightShadow = null;
	/**
	 * Index of the selected child in tabContainer; setTabs resets it to 0.
	 */
	protected int selectedIndex = 0;
	private int firstItemLeftMargin;
	private int itemMargin;
	private int lastItemRightMargin;
	private int itemLayoutRes;
	/**
	 * Last x the selector was animated to, so an unchanged target starts no animation.
	 */
	private int selectorX = 0;
	private int tabCount = 0;
	/**
	 * Index a scrollToTab call had to defer because its tab had no width yet; -1 when nothing
	 * waits. onLayout retries it.
	 */
	private int pendingIndex = -1;
	private boolean pendingAnimate = false;

	public TabHorizontalListView(Context context) {
		super(context);
	}

	public TabHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Outside TV this makes selectorView null, so from then on selectItem changes nothing and
		// scrollToTab moves no selector; on TV the selector is only disabled.
		hideSelector();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// All these ids must exist in the inflated layout, and the scroll view must be an
		// MRHorizontalScrollView for the cast to succeed.
		if (!this.isInEditMode()) {
			tabContainer = (LinearLayout) this
					.findViewById(R.id.TabContainer);
			leftArrow = (ImageView) this.findViewById(R.id.LeftArrow);
			rightArrow = (ImageView) this.findViewById(R.id.RightArrow);
			leftShadow = (ImageView) this.findViewById(R.id.LeftShadow);
			rightShadow = (ImageView) this.findViewById(R.id.RightShadow);
			selectorView = (ImageView) this.findViewById(R.id.SelectorView);
			scrollView = (MRHorizontalScrollView) this
					.findViewById(R.id.HorizontalScrollView);
			scrollView.setSmoothScrollingEnabled(true);
			// The scroll view holds focus for the whole strip, so the selected tab stays selected
			// while its enabled state follows focus, letting its drawable tell a focused strip
			// from an unfocused one; the selector follows focus the same way.
			scrollView
					.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (tabContainer.getChildCount() != 0) {
								View view = tabContainer
										.getChildAt(selectedIndex);
								if (view != null) {
									view.setSelected(true);
									view.setEnabled(hasFocus);
								}
								if (selectorView != null) {
									selectorView.setEnabled(hasFocus);
								}

								// On losing focus, the selected tab's text, if it is an
								// MRTextView, is ellipsized at the end.
								if (!hasFocus) {
									view = tabContainer
											.getChildAt(selectedIndex);
									if (view != null) {
										if (view.findViewById(R.id.tag) != null
												&& view.findViewById(R.id.tag) instanceof MRTextView) {
											MRTextView tag = (MRTextView) view
													.findViewById(R.id.tag);
											tag.applyEllipsize(TextUtils.TruncateAt.END);
										}
									}
								}

							}
						}
					});
			scrollView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Left and right act on key down only, yet the matching key up is consumed
					// too.
					boolean processed = true;
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							int index = selectedIndex;
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
								index += 1;
							} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								index -= 1;
							}
							// An index outside the tabs returns false, so the key is left to the
							// default handling.
							processed = scrollToTab(index, true);
						}
					} else if (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						// Enter and center click the selected tab on key up; both key down and key
						// up are consumed.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							View item = tabContainer.getChildAt(selectedIndex);
							if (item != null) {
								item.performClick();
							}
						}
					} else {
						processed = false;
					}
					return processed;
				}
			});
			// Outside TV, arrows follow the scroll position: at 0 the left one hides, at the
			// maximum scroll the right one hides, in between both show. At an edge only that
			// side's arrow changes.
			if (!Utility.isTV()) {
				scrollView
						.setScrollListener(new MRHorizontalScrollView.ScrollListener() {
							@Override
							public void onScrolled(int scrollX) {
								if (scrollX == 0) {
									setLeftArrowVisible(false);
								} else if (scrollX == tabContainer
										.getMeasuredWidth()
										- scrollView.getWidth()) {
									setRightArrowVisible(false);
								} else if (scrollX > 0
										&& scrollX < tabContainer
												.getMeasuredWidth()) {
									setLeftArrowVisible(true);
									setRightArrowVisible(true);
								}
							}
						});
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Utility.LogD("my",String.format("onLayout changed=%s l=%d t=%d r=%d b=%d", String.valueOf(changed),l,t,r,b));
		super.onLayout(changed, l, t, r, b);
		// Retries a deferred scrollToTab once layout has given the tabs their sizes.
		if (this.pendingIndex >= 0) {
			scrollToTab(pendingIndex, pendingAnimate);
		}
	}

	/**
	 * Returns true when both the selected tab and the target exist, even if the move is deferred
	 * until layout; false for an index outside the tabs, which leaves the selection unchanged.
	 */
	private boolean scrollToTab(int index, boolean animate) {
		if (this.tabContainer != null && this.scrollView != null
				&& index >= 0 && index < this.tabContainer.getChildCount()) {
			View selectedView = this.tabContainer.getChildAt(selectedIndex);
			View scrollToView = this.tabContainer.getChildAt(index);

			int scrollX = 0;

			if (selectedView != null && scrollToView != null) {
				if (scrollToView.getWidth() == 0) {
					// not measured yet, retried from onLayout
					pendingIndex = index;
					pendingAnimate = animate;
				} else {
					pendingIndex = -1;
					pendingAnimate = false;

					int scrollToRight = 0;
					int scrollToLeft = 0;
					int scrollOffset = 0;

					// The span to show is the tab plus one itemMargin on each side, widened to the
					// container edge for the first and last tabs.
					if (index == this.tabContainer.getChildCount() - 1) {
						scrollToRight = this.tabContainer.getWidth();
					} else {
						scrollToRight = scrollToView.getRight() + itemMargin;
					}

					if (index == 0) {
						scrollToLeft = 0;
					} else {
						scrollToLeft = scrollToView.getLeft() - itemMargin;
					}

					int currentScrollX = scrollView.getScrollX();
					// Example, moving left: scroll 300, selected width 100, target width 80,
					// margin 10, target left 250. scrollToLeft is 240, the base step is
					// -(180/2)-10 = -100, min(-100, -60) keeps -100, and 300-100 stays at or above
					// 0, so the strip scrolls to 200. A step past 0, or the first tab, scrolls
					// fully to 0.
					if (scrollToLeft - this.scrollView.getScrollX() < 0) {
						scrollOffset = -(selectedView.getWidth() + scrollToView
								.getWidth()) / 2
								- itemMargin;
						scrollOffset = Math.min(scrollOffset, scrollToLeft - currentScrollX);
						if (scrollOffset + currentScrollX < 0 || index == 0) {
							scrollOffset = -currentScrollX;
						}
					} else if (scrollToRight - this.scrollView.getScrollX() > this.scrollView
							.getWidth()) {
						// Moving right mirrors this: at least half of both widths plus the margin,
						// more if needed to show the right edge, clamped to the maximum scroll
						// (container width minus viewport width). A fully visible target gives an
						// offset of 0.
						scrollOffset = (selectedView.getWidth() + scrollToView
								.getWidth()) / 2
								+ itemMargin;
						scrollOffset = Math.max(scrollOffset, scrollToRight - currentScrollX
								- this.scrollView.getWidth());
						if (scrollOffset + currentScrollX > this.tabContainer
								.getWidth() - this.scrollView.getWidth()
								|| index == tabCount - 1) {
							scrollOffset = this.tabContainer.getWidth()
									- this.scrollView.getWidth()
									- currentScrollX;
						}
					}
					this.scrollView.smoothScrollBy(scrollOffset, 0);
					// scrollX is where the smooth scroll will end, not where it is now; the
					// selector and arrows below are placed for that end.
					scrollX = currentScrollX + scrollOffset;

					if (this.selectorView != null) {
						// The item layout's root must be a RelativeLayout for this cast.
						RelativeLayout tabLayout = (RelativeLayout) this.tabContainer
								.getChildAt(index);
						if (tabLayout != null) {
							tabLayout.setSelected(true);
							// Centres the selector under the tab in this layout's coordinates:
							// scroll view left 20, tab left 400, tab width 80, selector width 40
							// and scrollX 200 give 20+400+40-20-200 = 240.
							int tabLayoutLeft = scrollView.getLeft()
									+ tabLayout.getLeft();
							int newSelectorX = tabLayoutLeft
									+ tabLayout.getWidth()
									/ 2 - selectorView.getWidth()
									/ 2 - scrollX;
							// Animates only when the selector is visible and its x changes;
							// without animate the move takes 0 ms.
							if (selectorX != newSelectorX
									&& selectorView.getVisibility() == VISIBLE) {
								ViewPropertyAnimator.animate(selectorView).cancel();
								ViewPropertyAnimator.animate(selectorView)
										.setDuration(animate ? 200 : 0)
										.x(newSelectorX).start();
								selectorX = newSelectorX;
							}
						}
					}

					this.setLeftArrowVisible(scrollX > 0);
					this.setRightArrowVisible(scrollX < this.tabContainer
							.getWidth() - this.scrollView.getWidth());

					// The listener receives a null parent and id 0; selectedIndex is already
					// updated when it runs.
					selectedView.setSelected(false);
					selectedIndex = index;
					scrollToView.setSelected(true);
					if (this.onItemSelectedListener != null) {
						this.onItemSelectedListener.onItemSelected(null,
								scrollToView, selectedIndex, 0);
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * On TV the selector is only disabled; elsewhere any running motion is stopped, the view is
	 * hidden and the field dropped.
	 */
	protected void hideSelector() {
		if (this.selectorView != null) {
			if (Utility.isTV()) {
				this.selectorView.setEnabled(false);
			} else {
				if (android.os.Build.VERSION.SDK_INT < 11) {			
					ViewPropertyAnimator.animate(selectorView).cancel();
					selectorView.clearAnimation();
				}			
				this.selectorView.setVisibility(View.GONE);
				this.selectorView = null;
			}
		}
	}

	/**
	 * These values are read only by setTabs, so call this first; layoutRes must contain a TextView
	 * with id tag.
	 */
	public final void setItemMargins(int first, int middle, int last, int layoutRes) {
		firstItemLeftMargin = first;
		itemMargin = middle;
		lastItemRightMargin = last;
		itemLayoutRes = layoutRes;
	}

	/**
	 * Rebuilds the tabs from tags, a null list giving none; the selection resets to 0 without
	 * notifying listeners or moving the selector.
	 */
	public final void setTabs(ArrayList<String> tags) {
		tabCount = tags == null ? 0 : tags.size();
		setLeftArrowVisible(false);
		setRightArrowVisible(false);
		this.tabContainer.removeAllViews();
		this.selectedIndex = 0;
		selectorX = 0;
		if (tabCount > 0) {
			for (int i = 0; i < tags.size(); i++) {
				String tag = tags.get(i);
				View tagView = LayoutInflater.from(getContext()).inflate(
						itemLayoutRes, null);
				((TextView) tagView.findViewById(R.id.tag)).setText(tag);
				// The tag holds the tab's index for the click handler below.
				tagView.setTag(i);
				// The scroll view keeps the focus; from API 26 a clickable view is focusable by default.
				tagView.setFocusable(false);
				LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				// With a single tab it gets both the first left margin and the last right margin.
				if (i == 0) {
					tlp.leftMargin = firstItemLeftMargin;
				} else {
					tlp.leftMargin = itemMargin;
				}
				if (i == tags.size() - 1) {
					tlp.rightMargin = lastItemRightMargin;
				}
				this.tabContainer.addView(tagView, tlp);
				tagView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// A click changes selection state only when an OnItemSelectedListener is
						// set, and it neither scrolls nor moves the selector; selectedIndex
						// changes after that listener returns, so the listener still sees the old
						// index. The click listener runs in either case.
						int index = Utility.parseInt(view.getTag());
						if (index >= 0 && index < tabContainer.getChildCount()) {
							if (onItemSelectedListener != null) {
								View selectedView = tabContainer
										.getChildAt(selectedIndex);
								View scrollToView = tabContainer
										.getChildAt(index);
								if (selectedView == null
										|| scrollToView == null)
									return;
								selectedView.setSelected(false);
								scrollToView.setSelected(true);
								onItemSelectedListener.onItemSelected(null,
										view, index, 0);
								selectedIndex = index;
							}
							if (onItemClickListener != null) {
								onItemClickListener.onItemClick(null, view,
										index, 0);
							}
						}
					}
				});
			}
		}
		// Decides whether the right arrow starts visible by comparing the container's measured
		// width with the viewport width.
		Utility.postInUIThread(new Runnable() {
			@Override
			public void run() {
				setRightArrowVisible(tabContainer.getMeasuredWidth() > scrollView.getWidth());	
			}
			
		},0);
	}

	/**
	 * Needs the selector present and proceeds when the index changes or the selector is hidden; it
	 * shows the selector, enabled only while this layout or a child has focus, and jumps without
	 * animation.
	 */
	public final void selectItem(int index) {
		if (this.selectorView != null && index >= 0
				&& index < this.tabContainer.getChildCount()
				&& (index != this.selectedIndex || this.selectorView.getVisibility() != VISIBLE)) {
			if (this.selectorView != null) {
				selectorView.setVisibility(View.VISIBLE);
				this.selectorView.setEnabled(hasFocus());
			}
			scrollToTab(index, false);
		}
	}

	/**
	 * INVISIBLE keeps the arrows' and shadows' space, so the layout does not shift when they
	 * toggle.
	 */
	private void setLeftArrowVisible(boolean visible) {
		if (visible) {
			if (this.leftArrow != null)
				this.leftArrow.setVisibility(View.VISIBLE);
			if (this.leftShadow != null)
				this.leftShadow.setVisibility(View.VISIBLE);
		} else {
			if (this.leftArrow != null)
				this.leftArrow.setVisibility(View.INVISIBLE);
			if (this.leftShadow != null)
				this.leftShadow.setVisibility(View.INVISIBLE);
		}
	}

	private void setRightArrowVisible(boolean visible) {
		if (visible) {
			if (this.rightArrow != null)
				this.rightArrow.setVisibility(View.VISIBLE);
			if (this.rightShadow != null)
				this.rightShadow.setVisibility(View.VISIBLE);
		} else {
			if (this.rightArrow != null)
				this.rightArrow.setVisibility(View.INVISIBLE);
			if (this.rightShadow != null)
				this.rightShadow.setVisibility(View.INVISIBLE);
		}
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	public final void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public final int getTabCount() {
		return tabCount;
	}

	public final boolean isEmpty() {
		return tabCount == 0;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final MRHorizontalScrollView getScrollView() {
		return scrollView;
	}

	public final void setShadowImages() {
		if (this.leftShadow != null) {
			leftShadow.setImageResource(R.drawable.topictag_left_shadow);
		}
		if (this.rightShadow != null) {
			rightShadow.setImageResource(R.drawable.topictag_right_shadow);
		}
	}
}
