/*
 * Builds a TV sidebar of fixed rows (detail, episodes, recommendations, related album) inside a
 * scroll view. A shadow panel slides to mark the focused row, and the episode row expands in place
 * to list one child row per collection. Focus changes, D-pad keys and clicks all update
 * selectedIndex (the cursor) and lastSelectedIndex (the row last activated); updateSelectionState
 * maps these to views and restyles them, while scrollPanelTo and computeScrollDelta keep the panel
 * and scroll position in step. Layout measurements are taken once in onWindowFocusChanged, and
 * panel positions depend on them. setItemClickListener and setVodPlaylistMode must run before
 * setEpisodes, which inserts episode rows between the episode row and the recommend row.
 */
package com.jalronor.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.BitmapBlur;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRScrollView;

import java.io.File;
import java.util.ArrayList;

public class WebVideoLeftWidget extends RelativeLayout {
    /**
     * Highlight panel moved vertically to sit behind the focused row; scrollPanelTo keeps its last
     * Y in panelOffset.
     */
    protected SidebarShadowBackground shadowBackground;
    private ImageView posterView;
    private ImageView posterBgView;
    private LinearLayout descItem;
    LinearLayout episodeItem;
    private LinearLayout recommendItem;
    private LinearLayout relatedAlbumItem;
    private MRScrollView scrollView;
    /**
     * Holds the rows in this order: detail at 0, episode at 1, episode children from 2 when
     * present, then recommend and related album as the last two children. Several index
     * computations below depend on this order.
     */
    LinearLayout container;
    private ImageView upArrow;
    private ImageView downArrow;
    private FrameLayout moveLayout;
    /**
     * Number of rows the D-pad can reach; up and down keep selectedIndex within 0 to itemLimit -
     * 1. It is 4 when collapsed with an episode row, 3 without one, and childCount when expanded,
     * each one less in VOD playlist mode.
     */
    protected int itemLimit = 3;
    /**
     * Logical cursor index. While collapsed it counts only the fixed rows (with episodes: 0
     * detail, 1 episodes, 2 recommend, 3 related; without: 0 detail, 1 recommend, 2 related).
     * While expanded it equals the container child index.
     */
    protected int selectedIndex = 0;
    /**
     * Row last activated by a click, numbered like selectedIndex; when the scroll view loses
     * focus, the cursor and panel return here.
     */
    int lastSelectedIndex = 0;
    /**
     * Panel Y last set by scrollPanelTo, used to skip moves to the same spot and as the start of
     * the pre-API-14 translate.
     */
    protected int panelOffset = 0;
    /**
     * Row height in pixels from dp_64, zero until the first onWindowFocusChanged.
     */
    private int itemHeight = 0;
    boolean expanded = false;
    /**
     * Space between the bottom of the rows and the down arrow, measured once; expansion compares
     * the episode list height with it to decide how far to lift moveLayout.
     */
    private int bottomGap = 0;
    /**
     * itemHeight times the number of collections passed to setEpisodes.
     */
    private int episodeListHeight = 0;
    /**
     * Panel Y for row 0 at scroll position 0.
     */
    private int basePanelY = 0;
    /**
     * dp_49 margin used when a long episode list lifts the layout as far as it goes.
     */
    private int bottomThreshold = 0;
    /**
     * Set by the first onWindowFocusChanged; the scroll view's focus listener does nothing until
     * then.
     */
    private boolean initialized = false;
    /**
     * Cleared for one second after a collapse, so scroll events from the collapse don't bring back
     * the arrows it just hid.
     */
    private boolean scrollListenerEnabled = true;
    View.OnClickListener itemClickListener;
    /**
     * Set true by selectByTitleRes before it triggers a click; the detail, recommend,
     * related-album and episode-child handlers clear it before calling itemClickListener, while
     * the episode-row handler leaves it unchanged.
     */
    boolean programmaticClick = false;
    /**
     * Badge on the related-album row. The first click on that row removes it and stores the config
     * flag that stops later inflations from adding it.
     */
    ImageView versionHintView = null;
    private Boolean vodPlaylistMode = false;
    /**
     * Time of the last accepted up or down move; presses within keyRepeatInterval (150 ms) of it
     * are swallowed.
     */
    private long lastKeyTime = 0;
    private final int keyRepeatInterval = 150;
    /**
     * View currently in the selected state, kept so the next refresh can clear it.
     */
    private View selectedView = null;
    /**
     * Set when a panel animation starts and cleared when it is cancelled, so only a run that
     * completes refreshes the selection.
     */
    private boolean pendingAnimationEnd = false;

    public WebVideoLeftWidget(Context context) {
        super(context);
    }

    public WebVideoLeftWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebVideoLeftWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout previews skip the view lookups and wiring below.
        if (isInEditMode()) return;

        shadowBackground = (SidebarShadowBackground)findViewById(R.id.VideoInfoSelector);
        posterView = (ImageView)findViewById(R.id.videoinfo_poster);
        posterBgView = (ImageView)findViewById(R.id.videoinfo_posterBg);
        descItem = (LinearLayout)findViewById(R.id.videoinfo_desc_item);
        episodeItem = (LinearLayout)findViewById(R.id.videoinfo_episode_item);
        recommendItem = (LinearLayout)findViewById(R.id.videoinfo_recomend_item);
        relatedAlbumItem = (LinearLayout)findViewById(R.id.videoinfo_relatedalbum_item);
        scrollView = (MRScrollView)findViewById(R.id.VideoInfo_ScrollView);
        container = (LinearLayout)findViewById(R.id.videoinfo_container);
        moveLayout = (FrameLayout)findViewById(R.id.VideoInfoMoveLayout);
        upArrow = (ImageView)findViewById(R.id.UpArrow);
        downArrow = (ImageView)findViewById(R.id.DownArrow);

        if(shadowBackground != null)
        {
            shadowBackground.layoutShadow(getResources().getDimensionPixelSize(R.dimen.dp_60),
            		getResources().getDimensionPixelSize(R.dimen.dp_40),
                    getResources().getDimensionPixelSize(R.dimen.dp_200),
                    getResources().getDimensionPixelSize(R.dimen.dp_60));
        }
        // Detail click moves the cursor to row 0, collapses the episode list if it is open, and
        // records the choice. When the list was open, the listener is called 200 ms later, the
        // same length as the move-layout animation the collapse starts.
        descItem.setOnClickListener(new OnClickListener() {
            public final void onClick(final View view) {
                selectedIndex = 0;
                final boolean wasExpanded = expanded;
                // With the list already collapsed, this only places the panel on the cursor at
                // scroll position 0.
                toggleEpisodeList(false, -1, false);
                lastSelectedIndex = selectedIndex;
                updateSelectionState();
                if (itemClickListener != null) {
                    if (wasExpanded) {
                        Utility.postInUIThread(new Runnable() {
                            public final void run() {
                                programmaticClick = false;
                                itemClickListener.onClick(view);
                            }
                        }, 200L);
                        return;
                    }
                    programmaticClick = false;
                    itemClickListener.onClick(view);
                }
            }
        });
        episodeItem.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // toggleEpisodeList flips the list. After a collapse the cursor sits on the
                // episode row (1); after an expansion it sits on the first episode child (2).
                WebVideoLeftWidget.this.toggleEpisodeList(true, 0, true);
                if (!expanded) {
                    selectedIndex = 1;
                    lastSelectedIndex = selectedIndex;
                } else {
                    selectedIndex = 2;
                    lastSelectedIndex = selectedIndex;
                }
                WebVideoLeftWidget.this.updateSelectionState();
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
                // After an expansion, the first episode child is clicked 200 ms later, so the
                // listener receives the episode row first and then that child.
                if (container != null && expanded) {
                    Utility.postInUIThread(new Runnable() {
                        public final void run() {
                            container.getChildAt(container.indexOfChild(WebVideoLeftWidget.this.episodeItem) + 1).performClick();
                        }
                    }, 200L);
                    return;
                }
            }
        });
        recommendItem.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // Visibility 8 is View.GONE. Without an episode row the recommend row is logical
                // index 1, otherwise 2.
                if (episodeItem.getVisibility() != 8) {
                    selectedIndex = 2;
                } else {
                    selectedIndex = 1;
                }
                final boolean wasExpanded = expanded;
                toggleEpisodeList(false, -1, false);
                lastSelectedIndex = selectedIndex;
                updateSelectionState();
                if (itemClickListener != null) {
                    if (wasExpanded) {
                        Utility.postInUIThread(new Runnable() {
                            public final void run() {
                            	programmaticClick = false;
                            	itemClickListener.onClick(view);
                            }
                        }, 200L);
                        return;
                    }
                    programmaticClick = false;
                    itemClickListener.onClick(view);
                }
            }
        });
        relatedAlbumItem.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // The first click on this row drops the badge and stores the flag as 1, which the
                // check at inflation reads.
                if (versionHintView != null) {
                    versionHintView.setVisibility(View.GONE);
                    versionHintView = null;
                    AppConfig.setConfig("feature_videoinfo_vodplaylist", "1");
                }
                // The related-album row is logical index 2 without an episode row and 3 with one.
                if (episodeItem.getVisibility() != 8) {
                    selectedIndex = 3;
                } else {
                    selectedIndex = 2;
                }
                final boolean wasExpanded = expanded;
                toggleEpisodeList(false, -1, false);
                lastSelectedIndex = selectedIndex;
                updateSelectionState();
                if (itemClickListener != null) {
                    if (wasExpanded) {
                        Utility.postInUIThread(new Runnable() {
                            public final void run() {
                            	programmaticClick = false;
                            	itemClickListener.onClick(view);
                            }
                        }, 200L);
                        return;
                    }
                    programmaticClick = false;
                    itemClickListener.onClick(view);
                }
            }
        });
        // A null key shows the reflected default poster.
        loadPoster(null);
        
        setItemContent(descItem, R.drawable.videoinfo_des_default, getResources().getString(R.string.videoinfo_detail));
        setItemContent(episodeItem, R.drawable.videoinfo_episode_default, getResources().getString(R.string.videoinfo_episode));
        setItemContent(recommendItem, R.drawable.videoinfo_recomend_select_default, getResources().getString(R.string.videoinfo_recommend));
        setItemContent(relatedAlbumItem, R.drawable.videoinfo_relatedalbum_default, getResources().getString(R.string.videoinfo_relatedalbum));
        // All rows start dimmed at 0.6 alpha; selectItem then lights the detail row and gives it
        // its selected icon.
        setViewAlpha(descItem, 0.6f);
        setViewAlpha(episodeItem, 0.6f);
        setViewAlpha(recommendItem, 0.6f);
        setViewAlpha(relatedAlbumItem, 0.6f);
        selectItem(descItem);
        
        // Negative tags mark the fixed rows, so the click listener can tell them from episode
        // children, which setEpisodes tags with their collection position 0 and up.
        descItem.setTag(-1);
        episodeItem.setTag(-2);
        recommendItem.setTag(-3);
        relatedAlbumItem.setTag(-4);

        // The badge is added only while the stored flag is not 1.
        if (AppConfig.getConfigInt("feature_videoinfo_vodplaylist", 0) != 1) {
            versionHintView = new ImageView(getContext());
            versionHintView.setImageResource(R.drawable.version_hint);
            LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imglp.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp_15);
            relatedAlbumItem.addView(versionHintView, imglp);
        }

        // On focus loss the cursor returns to the last activated row, and the panel moves there
        // without animation at the current scroll position.
        scrollView.setOnFocusChangeListener(new OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus) {
                if (initialized) {
                    setShadowVisible(hasFocus);
                    updateSelectionState();
                    if (!hasFocus) {
                        selectedIndex = lastSelectedIndex;
                        scrollPanelTo(lastSelectedIndex, false, scrollView.getScrollY());
                    }
                    return;
                }
                return;
            }
        });

        // Up and down are reported handled in every case, including refused moves and key-up
        // events.
        scrollView.setOnKeyListener(new OnKeyListener() {
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                switch (keyCode) {
                    case 19: // KEYCODE_DPAD_UP
                    case 20: // KEYCODE_DPAD_DOWN
                        handled = true;
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            long currentTime = System.currentTimeMillis();
                            // A press 100 ms after the last accepted move returns here.
                            // lastKeyTime is updated only after a move passes the range check, so
                            // refused presses don't extend the wait.
                            if (lastKeyTime != 0 && currentTime - lastKeyTime < keyRepeatInterval) {
                                return true;
                            }
                            int targetIndex = selectedIndex;
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                targetIndex = selectedIndex + 1;
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                targetIndex = selectedIndex - 1;
                            }
                            // Moves above the first row, or to itemLimit and beyond, are refused.
                            if (targetIndex == selectedIndex || targetIndex < 0 || targetIndex >= itemLimit) {
                                return true;
                            }
                            lastKeyTime = currentTime;

                            View currentItem = container.getChildAt(selectedIndex);
                            View targetItem = container.getChildAt(targetIndex);
                            int bottom = targetIndex == itemLimit ? container.getHeight() : targetItem.getBottom();
                            // Row 0 is treated as starting at 0, so moving up to it can scroll to
                            // the very top.
                            int top = targetIndex == 0 ? 0 : targetItem.getTop();
                            int currentScrollY = scrollView.getScrollY();
                            int scrollDelta = 0;

                            // If the target's top is above the viewport, the view scrolls up; if
                            // its bottom is below the viewport, it scrolls down. Either step is
                            // half the sum of both rows' heights, clamped to the scrollable range.
                            // Two 64 px rows give a 64 px step; at scrollY 30 an upward step is
                            // clamped to -30.
                            if (top - scrollView.getScrollY() < 0) {
                                scrollDelta = -(currentItem.getHeight() + targetItem.getHeight()) / 2;
                                if (currentScrollY + scrollDelta < 0) {
                                    scrollDelta = -currentScrollY;
                                }
                            } else if (bottom - scrollView.getScrollY() > scrollView.getHeight()) {
                                scrollDelta = (currentItem.getHeight() + targetItem.getHeight()) / 2;
                                if (currentScrollY + scrollDelta > container.getHeight() - scrollView.getHeight()) {
                                    scrollDelta = container.getHeight() - scrollView.getHeight() - currentScrollY;
                                }
                            }
                            // The panel is placed for the scroll Y the smooth scroll will end at,
                            // not the current one.
                            scrollView.smoothScrollBy(0, scrollDelta);
                            selectedIndex = targetIndex;
                            scrollPanelTo(targetIndex, true, currentScrollY + scrollDelta);
                        }
                        return handled;
                    case 23: // KEYCODE_DPAD_CENTER
                    case 66: // KEYCODE_ENTER
                        handled = true;
                        // The click fires on key-up, so one press gives one click even while
                        // key-down repeats.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            // When the logical index equals the child index (any row while
                            // expanded, the detail row, or the episode row), the container child
                            // is clicked directly. Otherwise the collapsed index is mapped to the
                            // recommend or related-album row.
                            if (expanded || selectedIndex == 0 || (episodeItem.getVisibility() != 8 && selectedIndex == 1)) {
                                container.getChildAt(selectedIndex).performClick();
                            } else if (((episodeItem.getVisibility() == 8 && selectedIndex == 1) || (episodeItem.getVisibility() != 8 && selectedIndex == 2)) && recommendItem.getVisibility() != 8) {
                                recommendItem.performClick();
                            } else if ((episodeItem.getVisibility() == 8 && selectedIndex == 2) || (episodeItem.getVisibility() != 8 && selectedIndex == 3)) {
                                relatedAlbumItem.performClick();
                            }
                        }
                        return handled;
                    default:
                        return handled;
                }
            }
        });

        scrollView.setOnScrollChangedListener(new MRScrollView.OnScrollChangedListener() {
            public final void onScrollChanged(int y) {
                // Arrow updates are skipped during the one-second mute that follows a collapse.
                if (scrollListenerEnabled) {
                    updateArrowVisibility();
                }
            }
        });
    }

    /**
     * Restyles every row: each is dimmed to 0.6 with its default icon, then the cursor row, the
     * episode row and the last activated row are lit again as the cases below allow. Collapsed
     * indices 2 and 3 (1 and 2 without episodes) are mapped to the recommend and related-album
     * rows; all other indices are read straight from the container.
     */
    final void updateSelectionState() {
        View selectedItem;
        if ((episodeItem.getVisibility() != 8 && !expanded && selectedIndex == 2) || (episodeItem.getVisibility() == 8 && selectedIndex == 1)) {
            selectedItem = recommendItem;
        } else if ((episodeItem.getVisibility() != 8 && !expanded && selectedIndex == 3) || (episodeItem.getVisibility() == 8 && selectedIndex == 2)) {
            selectedItem = relatedAlbumItem;
        } else {
            selectedItem = container.getChildAt(selectedIndex);
        }

        View lastItem;
        if ((episodeItem.getVisibility() != 8 && !expanded && lastSelectedIndex == 2) || (episodeItem.getVisibility() == 8 && lastSelectedIndex == 1)) {
            lastItem = recommendItem;
        } else if ((episodeItem.getVisibility() != 8 && !expanded && lastSelectedIndex == 3) || (episodeItem.getVisibility() == 8 && lastSelectedIndex == 2)) {
            lastItem = relatedAlbumItem;
        } else {
            lastItem = container.getChildAt(lastSelectedIndex);
        }

        if (container != null && container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View childView = container.getChildAt(i);
                setViewAlpha(childView, 0.6f);
                int nRes = -1;
                if(childView == descItem)
                {
                	nRes = R.drawable.videoinfo_des_default;
                }
                else if(childView == episodeItem)
                {
                	nRes = R.drawable.videoinfo_episode_default;
                }
                else if(childView == recommendItem)
                {
                	nRes = R.drawable.videoinfo_recomend_select_default;
                }
                else if(childView == relatedAlbumItem)
                {
                	nRes = R.drawable.videoinfo_relatedalbum_default;
                }
                // Null text keeps the label; only the icon and text color are reset.
                setItemContent(childView, nRes, null);
            }
        }

        if (selectedItem != null) {
        	// The cursor row is fully lit only while the scroll view has focus and the panel is
        	// visible.
        	if (scrollView.hasFocus() && shadowBackground.getVisibility() == View.VISIBLE)
        	{
        		setViewAlpha(selectedItem, 1.0f);
        	}
        }

        // In the expanded list the episode row stays lit as the parent. This happens with focus
        // when the cursor is in the episode range; otherwise it happens when the last choice is,
        // and the row then also gets its selected icon.
        if (isEpisodeIndex(selectedIndex) && expanded && scrollView.hasFocus() && shadowBackground.getVisibility() == View.VISIBLE) {
        	setViewAlpha(episodeItem, 1.0f);
        } else if (isEpisodeIndex(lastSelectedIndex) && expanded) {
        	selectItem(episodeItem);
        	setViewAlpha(episodeItem, 1.0f);
        }

        // The last activated row keeps its selected icon while the cursor is elsewhere or focus
        // has left, so the current section stays marked.
        if ((lastItem != null && selectedIndex != lastSelectedIndex) || !scrollView.hasFocus()) {
        	selectItem(lastItem);
        	setViewAlpha(lastItem, 1.0f);
        }

        // The view selected state moves from the previous cursor row to the new one.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        if (selectedItem != null) {
            selectedItem.setSelected(true);
            selectedView = selectedItem;
        }
    }

    /**
     * True for 1 up to childCount - 3, which covers the episode row and its children but not the
     * last two rows. With three episode children childCount is 7, so indices 1 through 4 are true.
     */
    private boolean isEpisodeIndex(int index) {
        if (index < 0 || index > container.getChildCount()) return false;
        if (index <= 0 || index >= container.getChildCount() - 2) return false;
        return true;
    }

    /**
     * Expands or collapses the episode children. When expanded, any call collapses, whatever show
     * says; when collapsed, show false only places the panel. itemIndex chooses the child for the
     * cursor (child index itemIndex + 2), and animate picks selected styling or plain full alpha
     * for it.
     */
    private void toggleEpisodeList(boolean show, int itemIndex, boolean animate) {
        int limit = 4;

        // With no episode row or no container there is nothing to toggle, so only the panel is
        // placed at scroll position 0.
        if (episodeItem.getVisibility() != VISIBLE) {
        	scrollToSelected(0);
            return;
        } else if(container == null)
        {
        	scrollToSelected(0);
            return;
        }
        int childCount = container.getChildCount();

        if (expanded) {
            // Hides children 2 to childCount - 3, the episode children, and leaves the last two
            // rows shown.
            for (int i = 2; i < childCount - 2; i++) {
                View childView = container.getChildAt(i);
                // Before API 14, alpha is held by a fill-after animation, which is cleared before
                // the child is hidden.
                if (Build.VERSION.SDK_INT < 14) {
                    childView.clearAnimation();
                }
                childView.setVisibility(View.GONE);
            }
            if (vodPlaylistMode) {
                limit = 3;
            }
            itemLimit = limit;

            expanded = false;
            // The collapse returns moveLayout's top margin from its current value to 0 and shows
            // the poster again. It hides both arrows and mutes the scroll listener for a second,
            // so they stay hidden while the list shrinks.
            scrollListenerEnabled = false;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
            posterView.setVisibility(View.VISIBLE);
            upArrow.setVisibility(View.INVISIBLE);
            downArrow.setVisibility(View.INVISIBLE);
            setMoveLayoutOffset(layoutParams.topMargin, false);
            Utility.postInUIThread(new Runnable() {
                public final void run() {
                    scrollListenerEnabled = true;
                }
            }, 1000L);
            scrollToSelected(0);
        } else {
            if (show) {
                // Shows children 2 to childCount - 2; the last child, the related-album row, is
                // not touched. The child at itemIndex + 2 becomes the cursor; if no child in this
                // range matches, selectedIndex stays unchanged.
                for (int i = 2; i < childCount - 1; i++) {
                    View childView = container.getChildAt(i);
                    if (i == itemIndex + 2) {
                        selectedIndex = itemIndex + 2;
                        if (animate) {
                            selectItem(childView);
                            selectItem(episodeItem);
                        } else {
                            setViewAlpha(childView, 1.0f);
                            setViewAlpha(episodeItem, 1.0f);
                        }
                    }
                    childView.setVisibility(View.VISIBLE);
                }
                // Expanded, every child is reachable; in VOD playlist mode the hidden
                // related-album row is left out.
                int totalChildren = container.getChildCount() - 1;
                int childCount2 = container.getChildCount();
                if (vodPlaylistMode) {
                    limit = totalChildren;
                } else {
                    limit = childCount2;
                }
                itemLimit = limit;

                expanded = true;
                // A list taller than bottomGap that still fits is lifted by the excess. With
                // bottomGap 100, a 256 px list of four rows and a scroll top of 300, 256 is below
                // 300 + 100 - dp_49, so moveLayout rises 156 px. A list at or past that bound
                // lifts by scrollTop - bottomThreshold instead, hides the poster and updates the
                // arrows.
                if (episodeListHeight > bottomGap && episodeListHeight < scrollView.getTop() + bottomGap - getResources().getDimensionPixelSize(R.dimen.dp_49)) {
                    setMoveLayoutOffset(-(episodeListHeight - bottomGap), true);
                } else {
                    if (episodeListHeight > (scrollView.getTop() + bottomGap) - bottomThreshold) {
                        setMoveLayoutOffset(-(scrollView.getTop() - bottomThreshold), true);
                        posterView.setVisibility(View.INVISIBLE);
                        updateArrowVisibility();
                    }
                }

                // When the loop set the cursor to itemIndex + 2, childOffset is 1, the episode
                // row. The delayed scroll, which runs after the 200 ms lift, therefore measures
                // from that row to the chosen child.
                final int childOffset = selectedIndex - itemIndex - 1;
                moveLayout.postDelayed(new Runnable() {
                    public final void run() {
                        // selectedIndex is read when the runnable runs, not when it is posted.
                        int scrollTo = computeScrollDelta(childOffset, selectedIndex);
                        scrollToSelected(scrollTo);
                    }
                }, 200L);
            } else {
                scrollToSelected(0);
            }
        }
    }

    /**
     * Fades the arrows in or out over 300 ms. Visibility is set only when a fade ends, so a call
     * made during a fade-in starts another fade-in.
     */
    public final void updateArrowVisibility() {
        if (upArrow == null || downArrow == null) return;

        // The up arrow shows whenever the list is scrolled away from the top.
        if (scrollView.getScrollY() > 0) {
            if (upArrow.getVisibility() != VISIBLE) {
            	Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    public final void onAnimationStart(Animation animation) {
                    }

                    public final void onAnimationRepeat(Animation animation) {
                    }

                    public final void onAnimationEnd(Animation animation) {
                        upArrow.setVisibility(VISIBLE);
                    }
                });
                upArrow.startAnimation(fadeIn);
            }
        } else if (scrollView.getScrollY() == 0 && upArrow.getVisibility() == VISIBLE) {
        	Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(300);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public final void onAnimationStart(Animation animation) {
                }

                public final void onAnimationRepeat(Animation animation) {
                }

                public final void onAnimationEnd(Animation animation) {
                    upArrow.setVisibility(INVISIBLE);
                }
            });
            upArrow.startAnimation(fadeOut);
        }

        // Content height is estimated as childCount times itemHeight, with GONE children included.
        // The down arrow shows while that exceeds the viewport below the current scroll and hides
        // only when it matches exactly. For example, 7 × 64 = 448 against a 300 px viewport shows
        // it at scrollY 0 and hides it at 148.
        if (container.getChildCount() * itemHeight - scrollView.getScrollY() > scrollView.getHeight()) {
            if (downArrow.getVisibility() != VISIBLE) {
            	Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    public final void onAnimationStart(Animation animation) {
                    }

                    public final void onAnimationRepeat(Animation animation) {
                    }

                    public final void onAnimationEnd(Animation animation) {
                        downArrow.setVisibility(VISIBLE);
                    }
                });
                downArrow.startAnimation(fadeIn);
            }
        } else if (container.getChildCount() * itemHeight - scrollView.getScrollY() == scrollView.getHeight() && downArrow.getVisibility() == VISIBLE) {
        	Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(300);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public final void onAnimationStart(Animation animation) {
                }

                public final void onAnimationRepeat(Animation animation) {
                }

                public final void onAnimationEnd(Animation animation) {
                    downArrow.setVisibility(INVISIBLE);
                }
            });
            downArrow.startAnimation(fadeOut);
        }
    }

    /**
     * True when the video has episode collections, that is when the episode row shows.
     */
    public final boolean hasEpisodes() {
        return episodeItem.getVisibility() == View.VISIBLE;
    }

    public final void setItemClickListener(OnClickListener onClickListener) {
        itemClickListener = onClickListener;
    }

    /**
     * Before API 14 the panel's position is held in a fill-after translate, so hiding clears it
     * and showing re-applies it at panelOffset with a zero-length animation.
     */
    public final void setShadowVisible(boolean visible) {
        if (shadowBackground != null) {
            if (!visible) {
                if (Build.VERSION.SDK_INT < 14) {
                    shadowBackground.clearAnimation();
                }
                shadowBackground.deactivate();
            } else {
                shadowBackground.activate();
                if (Build.VERSION.SDK_INT < 14) {
                    TranslateAnimation moveAnim = new TranslateAnimation(0, 0, panelOffset, panelOffset);
                    moveAnim.setFillAfter(true);
                    moveAnim.setDuration(0);
                    shadowBackground.startAnimation(moveAnim);
                }
            }
        }
    }

    /**
     * The one-time measurement reads getTop values, so it depends on layout having happened by the
     * first window focus. bottomGap assumes every child is dp_64 tall. The panel starts hidden at
     * basePanelY.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!initialized) {
            initialized = true;
            basePanelY = scrollView.getTop() - shadowBackground.getPaddingTop();
            bottomThreshold = getResources().getDimensionPixelSize(R.dimen.dp_49);
            int itemHeightPx = getResources().getDimensionPixelSize(R.dimen.dp_64);
            itemHeight = itemHeightPx;
            bottomGap = downArrow.getTop() - (scrollView.getTop() + itemHeightPx * container.getChildCount());
            setShadowVisible(false);
            if (Build.VERSION.SDK_INT >= 14) {
                shadowBackground.setY(basePanelY);
            } else {
                TranslateAnimation moveAnim = new TranslateAnimation(0, 0, basePanelY, basePanelY);
                moveAnim.setFillAfter(true);
                moveAnim.setDuration(0);
                shadowBackground.startAnimation(moveAnim);
            }
        }
    }

    /**
     * Changes moveLayout's top margin over 200 ms on API 11 and up: with animate it goes from 0 to
     * offset, without it from offset back to 0. Before API 11 the margin is set straight to the
     * end value, so animate false lands on 0. For example, offset -156 with animate moves the
     * margin from 0 to -156.
     */
    @SuppressLint({ "NewApi" })
    private void setMoveLayoutOffset(int offset, boolean animate) {
        final LayoutParams params = (LayoutParams) moveLayout.getLayoutParams();
        int targetOffset = 0;
        int initialOffset = offset;
        if (animate) {
            targetOffset = offset;
            initialOffset = 0;
        }
        if (Build.VERSION.SDK_INT >= 11) {
        	final ValueAnimator anim = ValueAnimator.ofInt(initialOffset, targetOffset);
            anim.setTarget(moveLayout);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint({ "NewApi" })
                public final void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) anim.getAnimatedValue();
                    params.topMargin = value;
                    moveLayout.setLayoutParams(params);
                }
            });
            anim.setDuration(200L).start();
            return;
        }
        params.topMargin = targetOffset;
        moveLayout.setLayoutParams(params);
    }

    /**
     * Moves the panel to basePanelY + itemHeight × index - scrollY; basePanelY 100, itemHeight 64,
     * index 2 and scrollY 64 give 164. When that equals panelOffset nothing happens, including the
     * selection refresh a move would trigger.
     */
    public final void scrollPanelTo(final int index, final boolean animate, final int scrollY) {
        int targetY;
        int animDuration = 100;
        if (shadowBackground != null) {
            int currentY = panelOffset;
            targetY = basePanelY + itemHeight * index - scrollY;
            if (panelOffset != targetY) {
                panelOffset = targetY;
                if (Build.VERSION.SDK_INT >= 14) {
                	final ViewPropertyAnimator animator = shadowBackground.animate();
                    animator.setListener(new Animator.AnimatorListener() {
                        public final void onAnimationStart(Animator animation) {
                        	pendingAnimationEnd = true;
                        }

                        public final void onAnimationRepeat(Animator animation) {
                        }

                        public final void onAnimationCancel(Animator animation) {
                        	pendingAnimationEnd = false;
                        }

                        public final void onAnimationEnd(Animator animation) {
                            if (pendingAnimationEnd) {
                                updateSelectionState();
                                pendingAnimationEnd = false;
                            }
                        }
                    });
                    // Any running move is stopped before the new one starts.
                    animator.cancel();
                    if (animate) {
                        animator.y(targetY).setDuration(animDuration).start();
                    } else {
                        // Without animation the panel jumps and the selection is refreshed at
                        // once.
                        shadowBackground.setY(targetY);
                        updateSelectionState();
                    }
                } else {
                    // Before API 14 a fill-after translate from the old offset to the new one
                    // holds the panel. It starts only while the panel is visible, but panelOffset
                    // has already been updated either way.
                    TranslateAnimation translateAnim = new TranslateAnimation(0, 0, currentY, targetY);
                    translateAnim.setAnimationListener(new Animation.AnimationListener() {
                        public final void onAnimationStart(Animation animation) {
                        }

                        public final void onAnimationRepeat(Animation animation) {
                        }

                        public final void onAnimationEnd(Animation animation) {
                            updateSelectionState();
                        }
                    });
                    translateAnim.setFillAfter(true);
                    if (!animate) {
                        animDuration = 0;
                    }
                    translateAnim.setDuration(animDuration);
                    if (shadowBackground.getVisibility() == View.VISIBLE) {
                        shadowBackground.startAnimation(translateAnim);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the container with only the four fixed rows, dropping any episode children, and
     * resets the cursor, panel and itemLimit. The episode row stays hidden until setEpisodes
     * receives collections, and VOD playlist mode also hides the related-album row.
     */
    public final void setVodPlaylistMode(Boolean isVodPlaylist) {
        vodPlaylistMode = isVodPlaylist;
        relatedAlbumItem.setVisibility(isVodPlaylist ? GONE : VISIBLE);
        episodeItem.setVisibility(GONE);
        selectedIndex = 0;
        lastSelectedIndex = 0;
        panelOffset = 0;
        itemLimit = 3;
        container.removeAllViews();
        container.addView(descItem);
        container.addView(episodeItem);
        container.addView(recommendItem);
        container.addView(relatedAlbumItem);
        scrollPanelTo(0, false, 0);
    }

    /**
     * Inserts one hidden, dimmed row per titled collection at child index 2. Walking the list
     * backwards and inserting each at 2 leaves the rows in list order: with three collections, the
     * last is inserted first and ends up third. Click handlers are attached only if
     * setItemClickListener has already run.
     */
    public final void setEpisodes(ArrayList<WebVideoCollection> episodes) {
        if (episodes != null && episodes.size() > 0) {
            episodeItem.setVisibility(VISIBLE);
            for (int i = episodes.size() - 1; i >= 0; i--) {
                String title = episodes.get(i).getTitle();
                // Untitled collections get no row, but each row's tag keeps its list position, and
                // episodeListHeight still counts every collection.
                if (container == null || title == null) continue;
                final LinearLayout episodeChild = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.videoinfo_episode_child_view_layout, null);
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                childParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.dp_200);
                childParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.dp_60);
                childParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
                final View titleView = episodeChild.findViewById(R.id.videoinfo_child_txt);
                if (titleView != null && (titleView instanceof TextView)) {
                    ((TextView) titleView).setText(title);
                }
                episodeChild.setTag(i);
                if (itemClickListener != null) {
                    episodeChild.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            selectedIndex = container.indexOfChild(episodeChild);
                            lastSelectedIndex = selectedIndex;
                            updateSelectionState();
                            programmaticClick = false;
                            itemClickListener.onClick(episodeChild);
                        }
                    });
                }
                setViewAlpha(episodeChild, 0.6f);
                episodeChild.setVisibility(GONE);
                container.addView(episodeChild, 2, childParams);
            }
            int maxItems = 4;
            if (vodPlaylistMode) {
                maxItems = 3;
            }
            itemLimit = maxItems;
            // This is 0 if itemHeight has not been measured yet.
            episodeListHeight = itemHeight * episodes.size();
            return;
        }
        // Null or empty input leaves the episode row's visibility as it was and sets the limit to
        // 3, or 2 in VOD mode.
        itemLimit = vodPlaylistMode ? 2 : 3;
    }

    /**
     * True when itemLimit equals the collapsed count with an episode row: 4, or 3 in VOD playlist
     * mode.
     */
    public final boolean isLimitReached() {
        if (vodPlaylistMode) {
            return itemLimit == 3;
        }
        return itemLimit == 4;
    }

    /**
     * API 14 and up set alpha directly. Older versions hold it with a zero-length fill-after
     * AlphaAnimation, which is skipped for GONE views.
     */
    private static void setViewAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT >= 14) {
            view.setAlpha(alpha);
        } else if (view.getVisibility() != GONE) {
        	Animation anim = new AlphaAnimation(alpha, alpha);
            anim.setDuration(0);
            anim.setFillAfter(true);
            view.startAnimation(anim);
        }
    }

    /**
     * Swaps a fixed row's icon for its selected variant and lights the row. Episode children keep
     * their image (-1 leaves it) and only get the text color reset and full alpha.
     */
    private void selectItem(View item) {
        if (item != null) {
            if (item == descItem) {
                setItemContent(item, R.drawable.videoinfo_des_select, null);
            } else if (item == episodeItem) {
                setItemContent(item, R.drawable.videoinfo_episode_select, null);
            } else if (item == recommendItem) {
                setItemContent(item, R.drawable.videoinfo_recomend_select, null);
            } else if (item == relatedAlbumItem) {
                setItemContent(item, R.drawable.videoinfo_relatedalbum_select, null);
            } else {
                setItemContent(item, -1, null);
            }
            setViewAlpha(item, 1.0f);
        }
    }

    /**
     * -1 keeps the current image and null keeps the text; the text color is reset to text_color in
     * both cases. Rows lacking these child ids are skipped without error.
     */
    private void setItemContent(View item, int imageRes, String text) {
        if (item != null) {
            final ImageView imageView = (ImageView) item.findViewById(R.id.videoinfo_child_image);
            final TextView textView = (TextView) item.findViewById(R.id.videoinfo_child_txt);
            if (imageRes != -1 && imageView != null) {
                imageView.setImageResource(imageRes);
            }
            if (textView != null) {
                if (text != null) {
                    textView.setText(text);
                }
                textView.setTextColor(getResources().getColor(R.color.text_color));
            }
        }
    }

    /**
     * Places the panel on the cursor row without animation; the argument is an absolute scroll Y,
     * not a delta.
     */
    public final void scrollToSelected(int scrollOffset) {
        scrollPanelTo(selectedIndex, false, scrollOffset);
    }

    public final void selectTabByRes(int titleRes) {
        selectByTitleRes(titleRes, 0);
    }

    /**
     * episodeIndex is the 0-based position among the episode children.
     */
    public final void selectEpisode(int episodeIndex) {
        selectByTitleRes(R.string.videoinfo_episode, episodeIndex);
    }

    public final void selectDetail() {
        selectByTitleRes(R.string.videoinfo_detail, 0);
    }

    /**
     * Runs the same paths as user clicks, with programmaticClick set. An episode request is
     * ignored when the episode row is not visible.
     */
    private void selectByTitleRes(int titleRes, int extra) {
        if (titleRes == R.string.videoinfo_detail) {
            programmaticClick = true;
            descItem.performClick();
        } else if (titleRes == R.string.videoinfo_episode && episodeItem.getVisibility() == VISIBLE) {
            programmaticClick = true;
        	int previousIndex = this.selectedIndex;
            // Episode children start at child 2, so with the episode row at 1, extra 0 gives 2 and
            // extra 2 gives 4, the third child.
            this.selectedIndex = extra + container.indexOfChild(episodeItem) + 1;
            // An open list scrolls from the previous cursor to the new one; a closed list is
            // expanded at child extra. In both cases that child is clicked 200 ms later.
            if(expanded)
            {
            	int nScroll = computeScrollDelta(previousIndex, selectedIndex);
            	scrollToSelected(nScroll);
            }
            else
            {
            	toggleEpisodeList(true, extra, true);
                lastSelectedIndex = selectedIndex;
                updateSelectionState();
            }
            
                Utility.postInUIThread(new Runnable() {
                    public final void run() {
                    	container.getChildAt(selectedIndex).performClick();
                    }
                }, 200L);
        } else if (titleRes == R.string.videoinfo_recommend) {
            programmaticClick = true;
            // The index is set here and set again by the click handler to the same value.
            if (episodeItem.getVisibility() == GONE) {
                selectedIndex = 1;
            } else {
                selectedIndex = 2;
            }
            recommendItem.performClick();
        } else if (titleRes == R.string.videoinfo_relatedalbum) {
            programmaticClick = true;
            if (episodeItem.getVisibility() == GONE) {
                selectedIndex = 2;
            } else {
                selectedIndex = 3;
            }
            relatedAlbumItem.performClick();
        }
    }

    /**
     * Starts a smooth scroll that brings targetIndex into view and returns the scroll Y it will
     * end at, which callers pass to the panel. itemIndex is the row moved from and is clamped into
     * 0 to itemLimit - 1.
     */
    private int computeScrollDelta(int itemIndex, int targetIndex) {
        int scrollDelta = 0;
        // With nothing to move, the current scroll Y is returned.
        if (targetIndex == itemIndex || targetIndex < 0 || targetIndex >= itemLimit) {
            return scrollView.getScrollY();
        }
        int safeItemIndex = itemIndex < 0 ? 0 : itemIndex;
        if (safeItemIndex >= itemLimit) {
            safeItemIndex = itemLimit - 1;
        }
        View currentItem = container.getChildAt(safeItemIndex);
        View targetItem = container.getChildAt(targetIndex);
        // A missing target returns 0, which callers use as scroll Y 0.
        if (targetItem == null) {
            return scrollDelta;
        }
        if (currentItem == null) {
            currentItem = targetItem;
        }
        int bottom = targetIndex == itemLimit ? container.getHeight() : targetItem.getBottom();
        int top = targetIndex == 0 ? 0 : targetItem.getTop();
        int currentScrollY = scrollView.getScrollY();
        // A jump of more than one row scrolls just enough to align the target's top with the
        // viewport top, or its bottom with the viewport bottom; a one-row step scrolls half the
        // two rows' heights. Example: viewport 300, scrollY 0, target bottom 420, jump of 3 rows
        // scrolls 120 and returns 120, provided the container is at least 420 tall.
        int indexDiff = Math.abs(targetIndex - safeItemIndex);
        if (top - scrollView.getScrollY() < 0) {
            if (indexDiff > 1) {
                scrollDelta = top - scrollView.getScrollY();
            } else {
                scrollDelta = -(currentItem.getHeight() + targetItem.getHeight()) / 2;
            }
            // Both directions are clamped to the range 0 to containerHeight - viewportHeight.
            if (currentScrollY + scrollDelta < 0) {
                scrollDelta = -currentScrollY;
            }
        } else if (bottom - scrollView.getScrollY() > scrollView.getHeight()) {
            if (indexDiff > 1) {
                scrollDelta = (bottom - scrollView.getScrollY() - scrollView.getHeight());
            } else {
                scrollDelta = (currentItem.getHeight() + targetItem.getHeight()) / 2;
            }
            if (currentScrollY + scrollDelta > container.getHeight() - scrollView.getHeight()) {
                scrollDelta = container.getHeight() - scrollView.getHeight() - currentScrollY;
            }
        }
        scrollView.smoothScrollBy(0, scrollDelta);
        return currentScrollY + scrollDelta;
    }

    /**
     * A cached file is decoded and shown along with its background. A missing file is downloaded
     * off the UI thread and shown once the download finishes. An empty key or path, or a decode
     * failure, shows the default image. Decoded bitmaps are registered with BitmapRecycler.
     */
    public final void loadPoster(String posterKey) {
        if (posterView == null) return;

        String posterPath = null;
        boolean useDefaultImage = false;

        if (!Utility.stringIsEmpty(posterKey)) {
            posterPath = WebVideo.getIconPath(posterKey);
            if (!Utility.stringIsEmpty(posterPath)) {
                File file = new File(posterPath);
                if (file.exists()) {
                    try {
                    	Bitmap bitmap = BitmapBlur.loadBitmap(posterPath);
                        if (bitmap != null) {
                        	Context context = getContext();
                        	BitmapRecycler.add(context, bitmap);
                            posterView.setImageBitmap(bitmap);
                            posterBgView.setVisibility(VISIBLE);
                        }
                    } catch (OutOfMemoryError e) {
                        // Out of memory falls back to the default after requesting a garbage
                        // collection.
                        e.printStackTrace();
                        System.gc();
                        useDefaultImage = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        useDefaultImage = true;
                    }
                } else {
                	final String path = posterPath;
                	final String key = posterKey;
                    Utility.runInBackgroundAsync(new Runnable() {
                        public final void run() {
                            try {
                                ImageLoader2.downloadToFile(key, path);
                                // The decoded bitmap is applied on the UI thread, after the
                                // download returns.
                                Utility.runInUIThread(new Runnable() {
                                    public final void run() {
                                    	Bitmap bitmap = BitmapBlur.loadBitmap(WebVideo.getIconPath(key));
                                        if (bitmap != null) {
                                        	Context context = getContext();
                                        	BitmapRecycler.add(context, bitmap);
                                            posterView.setImageBitmap(bitmap);
                                            posterBgView.setVisibility(VISIBLE);
                                        }
                                    }
                                });
                            } catch (OutOfMemoryError e) {
                                System.gc();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The default covers the wait for the download.
                    useDefaultImage = true;
                }
            } else {
                useDefaultImage = true;
            }
        } else {
            useDefaultImage = true;
        }

        if (useDefaultImage) {
            try {
            	BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.video_info_thumb_default);
                if (bitmapDrawable != null) {
                    bitmapDrawable.setAntiAlias(true);
                    // Only the default image gets the reflection; loaded posters are shown as
                    // decoded.
                    posterView.setImageBitmap(createReflectedBitmap(bitmapDrawable.getBitmap()));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Draws the bitmap with a fading mirrored copy of its bottom fifth below it.
    private static Bitmap createReflectedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        // For a 100×200 bitmap the reflection is rows 160 to 199 flipped vertically (40 px), and
        // the result is 100×240.
        Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height * 4 / 5, width, height / 5, matrix, false);
        Bitmap result = Bitmap.createBitmap(width, height / 5 + height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        canvas.drawRect(0.0f, height, width, height, new Paint());
        canvas.drawBitmap(reflection, 0.0f, height, null);
        if (reflection != null) {
            reflection.recycle();
        }
        Paint paint = new Paint();
        // Drawing the gradient with DST_IN over the reflection scales its existing alpha along the
        // gradient.
        paint.setShader(new LinearGradient(0.0f, height, 0.0f, result.getHeight(), 553648127, 16777215, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0f, height, width, result.getHeight(), paint);
        return result;
    }

    public final boolean isProgrammaticClick() {
        return programmaticClick;
    }

    /**
     * Reads a row label chosen from lastSelectedIndex. With no visible episode row, 0 gives the
     * recommend string, 1 the related-album string, and any other value an empty string.
     */
    public final String getCurrentTitle() {
        String title = "";
        if (episodeItem.getVisibility() != VISIBLE) {
            switch (lastSelectedIndex) {
            case 0:
                title = getResources().getString(R.string.videoinfo_recommend);
                break;
            case 1:
                title = getResources().getString(R.string.videoinfo_relatedalbum);
                break;
            }
        } else {
        	// With episodes, 0 maps to child 2, and an index at or past the child count is used as
        	// is. Otherwise, expanded adds one and collapsed maps to childCount - 2 + index - 1;
        	// for example, 7 children collapsed with index 2 give child 6, the related-album row.
        	int index = lastSelectedIndex;
            if (lastSelectedIndex == 0) {
                index = 2;
            } else {
                if (lastSelectedIndex + 1 > container.getChildCount()) {
                    index = lastSelectedIndex;
                } else if (expanded) {
                    index = lastSelectedIndex + 1;
                } else {
                    index = container.getChildCount() - 2 + lastSelectedIndex - 1;
                }
            }
            View itemView = container.getChildAt(index);
            // A missing or non-LinearLayout child yields an empty string.
            if (itemView != null && itemView instanceof LinearLayout) {
                View textView = ((LinearLayout) itemView).findViewById(R.id.videoinfo_child_txt);
                if (textView != null && (textView instanceof TextView)) {
                    title = ((TextView) textView).getText().toString();
                }
            }
        }
        return title;
    }

    /**
     * Without episodes, 1 gives the detail string and 2 the recommend string. With episodes, 2
     * maps to 0 when expanded and to childCount - 3 when collapsed, 3 and above map to childCount
     * - (itemLimit - index) - 1, and lower indices map to themselves. For example, 7 children,
     * expanded, itemLimit 7 and index 4 give child 3.
     */
    public final String getPreviousTitle() {
        String title = "";
        if (episodeItem.getVisibility() != VISIBLE) {
            switch (lastSelectedIndex) {
            case 1:
                title = getResources().getString(R.string.videoinfo_detail);
                break;
            case 2:
                title = getResources().getString(R.string.videoinfo_recommend);
                break;
            }
        } else {
        	int index = lastSelectedIndex;
            if (lastSelectedIndex == 2) {
                if (expanded) {
                    index = 0;
                } else {
                    index = container.getChildCount() - 3;
                }
            } else {
                if (lastSelectedIndex >= 3) {
                    index = container.getChildCount() - (itemLimit - lastSelectedIndex) - 1;
                } else {
                    index = lastSelectedIndex;
                }
            }
            View itemView = container.getChildAt(index);
            if (itemView != null && itemView instanceof LinearLayout) {
                View textView = ((LinearLayout) itemView).findViewById(R.id.videoinfo_child_txt);
                if (textView != null && (textView instanceof TextView)) {
                    title = ((TextView) textView).getText().toString();
                }
            }
        }
        return title;
    }

    public View focusSearch(View focusedView, int direction) {
        // Direction 66 is View.FOCUS_RIGHT. Moving right out of the scroll view goes to the info
        // view's play button when the context is a WebVideoActivity whose info view is visible;
        // every other case uses the default search.
        if (focusedView == scrollView && direction == 66) {
        	WebVideoActivity activity = null;
        	Context context = getContext();
            if (context != null && context instanceof WebVideoActivity) {
                activity = (WebVideoActivity) context;
            }
            if (activity != null) {
            	WebVideoInfoView infoView = activity.getInfoView();
                if (infoView != null && infoView.getVisibility() == VISIBLE) {
                    return infoView.getPlayButton();
                }
            }
        }
        return super.focusSearch(focusedView, direction);
    }

    public final void resetItemLimit() {
        // A limit of 2 keeps D-pad moves within rows 0 and 1.
        itemLimit = 2;
    }
}
