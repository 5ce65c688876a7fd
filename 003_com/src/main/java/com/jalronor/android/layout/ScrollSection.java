/*
 * Turns a scroll layout node into a vertical MoliScrollView or a horizontal MoliHScrollView that
 * moves a focus frame across its tiles. applyBaseAttributes picks the orientation, reads the
 * scrollbar and focusSource attributes, and adds a scroll listener. That listener suspends the
 * page's player when it scrolls off screen and resumes it when a paused player comes back. After
 * the base class builds the children, createChildViews measures the focusable tiles and adds a
 * trailing spacer. It adds a focus border and shadow when focusSource is 0, gives every child a
 * listener that refreshes focus, and focuses the first tile. On TV, hasFocusedChild keeps pulling
 * focus back to that tile.
 */
package com.jalronor.android.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRScrollView;
import com.jalronor.android.view.widget.MoliHScrollView;
import com.jalronor.android.view.widget.MoliScrollView;
import com.jalronor.android.view.widget.ScrollStateMonitor;
import com.jalronor.android.DimenUtil;

import java.util.List;

import org.w3c.dom.Node;

public final class ScrollSection extends LayoutNode {
	boolean horizontal = false;
	/**
	 * Set in createChildViews to the focusable view at index 1; createChildViews and
	 * hasFocusedChild request focus on it.
	 */
	private View firstTile = null;
	/**
	 * 0 makes this section draw its own focus border and shadow; any other value leaves both out.
	 */
	private int focusSource = 0;
	public ScrollSection(Context c, LayoutContext pageContext, LayoutNode p) {
		super(c, pageContext, p);
	}
	@Override
	protected final void applyBaseAttributes(Node node) {
		if (context == null || node == null)
			return;
		if (view == null) {
			// Orientation is chosen only when the view is created here. Only the exact string
			// "MoliHScrollView" gives a horizontal view; anything else is vertical.
			final String viewTypeAttribute = Utility.getAttribute(node, "moli:viewType");
			if (!Utility.stringIsEmpty(viewTypeAttribute)) {
			    if (viewTypeAttribute.equals("MoliHScrollView")) {
			        horizontal = true;
			    }
			}
			if (horizontal) {
	            view = new MoliHScrollView(context);
	        } else {
	            view = new MoliScrollView(context);
	        }
		}
		final String scrollbarsAttribute = Utility.getAttribute(node, "android:scrollbars");
        if (!Utility.stringIsEmpty(scrollbarsAttribute)) {
            // Unlike in GridSection, this check is case-sensitive, so "None" leaves the scrollbar
            // on.
            if (scrollbarsAttribute.equals("none")) {
                if (horizontal) {
                    ((HorizontalScrollView)view).setHorizontalScrollBarEnabled(false);
                } else {
                    ((ScrollView)view).setVerticalScrollBarEnabled(false);
                }
            }
        }
        final String focusSourceAttribute = Utility.getAttribute(node, "moli:focusSource");
        if (!Utility.stringIsEmpty(focusSourceAttribute)) {
            focusSource = Utility.parseInt(focusSourceAttribute, 0);
        }
		super.applyBaseAttributes(node);
		if (view != null && (view instanceof MoliHScrollView || view instanceof MoliScrollView)){
		    // Suspends the page's player when it scrolls out of the window and resumes it when it comes back
		    MRScrollView.ScrollListener scrollListener = new MRScrollView.ScrollListener() {
                @Override
                public void onScrolled(int x) {
                    PlayerSection player = ScrollSection.this.page == null ? null : ScrollSection.this.page.getPlayerView();
                    if (player != null && !player.fullscreenActive && player.getView() != null) {
                        int[] playerLocation = new int[] {0, 0};
                        player.getView().getLocationInWindow(playerLocation);
                        // Uses the player's position in the window along the scroll axis. For a
                        // vertical section, a top at -10, or a bottom below the screen height,
                        // counts as off screen. In that case playing video is suspended, and it is
                        // also closed when the plugin flag, read with a default of true, comes
                        // back false.
                        if ((!horizontal && (playerLocation[1] < 0 || playerLocation[1] + player.getView().getHeight() > DimenUtil.getScreenHeight())) ||
                                (horizontal && (playerLocation[0] < 0 || playerLocation[0] + player.getView().getWidth() > DimenUtil.getScreenWidth()))) {
                            if (player.hasPlayback()) {
                                player.suspendPlayer();
                                if (!DataPluginHelper.getDataBoolean(10018, null, true))
                                    player.closePlayer();
                            }
                        } else if ((!horizontal && (playerLocation[1] > 0 || playerLocation[1] + player.getView().getHeight() < DimenUtil.getScreenHeight())) ||
                                (horizontal && (playerLocation[0] > 0 || playerLocation[0] + player.getView().getWidth() < DimenUtil.getScreenWidth()))) {
                            // Otherwise, when the player is partly or fully on screen and paused,
                            // pausePlayer resumes it.
                            if (player.isFullscreenPlaying()) {
                                player.pausePlayer();
                            }
                        }
                    }
                }
            };
			if (horizontal) {
                ((MoliHScrollView)view).setScrollListener(scrollListener);
                // Each orientation has its own view API, so a ScrollStateMonitor is attached as
                // the focus helper for horizontal views and as the scroll callback for vertical
                // ones.
                ScrollStateMonitor hscrollListener = new ScrollStateMonitor(horizontal, (FrameLayout)view, this);
                ((MoliHScrollView)view).setFocusHelper(hscrollListener);
            } else {
                ((MoliScrollView)view).setScrollListener(scrollListener);
                ScrollStateMonitor scrollHandler = new ScrollStateMonitor(horizontal, (FrameLayout)view, this);
                ((MoliScrollView)view).setScrollCallback(scrollHandler);
            }
		}
	}
	@Override
	protected final void createChildViews(Node node) {
	    // Children must exist first, because the tile measurements and focus listeners below go
	    // through them.
	    super.createChildViews(node);
	    if (view == null || !(view instanceof MoliHScrollView || view instanceof MoliScrollView))
	        return;
	    Context c = context;
	    RelativeLayout shadowView = null;
	    LayoutContext pageContext = page;
	    if (view instanceof MoliScrollView || view instanceof MoliHScrollView) {
	        // Spacers and focus frames go into the scroll view's single FrameLayout child.
	        FrameLayout frameLayout = view instanceof MoliScrollView ? (FrameLayout)((MoliScrollView)view).getChildAt(0) : (FrameLayout)((MoliHScrollView)view).getChildAt(0);
	        int minLeft = Integer.MAX_VALUE;
	        int maxRight = 0;
	        int addWidth = 0;
	        List<LayoutNode> tiles = getFocusableViews();
	        if (tiles != null && tiles.size() > 0) {
	            // Starts at index 1, so the first focusable view is never measured. Along the
	            // scroll axis it finds the smallest start margin and the largest end (margin +
	            // size + end margin). For example, horizontal tiles at left 40, and at left 300
	            // with width 200 and right margin 10, give minLeft 40 and maxRight 510.
	            for (int i = 1; i < tiles.size(); i++) {
	                final LayoutNode focusTile = tiles.get(i);
	                if (focusTile != null) {
	                    final View tileView = focusTile.getView();
	                    if (i == 1) {
	                        // The page's first focus view is cleared, so this tile takes initial
	                        // focus instead.
	                        firstTile = tileView;
	                        if (pageContext != null)
	                            pageContext.setFirstFocusView(null);
	                    }
	                    final ViewGroup.MarginLayoutParams tileLayoutParam = (ViewGroup.MarginLayoutParams)tileView.getLayoutParams();
	                    int left = horizontal ? tileLayoutParam.leftMargin : tileLayoutParam.topMargin;
	                    minLeft = Math.min(minLeft, left);
	                    int right = horizontal ? tileLayoutParam.leftMargin + tileLayoutParam.width + tileLayoutParam.rightMargin : tileLayoutParam.topMargin + tileLayoutParam.height + tileLayoutParam.bottomMargin;
	                    maxRight = Math.max(maxRight, right);
	                }
	            }
	            // The spacer width is minLeft, capped at scaleSize(90). With only one focusable
	            // view, minLeft stays Integer.MAX_VALUE, so the cap applies. With no tiles,
	            // addWidth stays 0.
	            if (minLeft > DimenUtil.scaleSize(90)) {
	                addWidth = DimenUtil.scaleSize(90);
	            } else {
	                addWidth = minLeft;
	            }
	        }
	        // A spacer placed at maxRight, plus a matching minimum content size, leaves addWidth
	        // of empty space after the last tile. In the example above that is a spacer at 510,
	        // assuming 40 is under the cap, and a minimum width of 550.
	        RelativeLayout addView = new RelativeLayout(c);
            FrameLayout.LayoutParams addLayoutParams = new FrameLayout.LayoutParams(addWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            if (horizontal) {
                addLayoutParams.leftMargin = maxRight;
            } else {
                addLayoutParams.topMargin = maxRight;
            }
            addLayoutParams.gravity = Gravity.TOP;
            if (horizontal) {
                frameLayout.setMinimumWidth(maxRight + addWidth);
            } else {
                frameLayout.setMinimumHeight(maxRight + addWidth);
            }
            frameLayout.addView(addView, addLayoutParams);
            
            RelativeLayout focusView = null;
            // The border is a hidden 82x82 box scaled by DimenUtil; the shadow wraps its content.
            // Both are pinned to the top so the scroll view can place them over the focused tile.
            if (focusSource == 0) {
                focusView = new RelativeLayout(c);
                focusView.setBackgroundResource(R.drawable.white_border);
                focusView.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams layoutParams  = new FrameLayout.LayoutParams(DimenUtil.scaleSize(82), DimenUtil.scaleSize(82));
                layoutParams.gravity = Gravity.TOP;
                frameLayout.addView(focusView, layoutParams);
                shadowView = new RelativeLayout(c);
                shadowView.setBackgroundResource(R.drawable.focus_shadow);
                shadowView.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams shadowLayoutParams  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                shadowLayoutParams.gravity = Gravity.TOP;
                frameLayout.addView(shadowView, shadowLayoutParams);
            }
            if (horizontal) {
                if (focusSource == 0) {
                    ((MoliHScrollView)view).setFocusViews(focusView, shadowView);
                }
                ((MoliHScrollView)view).initFocus();
                ((MoliHScrollView)view).setEdgeSpace(minLeft, addWidth);
            } else {
                if (focusSource == 0) {
                    ((MoliScrollView)view).setFocusFrame(focusView, shadowView);
                }
                ((MoliScrollView)view).enableFocusAnimation();
                ((MoliScrollView)view).setFocusMargins(minLeft, addWidth);
            }
            ViewListener listener = new ViewListener() {
                @Override
                public void onViewReady(LayoutNode node) {
                    if (node != null && node.getView() != null) {
                        if (node.getView().hasFocus()) {
                            if (view instanceof MoliScrollView) {
                                if (((MoliScrollView)view).getFocusHelper() != null)
                                    ((MoliScrollView)view).getFocusHelper().refresh();
                            } else if (view instanceof MoliHScrollView) {
                                if (((MoliHScrollView)view).getFocusHelper() != null)
                                    ((MoliHScrollView)view).getFocusHelper().refresh();
                            }
                        }
                    }
                }
                @Override
                public void onViewReady(LayoutNode node, boolean force) {
                    setScrollFocus(force);
                    node.onTypeChanged("tile");
                }
            };
            for (LayoutNode child : children) {
                child.setFocusListener(listener);
            }
            if (firstTile != null) {
                firstTile.requestFocus();
            }
	    }
	}
	/**
	 * true shows the frame (showFocus for horizontal, gainFocus for vertical); false calls
	 * hideFocus for horizontal or scheduleFocusLost for vertical. Views of other types are
	 * ignored.
	 */
	public final void setScrollFocus(boolean hasFocus) {
	    if (view == null || !(view instanceof MoliHScrollView || view instanceof MoliScrollView))
            return;
	    if (hasFocus) {
	        if (horizontal)
                ((MoliHScrollView)view).showFocus();
            else
                ((MoliScrollView)view).gainFocus();
         } else {
             if (horizontal)
                 ((MoliHScrollView)view).hideFocus();
             else
                 ((MoliScrollView)view).scheduleFocusLost();
         }
	}
	@Override
	public final boolean hasFocusedChild() {
	    // On TV, whenever the first tile exists but isn't focused, this call moves focus to it and
	    // reports true before the base check runs.
	    if (view != null && Utility.isTV() && (view instanceof MoliScrollView || view instanceof MoliHScrollView)) {
	        if (firstTile != null && !firstTile.isFocused()) {
	            firstTile.requestFocus();
	            return true;
	        }
	    }
	    return super.hasFocusedChild();
	}

}
