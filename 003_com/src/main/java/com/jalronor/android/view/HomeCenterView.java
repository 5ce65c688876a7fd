/*
 * Hosts a tab strip and a container that holds one HomeTileScrollView page per tab, and keeps the
 * selected tab and the shown page in step. bindData rebuilds every page from a HomeData. switchTab
 * slides the current page out and the target in over 150 ms, and then refreshTileVisibility hides
 * all other pages and builds tiles only for the current page and its neighbors. focusSearch
 * decides for each direction whether focus stays in the strip, enters the tiles or crosses to a
 * neighboring page. It records lastFocusView so focus can return to the same tile.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.homedata.HomeDataCache;
import com.jalronor.android.holder.TileViewCache;
import com.jalronor.android.model.HomeData;
import com.jalronor.android.model.TileData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliHScrollView;
import com.jalronor.android.view.widget.SearchFocusFrameLayout;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

public class HomeCenterView extends SearchFocusFrameLayout {
	private HomeDataCache.RequestListener listener = null;

	private HomeTabListView tabList;
	private RelativeLayout tileContainer;
	private HomeTileScrollView userTabView, liveTabView;

	private int currentIndex;
	private int savedIndex;
	/**
	 * Is -1 until binding. After that it holds the latest target given to switchTab, so another
	 * request for that target is ignored.
	 */
	private int pendingIndex = -1;
	/**
	 * Tile that focus last left when moving up or down out of the container, restored when focus
	 * comes back from the tab strip.
	 */
	private View lastFocusView;

	public HomeCenterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeCenterView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		tabList = (HomeTabListView) findViewById(R.id.HomeTabListView);
		tileContainer = (RelativeLayout) findViewById(R.id.HomeListContainerLayout);
		if (tabList != null) {
			tabList.setItemMargins(DimenUtil.scaleSize(120), getResources().getDimensionPixelSize(R.dimen.dp_50), getResources().getDimensionPixelSize(R.dimen.dp_80), R.layout.hometablist_itemlayout);
		}
		if (tabList != null) {
			// Selecting a tab in the strip switches the page below it.
			tabList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					switchTab(position);
				}

				@Override
				public final void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		super.onFinishInflate();
	}

	public final void setListener(HomeDataCache.RequestListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		TileViewCache.getInstance().clear();
		super.onDetachedFromWindow();
	}

	public final void bindData(final HomeData data) {
		if (data == null || data.tabs == null || data.tabs.size() <= 0)
			return;
		// Index of the last tab flagged isStart, or -1; any value not above 0 leaves page 0
		// selected.
		int start = -1;
		currentIndex = 0;
		ArrayList<String> tabNames = new ArrayList<String>();
		// Old pages are reset before removal, and the type shortcuts are dropped because their
		// pages no longer exist.
		for (int i = 0; i < tileContainer.getChildCount(); i++) {
			HomeTileScrollView tileView = (HomeTileScrollView) tileContainer.getChildAt(i);
			tileView.reset();
		}
		tileContainer.removeAllViews();
		userTabView = null;
		liveTabView = null;
		for (int i = 0; i < data.tabs.size(); i++) {
			HomeData.HomeTabData tabData = data.tabs.get(i);
			tabNames.add(Utility.checkNullString(tabData.name));
			HomeTileScrollView tileView = (HomeTileScrollView) LayoutInflater.from(getContext()).inflate(R.layout.hometilescrollview_layout, null);
			tileView.setTileActionListener(listener);
			tileView.setTiles(tabData == null ? null : tabData.tileList);
			// For type 1 or -1 the direction alone decides: direction 0 moves to the next tab and
			// direction 1 to the previous one, using -100 for the remapped pair. Other type values
			// do nothing, and moves past either end are dropped.
			tileView.setOnScrollEdgeListener(new MoliHScrollView.OnScrollEdgeListener() {
				@Override
				public final void onScrollEdge(int direction, int type) {
					if ((direction == 0 && type == -1) || (direction == 1 && type == 1))
						type = -100;
					if (direction == 0 && (type == 1 || type == -100)) {
						int switchTabIndex = currentIndex + 1;
						if (switchTabIndex >= 0 && switchTabIndex < data.tabs.size()) {
							switchTab(switchTabIndex);
						}
					} else if (direction == 1 && (type == -1 || type == -100)) {
						int switchTabIndex = currentIndex - 1;
						if (switchTabIndex >= 0 && switchTabIndex < data.tabs.size()) {
							switchTab(switchTabIndex);
						}
					}
				}
			});
			// If several tabs share the User or Live type, the last of them is kept.
			if (tabData.type == TileData.TileDataType.User.ordinal()) {
				userTabView = tileView;
			} else if (tabData.type == TileData.TileDataType.Live.ordinal()) {
				liveTabView = tileView;
			}
			// -1 and -1 are MATCH_PARENT for width and height, so every page fills the container
			// and pages overlap.
			tileContainer.addView(tileView, -1, -1);
			if (tabData.isStart)
				start = i;
		}
		if (start > 0) {
			currentIndex = start;
		}
		else
		{
			currentIndex = 0;
		}
		// Matching pendingIndex to the start page makes switchTab ignore a request for it.
		pendingIndex = currentIndex;
		refreshTileVisibility();
		tabList.setListener(listener);
		tabList.bindTabs(data, tabNames);
		tabList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Posted so that selection and focus are applied after the current pass over the newly
		// bound tabs. savedIndex is recorded only here.
		tabList.post(new Runnable() {
			@Override
			public final void run() {
				tabList.selectItem(currentIndex);
				savedIndex = currentIndex;
				tabList.requestTabFocus();
			}
		});
	}

	private void switchTab(final int toIndex) {
		// Ignores the page already shown, the page already switching in, and indexes with no page.
		if (currentIndex == toIndex || pendingIndex == toIndex)
			return;
		final HomeTileScrollView currentTabView = getTileAt(currentIndex);
		final HomeTileScrollView toTabView = getTileAt(toIndex);
		if (currentTabView == null || toTabView == null)
			return;
		pendingIndex = toIndex;
		tabList.selectItem(toIndex);
		lastFocusView = null;
		// Only the outgoing and incoming pages stay visible during the slide.
		for (int i = 0; i < tileContainer.getChildCount(); i++) {
			if (i != toIndex && i != currentIndex) {
				View child = tileContainer.getChildAt(i);
				child.clearAnimation();
				child.setVisibility(View.GONE);
			}
		}
		currentTabView.clearAnimation();
		currentTabView.setVisibility(View.VISIBLE);
		// The outgoing page refuses focus and the incoming page accepts it, so focus cannot land
		// on the page sliding away.
		currentTabView.setDescendantFocusability(HomeTileScrollView.FOCUS_BLOCK_DESCENDANTS);
		toTabView.clearAnimation();
		toTabView.setVisibility(View.VISIBLE);
		toTabView.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
		toTabView.scrollTo(0, 0);

		Animation animOut = null;
		Animation animIn = null;
		// Moving to a higher index slides the old page left by its own width and brings the new
		// one in from the right; a lower index mirrors this.
		if (toIndex > currentIndex) {
			animOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			animIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		} else {
			animOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			animIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		}
		animOut.setDuration(150);
		// fillAfter holds the outgoing page at its end position until refreshTileVisibility hides
		// it.
		animOut.setFillAfter(true);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				refreshTileVisibility();
			}
		});
		animIn.setDuration(150);
		animIn.setFillAfter(true);
		currentTabView.startAnimation(animOut);
		toTabView.startAnimation(animIn);
		// Updated before the animation ends, so the refresh in onAnimationEnd already treats
		// toIndex as current.
		currentIndex = toIndex;
	}

	private void refreshTileVisibility() {
		for (int i = 0, count = tileContainer.getChildCount(); i < count; i++) {
			HomeTileScrollView tileView = getTileAt(i);
			if (tileView != null) {
				// For example, with currentIndex 2 pages 1 to 3 build and track tiles and all
				// others clear them, while every page except 2 is hidden.
				if (i >= currentIndex - 1 && i <= currentIndex + 1) {
					tileView.buildTiles();
					tileView.trackTiles();
				} else {
					tileView.clearTiles();
				}
				if (i != currentIndex) {
					tileView.clearAnimation();
					tileView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View view = super.focusSearch(focused, direction);
		if (DimenUtil.isDescendant(tabList, focused)) {
			// Left and right inside the strip block the tiles; a result outside the strip becomes
			// null, so focus stays put.
			if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
				tileContainer.setDescendantFocusability(HomeTileScrollView.FOCUS_BLOCK_DESCENDANTS);
				tabList.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
				if (!DimenUtil.isDescendant(tabList, view)) {
					return null;
				}
			} else if (direction == View.FOCUS_DOWN) {
				// Down from the strip returns to the remembered tile if it is still inside the
				// container, or else to the current page's edge tile.
				tileContainer.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
				tabList.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
				if (DimenUtil.isDescendant(tileContainer, this.lastFocusView))
					return this.lastFocusView;
				if (getTileAt(currentIndex) != null)
					return getTileAt(currentIndex).findEdgeTile(direction);
			}
		} else if (DimenUtil.isDescendant(tileContainer, focused)) {
			if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
				tabList.setDescendantFocusability(HomeTileScrollView.FOCUS_BLOCK_DESCENDANTS);
				tileContainer.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
				// When the normal search would leave the page sideways, the neighbor of the
				// selected tab is switched in and its edge tile facing the direction of travel
				// gets focus. With no neighbor or no edge tile the result is null.
				if (!DimenUtil.isDescendant(tileContainer, view)) {
					View toFocusedView = null;
					int toIndex = tabList == null ? -1 : direction == View.FOCUS_LEFT ? tabList.getSelectedIndex() - 1 : direction == View.FOCUS_RIGHT ? tabList.getSelectedIndex() + 1 : -1;
					if (toIndex >= 0 && toIndex < tabList.getTabCount()) {
						this.switchTab(toIndex);
						HomeTileScrollView tile = getTileAt(toIndex);
						toFocusedView = tile.findEdgeTile(direction);
					}
					if (toFocusedView != null || direction != View.FOCUS_LEFT) {
						if (toFocusedView != null && this.getCurrentTile() != null) {
							final View f = toFocusedView;
							// The notify runs 50 ms later. getCurrentTile already returns the new
							// page because switchTab updated currentIndex.
							this.getCurrentTile().postDelayed(new Runnable() {
								@Override
								public final void run() {
									getCurrentTile().notifyFocusRect(f);
								}
							}, 50);
						}
						return toFocusedView;
					}
					return null;
				} else {
					return view;
				}
			} else if (direction == View.FOCUS_UP) {
				// Leaving the tiles upward remembers the tile and sends focus to the selected tab.
				if (!DimenUtil.isDescendant(tileContainer, view)) {
					tabList.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
					tileContainer.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
					this.lastFocusView = focused;
					return tabList.getSelectedTab();
				} else {
					return view;
				}
			} else if (direction == View.FOCUS_DOWN) {
				// Leaving downward also remembers the tile but keeps the normal search result.
				if (!DimenUtil.isDescendant(tileContainer, view)) {
					tileContainer.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
					this.lastFocusView = focused;
					return view;
				} else {
					return view;
				}
			}
		}
		return view;
	}

	/**
	 * Returns null for any index outside the container's children.
	 */
	private HomeTileScrollView getTileAt(int index) {
		return index >= 0 && index < tileContainer.getChildCount() ? (HomeTileScrollView) tileContainer.getChildAt(index) : null;
	}

	public final View getLastFocusView() {
		return lastFocusView;
	}

	public final void onTabFocus(Object param) {
		// Hiding the selected tab's hint also stores its version as seen. Only a HomeTabListView
		// param moves focus: to the remembered tile if it is visible, otherwise to the current
		// page's edge tile for a downward move.
		if (tabList != null)
			tabList.hideVersionHints();
		if (param == null || !(param instanceof HomeTabListView))
			return;
		if (lastFocusView != null && lastFocusView.getVisibility() == View.VISIBLE) {
			lastFocusView.requestFocus();
		} else {
			HomeTileScrollView tile = this.getTileAt(currentIndex);
			View toFocus = tile == null ? null : tile.findEdgeTile(View.FOCUS_DOWN);
			if (toFocus != null)
				toFocus.requestFocus();
		}
	}

	public final boolean onChildFocusRequest(View child) {
		// Inside the strip, or on any non-TV device, a shown page other than savedIndex is
		// switched back and true is returned. On TV, a request from elsewhere is redirected to the
		// selected tab, and the child is remembered if it is a tile.
		if (DimenUtil.isDescendant(tabList, child) || !Utility.isTV()) {
			if (currentIndex == savedIndex) {
				return false;
			} else {
				this.switchTab(savedIndex);
				return true;
			}
		}
		if (tabList != null && tabList.getSelectedTab() != null) {
			tabList.setDescendantFocusability(HomeTileScrollView.FOCUS_AFTER_DESCENDANTS);
			if (DimenUtil.isDescendant(tileContainer, child)) {
				this.lastFocusView = child;
			}
			tabList.getSelectedTab().requestFocus();
			return true;
		}
		return false;
	}

	public final boolean onKeyNavigate(int keyCode) {
		// Left, right and down all send focus to the selected tab and report it handled.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (tabList != null) {
				View selTab = tabList.getSelectedTab();
				if (selTab != null) {
					selTab.requestFocus();
					return true;
				}
			}
		}
		return false;
	}

	public final void dispatchData(Object param) {
		if (param == null)
			return;
		// The Integer -96 goes to the Live page and any other non-null value to the User page;
		// nothing happens when that page is absent.
		if (param instanceof Integer && (Integer) param == -96) {
			if (liveTabView != null)
				liveTabView.selectTileByValue(param, TileData.TileDataType.Live.ordinal());
		} else {
			if (userTabView != null)
				userTabView.selectTileByValue(param, TileData.TileDataType.User.ordinal());
		}
	}

	public final HomeTileScrollView getCurrentTile() {
		return currentIndex >= 0 && currentIndex < tileContainer.getChildCount() ? (HomeTileScrollView) tileContainer.getChildAt(currentIndex) : null;
	}
}
