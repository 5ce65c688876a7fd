/*
 * Builds a vertical navigation menu of NavItemView rows inside a scroll view and drives it with
 * the D-pad or with touch. Two indices are tracked: currentIndex is the row under the remote's
 * cursor, and selectedIndex is the row last chosen with center/enter or a click. In locked mode
 * the two move together. scrollToItem moves the cursor: it scrolls just enough to show the row,
 * updates the arrow hints and, on TV, animates the selector image and its shadow onto the row. If
 * rows have not been measured yet, the move is stored as pendingIndex and replayed from onLayout.
 * selectItem records the chosen row and reports its tag to the ItemTagListener.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRScrollView;
import com.jalronor.android.view.widget.SearchFocusRelativeLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class NavigationView extends SearchFocusRelativeLayout
{
	public interface ItemTagListener
	{
		public void onTagSelected(Object tag);
	}
	
	protected LinearLayout navContainer = null;
	protected ImageView selectorView = null;
	protected MRScrollView scrollView = null;

	private ImageView topArrowView = null;
	private ImageView bottomArrowView = null;
	private ImageView topShadowView = null; // 顶部渐变色区域
	private ImageView bottomShadowView = null;// 底部渐变色区域

	/**
	 * Index of the chosen row. On TV it has a gray background while the cursor is elsewhere.
	 */
	protected int selectedIndex = 0;
	protected ImageView shadowView; // 整体阴影背景
	private int shadowY = 0; // 阴影跟随selectorView移动
	private int itemCount = 0; // 总共项数
	int currentIndex = 0; // 遥控器当前的项

	private int itemWidth = getResources().getDimensionPixelSize(R.dimen.dp_180);
	private int itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_60);
	private int firstItemTopMargin;
	private int lastItemBottomMargin;
	private int itemSpacing;
	private ArrayList<Object> itemTags = null; // 与各项一一对应的Tag

	/**
	 * When true, moving the cursor also selects the row, and selectItem does nothing.
	 */
	boolean locked = false;

	private AdapterView.OnItemSelectedListener itemSelectedListener;
	private ItemTagListener tagListener = null;

	private long lastMoveTime = 0;
	private final int moveThrottleMillis = 150;

	public NavigationView(Context context)
	{
		super(context);
	}

	public NavigationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// itemTags is the same list the caller passed to setItemsWithTags, so clearing it here
		// also empties the caller's list.
		if (itemTags != null)
		{
			itemTags.clear();
			itemTags = null;
		}
		super.onDetachedFromWindow();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
		navContainer = (LinearLayout) findViewById(R.id.NavContainer);
		topArrowView = (ImageView) findViewById(R.id.NavUpArrow);
		bottomArrowView = (ImageView) findViewById(R.id.NavDownArrow);
		selectorView = (ImageView) findViewById(R.id.SelectorView);
		shadowView = (ImageView) findViewById(R.id.ShadowView);
		// Only TV builds keep the selector image. Elsewhere it is removed, and every selector and
		// shadow step is skipped.
		if (!Utility.isTV()) {
			removeView(selectorView);
			selectorView = null;
		}
		scrollView = (MRScrollView) findViewById(R.id.NavScrollView);
		scrollView.setSmoothScrollingEnabled(true);

		scrollView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (navContainer.getChildCount() == 0)
					return;
				if (hasFocus) {
					// On regaining focus the cursor returns to the chosen row. On losing focus the
					// selector is hidden and the cursor row is unhighlighted.
					scrollToItem(selectedIndex, false);
				} else {
					if (selectorView != null) {
						if (Build.VERSION.SDK_INT < 11) {
							ViewPropertyAnimator.animate(selectorView).cancel();
							selectorView.clearAnimation();
						}
						selectorView.setVisibility(View.INVISIBLE);
					}
					deselectItem(currentIndex);
				}
			}
		});
		scrollView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Up and down keys are always consumed, even at the first or last row, so focus
				// cannot leave the menu vertically.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						long currentTime = System.currentTimeMillis();
						// The initial lastMoveTime of 0 skips the test, so the first
						// press is never throttled. Later presses within 150 ms are dropped.
						if (lastMoveTime != 0
								&& currentTime - lastMoveTime < moveThrottleMillis)
							return true;
						int i = currentIndex;
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							i = currentIndex + 1;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							i = currentIndex - 1;
						}
						if (i >= 0 && i < itemCount) {
							lastMoveTime = currentTime;
							return scrollToItem(i, true);
						}
					}
					return true;
				}
				// Selection happens on key release; the press is consumed as well.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						selectItem(currentIndex);
					}
					return true;
				}
				return false;
			}
		});
		// TV builds stop here, so the scroll listener that toggles the arrows is installed only on
		// other devices.
		if (Utility.isTV())
			return;
		scrollView.setOnScrollChangedListener(new MRScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int scrollY) {
				if (scrollY == 0) {
					// 隐藏向上箭头和渐变色袖子
					setTopArrowsVisible(false);
				} else if (scrollY == navContainer.getMeasuredHeight() - scrollView.getHeight()) {
					// 隐藏向下箭头和渐变色袖子
					setBottomArrowsVisible(false);
				} else if (scrollY > 0 && scrollY < navContainer.getMeasuredHeight()) {
					// 所有箭头和渐变色袖子都显示出来
					setTopArrowsVisible(true);
					setBottomArrowsVisible(true);
				}
			}
		});
	}

	/**
	 * Index of a cursor move requested before its row had a height; -1 means none is pending.
	 */
	private int pendingIndex = -1;
	private boolean pendingSmoothScroll = false;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Replays the deferred move after each layout, until scrollToItem finds the row measured
		// and resets pendingIndex.
		if (pendingIndex >= 0)
		{
			scrollToItem(pendingIndex, pendingSmoothScroll);
		}
	}

	/**
	 * Values are only stored here and take effect on rows that setItemsWithTags creates
	 * afterwards. The width goes to the scroll view and the selector, not to the rows, which keep
	 * itemWidth.
	 */
	public final void setItemLayout(int width, int margin, int h, int selectorHeight, int marginTop, int margin_vertical_p, int marginBottom)
	{
		itemHeight = h;
		firstItemTopMargin = marginTop;
		lastItemBottomMargin = marginBottom;
		itemSpacing = margin_vertical_p;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		lp.width = width;
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		if (selectorView != null)
		{
			lp = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();
			lp.width = width;
			lp.height = selectorHeight;
			lp.leftMargin = margin;

			lp = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
			// The shadow is the selector's size plus the shadow's own padding, and is shifted left
			// by its left padding so that the padding surrounds the selector.
			lp.width = width + shadowView.getPaddingLeft() + shadowView.getPaddingRight();
			lp.height = selectorHeight + shadowView.getPaddingBottom() + shadowView.getPaddingTop();
			lp.leftMargin = margin - shadowView.getPaddingLeft();
		}
	}

	/**
	 * The titles themselves serve as tags, and the first row starts out selected.
	 */
	public final void setItems(ArrayList<String> list)
	{
		if (list != null)
		{
			ArrayList<Object> tagList = new ArrayList<Object>();
			tagList.addAll(list);
			setItemsWithTags(list, tagList, 0);
		}
	}

	public final void setItemsWithTags(ArrayList<String> list, ArrayList<Object> tagList, int select)
	{
		// Old rows are removed first, so an invalid call, such as an empty list or fewer tags than
		// titles, leaves the menu empty with itemTags set to null.
		itemCount = list == null ? 0 : list.size();
		setTopArrowsVisible(false);
		setBottomArrowsVisible(false);
		navContainer.removeAllViews();
		itemTags = null;
		if (itemCount <= 0 || tagList == null || itemCount > tagList.size())
			return;

		// An out-of-range select falls back to row 0.
		selectedIndex = select < 0 || select >= list.size() ? 0 : select;
		currentIndex = selectedIndex;
		itemTags = tagList;
		for (int i = 0; i < list.size(); i++)
		{
			NavItemView navItem = (NavItemView) LayoutInflater.from(getContext()).inflate(
					R.layout.navigation_item_layout, null);
			navItem.setTitle(list.get(i));
			navItem.setTag(tagList.get(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			if (i == 0)
				lp.topMargin = firstItemTopMargin;
			else
				lp.topMargin = itemSpacing;
			if (i == list.size() - 1)
				lp.bottomMargin = lastItemBottomMargin;
			navContainer.addView(navItem, lp);
			final int index = i;
			// A click moves the cursor to the row without animation and then selects it.
			navItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollToItem(index, false);
					selectItem(index);
				}
			});
		}
		// Posted so that the check runs after the new rows have been measured. The down arrow
		// shows only when the content is taller than the viewport.
		Utility.postInUIThread(
				new Runnable() {public void run() {setBottomArrowsVisible(navContainer.getMeasuredHeight() > scrollView.getHeight());}},
				0);
	}

	private boolean scrollToItem(int index, boolean smooth) {
		if (navContainer == null || scrollView == null || index < 0 || index >= navContainer.getChildCount())
			return false;
		// The row at currentIndex must exist, so a move from a cursor that is out of range fails.
		View currentItem = navContainer.getChildAt(currentIndex);
		View newItem = navContainer.getChildAt(index);
		if (currentItem == null || newItem == null)
			return false;

		// A zero height means layout has not run yet, so the move is deferred to onLayout and
		// reported as handled.
		if (newItem.getHeight() == 0) {
			pendingIndex = index;
			pendingSmoothScroll = smooth;
			return true;
		} else {
			pendingIndex = -1;
			pendingSmoothScroll = false;
		}

		int newItemBottom = 0; // 选中项的底边到顶层布局的距离
		int newItemTop = 0; //选中项的顶边到顶层布局的距离
		// The first and last rows use the container's own edges, so their outer margins are
		// scrolled into view as well.
		if (index == navContainer.getChildCount() - 1) {
			newItemBottom = navContainer.getHeight();
		} else {
			newItemBottom = newItem.getBottom() + itemSpacing;
		}

		if (index == 0) {
			newItemTop = 0;
		} else {
			newItemTop = newItem.getTop() - itemSpacing;
		}

		int marginFix = 0;
		int scrollEdge = scrollView.getScrollY();
		int distance = index > currentIndex ? index - currentIndex : currentIndex - index;
		// A one-step move scrolls by a full row pitch rather than the minimum. For example, with
		// rows of 60 and spacing 10, moving down one row whose bottom falls below the viewport
		// scrolls by (60+60)/2 + 10 = 70. Jumps of more than one row scroll only until the row's
		// edge is visible. In both directions the result is clamped to the range from 0 to the
		// content height minus the viewport height.
		if ((marginFix = newItemTop - scrollView.getScrollY()) < 0) {
			marginFix = distance > 1 ? marginFix : (-(currentItem.getHeight() + newItem.getHeight()) / 2 - itemSpacing);
			if (scrollEdge + marginFix < 0) {
				marginFix = -scrollEdge;
			}
		} else if ((marginFix = newItemBottom - scrollView.getScrollY()) > scrollView.getHeight()) {
			marginFix = distance > 1 ? (marginFix  - scrollView.getHeight())
					: ((currentItem.getHeight() + newItem.getHeight()) / 2 + itemSpacing);
			if (scrollEdge + marginFix > navContainer.getHeight() - scrollView.getHeight()) {
				marginFix = navContainer.getHeight() - scrollView.getHeight() - scrollEdge;
			}
		} else
			marginFix = 0;
		scrollView.smoothScrollBy(0, marginFix);
		// smoothScrollBy animates, so the expected final scroll position is tracked here instead
		// of being read back from getScrollY.
		scrollEdge += marginFix;
		setTopArrowsVisible(scrollEdge > 0);
		setBottomArrowsVisible(scrollEdge < (navContainer.getHeight() - scrollView.getHeight()));
		if (newItem != null) {
			// Only the row being left loses its highlight. In locked mode it is also re-enabled,
			// because the disabled state marks the chosen row.
			if (currentIndex != index) {
				currentItem.setSelected(false);
				if (locked) {
					currentItem.setEnabled(true);
				}
				setItemFocused(currentItem, false);
			}
			currentIndex = index;
			if (locked) {
				selectedIndex = currentIndex;
			}
		}

		if (selectorView != null) {
			View item = navContainer.getChildAt(currentIndex);
			if (item != null) {
				View selectedItem = navContainer.getChildAt(selectedIndex);
				if (selectedItem != null) {
					// The chosen row is transparent while the cursor is on it and gray while the
					// cursor is elsewhere.
					setItemBackground(selectedItem, currentIndex == selectedIndex ? R.color.color_transparent : R.drawable.bg_gray_shape);
				}
				if (selectorView.getVisibility() != View.VISIBLE) {
					selectorView.setVisibility(View.VISIBLE);
				}
				// Vertically centers the selector on the row, measured from the scroll view's top
				// and corrected by the expected scroll position.
				float endY = scrollView.getTop() + item.getTop() + item.getHeight() / 2 - selectorView.getHeight() / 2
						- scrollEdge;
				ViewPropertyAnimator.animate(selectorView).cancel();
				ViewPropertyAnimator.animate(selectorView).y(endY).setDuration(
						smooth ? (int) 100 : (int) 0).start();
				// The shadow is hidden during the move. At the end the row under the cursor is
				// marked selected and, if the menu has focus, scaled up. The row is read through
				// currentIndex when the animation ends, not captured when it starts.
				ViewPropertyAnimator.animate(selectorView).setListener(new AnimatorListenerAdapter() {
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						setShadowVisible(false);
					}

					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						View currentItem = navContainer.getChildAt(currentIndex);
						if (currentItem != null && currentItem instanceof NavItemView) {
							((NavItemView) currentItem).setSelected(true);
							if (locked) {
								((NavItemView) currentItem).setEnabled(false);
							}
							if (hasFocus()) {
								setItemFocused(currentItem, true);
							}
						}
						setShadowVisible(true);
					}
				});
				shadowY = (int) endY;
			}
		}
		// Reports selectedIndex rather than currentIndex, so the two differ unless locked.
		if (itemSelectedListener != null)
			itemSelectedListener.onItemSelected(null, newItem, selectedIndex, 0);
		return true;
	}

	public final void deselectItem(int index)
	{
		View item = navContainer.getChildAt(index);
		if (item != null)
		{
			item.setSelected(false);
			setItemFocused(item, false);
			if (Utility.isTV()) {
				if (index == selectedIndex) {
					setItemBackground(item, R.drawable.bg_gray_shape);
				}
			}
		}
		setShadowVisible(false);
	}

	/**
	 * Row state uses enabled as the chosen flag: the chosen row is disabled and the previous one
	 * is re-enabled. The tag listener fires whenever the row exists, even if it was already
	 * chosen.
	 */
	public final void selectItem(int index)
	{
		if (locked)
			return;
		View item = navContainer.getChildAt(index);
		if (item != null)
		{
			if (item.isEnabled())
			{
				item.setEnabled(false);
				if (selectedIndex != index) {
					// 去掉上一次选中项的标志
					View lastSelectedItem = navContainer.getChildAt(selectedIndex);
					if (lastSelectedItem != null) {
						lastSelectedItem.setEnabled(true);
					}
					if (Utility.isTV()) {
						setItemBackground(lastSelectedItem, R.color.color_transparent);
					}
				}
				selectedIndex = index;
			}
		}
		if (tagListener != null && item != null)
			tagListener.onTagSelected(item.getTag());
	}

	private void setTopArrowsVisible(boolean visible)
	{
		if (visible)
		{
			if (topArrowView != null)
				topArrowView.setVisibility(View.VISIBLE);
			if (topShadowView != null)
				topShadowView.setVisibility(View.VISIBLE);
		}
		else
		{
			if (topArrowView != null)
				topArrowView.setVisibility(View.INVISIBLE);
			if (topShadowView != null)
				topShadowView.setVisibility(View.INVISIBLE);
		}
	}

	private void setBottomArrowsVisible(boolean visible)
	{
		if (visible)
		{
			if (bottomArrowView != null)
				bottomArrowView.setVisibility(View.VISIBLE);
			if (bottomShadowView != null)
				bottomShadowView.setVisibility(View.VISIBLE);
		}
		else
		{
			if (bottomArrowView != null)
				bottomArrowView.setVisibility(View.INVISIBLE);
			if (bottomShadowView != null)
				bottomShadowView.setVisibility(View.INVISIBLE);
		}
	}

	public final void setFocusSearchInterceptor(ItemTagListener listener)
	{
		this.tagListener = listener;
	}

	public final int getItemCount()
	{
		return itemCount;
	}

	/**
	 * Clicking the chosen row runs its click listener, which moves the cursor there and selects it
	 * again.
	 */
	public final void clickSelectedItem()
	{
		if (navContainer != null && navContainer.getChildCount() > 0 && currentIndex < navContainer.getChildCount())
		{
			View selectedItem = navContainer.getChildAt(selectedIndex);
			if (selectedItem != null)
				selectedItem.performClick();
		}
	}

	public final View getScrollView()
	{
		return scrollView;
	}

	/**
	 * Scaling is applied immediately, with zero duration. Focused rows grow by 7% in width and 10%
	 * in height.
	 */
	private static void setItemFocused(View view, boolean focused)
	{
		if (view != null)
		{
			if (focused)
			{
				ViewPropertyAnimator.animate(view).cancel();
				ViewPropertyAnimator.animate(view).scaleX(1.07f).scaleY(1.1f).setDuration(0).start();
			}
			else
			{
				ViewPropertyAnimator.animate(view).cancel();
				ViewPropertyAnimator.animate(view).scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
			}
		}
	}

	private void setShadowVisible(Boolean show)
	{
		if (shadowView != null && selectorView != null && Utility.isTV()) {
			if (show) {
				ViewPropertyAnimator.animate(shadowView).cancel();
				// The shadow is positioned at the selector's last target, raised by its top
				// padding so that it frames the selector.
				float shadowEndY = shadowY - shadowView.getPaddingTop();
				ViewPropertyAnimator.animate(shadowView).y(shadowEndY).setDuration(0).start();
				shadowView.setVisibility(View.VISIBLE);
			} else {
				shadowView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setItemBackground(View view, int id) {
		if (view != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(getResources().getDrawable(id));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(id));
			}
		}
	}
}
