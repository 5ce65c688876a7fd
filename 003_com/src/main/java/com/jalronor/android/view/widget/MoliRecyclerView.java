/*
 * A vertically scrolling grid for D-pad input that keeps key focus on itself and tracks one
 * selected cell by adapter position instead of giving focus to cells. dispatchKeyEvent turns an
 * arrow press into a target position. moveSelectionTo and computeScrollOffset then work out where
 * that row should sit and how far to scroll, and a posted updateSelection marks the cell selected
 * and moves the FocusAnimator frame over it. selectedPosition, selectedChildIndex and
 * selectedOffsetY are shared by these steps. onSizeChanged has to run with an adapter set before
 * arrow keys can move the selection. With the default scroll listener, scrolling pauses
 * ImageLoader2 and idling resumes it.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.GridAdapter;

/**
 * Every adapter set on this view is cast to GridAdapter in several methods, so it must be one.
 */
public class MoliRecyclerView extends RecyclerView {

    public interface SelectionListener {
    }

    public interface PositionFilter {
        boolean accept(int pos);
    }

    public interface ItemFocusListener {
        public void onItemFocused(View view, int pos);
    }

    public MoliRecyclerView(Context context) {
        super(context);
    }

    public MoliRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoliRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Arguments come in left, up, right, down order; focusSearch(int) hands these views out when
     * focus leaves the grid in that direction.
     */
    public final void setFocusNeighbors(View leftFocusView, View upFocusView,
            View rightFocusView, View downFocusView) {
        this.leftFocusView = leftFocusView;
        this.rightFocusView = rightFocusView;
        this.upFocusView = upFocusView;
        this.downFocusView = downFocusView;
    }

    private View leftFocusView;
    private View rightFocusView;
    private View upFocusView;
    private View downFocusView;
    /**
     * Not the view's own padding: these are read only in onSizeChanged to bound the selected row's
     * top, so setVerticalPadding must come before the view is sized.
     */
    private int paddingTop;
    private int paddingBottom;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending idle callback is removed so it cannot reach a listener after detach; the
        // frame, neighbours and listener are dropped and the adapter is told to destory.
        removeCallbacks(mIdleScrollRunnable);
        if (focusAnimator != null) {
            focusAnimator.reset();
            focusAnimator = null;
        }
        leftFocusView = null;
        rightFocusView = null;
        upFocusView = null;
        downFocusView = null;
        scrollListener = null;
        GridAdapter adapter = (GridAdapter) getAdapter();
        if (adapter != null) {
            adapter.destory();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On gain the cell at the kept selectedPosition is selected again. On loss only the
        // highlight and frame go, and the position stays, so returning focus restores the same
        // cell.
        if (gainFocus) {
            updateSelection();
        } else {
            if (selectedView != null) {
                setItemSelected(selectedView, false);
                selectedView = null;
            }
            if (focusAnimator != null) {
                focusAnimator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the selected state and, when animateSelection is on, scales the cell 150 ms later
     * around its centre. Selecting runs from 1/1.1 (about 0.909) to 1.1 and keeps 1.1 through
     * fillAfter. Deselecting runs 1.0 to 1.0, while clearAnimation has already dropped the kept
     * 1.1. scaleSelected tells updateSelection whether to enlarge the frame to match.
     */
    private void setItemSelected(final View view, final boolean selected) {
        if (view != null) {
            view.setSelected(selected);
            if (animateSelection) {
                view.clearAnimation();
                // Only above API 14 is the cell scaled; below that scaleSelected stays false and
                // the frame keeps the cell's size.
                if (Build.VERSION.SDK_INT > 14) {
                    scaleSelected = selected;
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            float toX = 1.0f;
                            float toY = 1.0f;
                            if (selected) {
                                toX = 1.1f;
                                toY = 1.1f;
                            }
                            float fromX = 1 / toX;
                            float fromY = 1 / toY;
                            ScaleAnimation xScale = new ScaleAnimation(fromX, toX, fromY, toY,
                                    view.getWidth() / 2, view.getHeight() / 2);
                            xScale.setDuration(150);
                            xScale.setFillAfter(true);

                            view.startAnimation(xScale);
                        }
                    }, 150);
                } else {
                    scaleSelected = false;
                }
            }
        }
    }

    /**
     * Dragging or settling pauses ImageLoader2. Reaching idle gives it the first and last visible
     * adapter positions and resumes it.
     */
    public final void setDefaultScrollListener()
    {
        setScrollListener(new ScrollListener(){
            
            @Override
            public void onScrollStateChanged(MoliRecyclerView view, int scrollState) {
                Utility.LogD("Debug", "scrollState = " + scrollState);
                switch(scrollState)
                {
                    case SCROLL_STATE_IDLE:
                        ImageLoader2.getInstance().setVisibleRange(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
                        ImageLoader2.getInstance().resume();
                        break;                        
                    case SCROLL_STATE_DRAGGING:
                    case SCROLL_STATE_SETTLING:
                        ImageLoader2.getInstance().pause();
                        break;
                }
            }

            @Override
            public void onScrolled(MoliRecyclerView view, int dy) {
               
            } 

            @Override
            public void onScrollIdle() {
                
            }
        });
    }
    
    /**
     * Each call replaces the installed RecyclerView.OnScrollListener. The field is read when each
     * callback fires, so nulling it in onDetachedFromWindow stops forwarding; dx is dropped and
     * only dy is passed on.
     */
    public final void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
        setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged((MoliRecyclerView)recyclerView, newState);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,
                    int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled((MoliRecyclerView)recyclerView, dy);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected ScrollListener scrollListener;

    /**
     * Default true: cells scale on selection unless setAnimateSelection(false) is called.
     */
    private boolean animateSelection = true;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean handled = false;

        int action = event.getAction();
        // Releasing a key clears the throttle, so the next press is accepted at once, and lets
        // onScrollIdle fire 100 ms after an up or down release.
        if (action == KeyEvent.ACTION_UP) {
            mLastKeyTime = 0;
            mKeyPressed = false;
            if (scrollListener != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    postDelayed(mIdleScrollRunnable, 100);
                }
            }
            // Enter or centre is acted on at release: it clicks the selected cell's view and is
            // consumed even when that cell has no view holder.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                ViewHolder holder = findViewHolderForPosition(selectedPosition);
                if (holder != null && holder.itemView != null) {
                    holder.itemView.performClick();
                }
                return true;
            }
        } else if (action == KeyEvent.ACTION_DOWN) {
            // Drop key presses that arrive within 200 ms of the previous one
            long eventTime = System.currentTimeMillis();
            if (eventTime - mLastKeyTime < 200) {
                return true;
            }
            // Only accepted presses move the timestamp, so dropped presses do not extend the
            // window: presses at 1000, 1150 and 1210 ms keep the first and third.
            mLastKeyTime = eventTime;
            mKeyPressed = true;
            if (scrollListener != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // A new up or down press cancels an idle callback still pending from the last
                    // release.
                    removeCallbacks(mIdleScrollRunnable);
                    ScrollListener listener = scrollListener;
                }
            }

            GridAdapter adapter = (GridAdapter) getAdapter();
            if (adapter != null && adapter.getItemCount() != 0) {
                // Column indices run from 0 to span-1; moveSelectionTo clamps selectedChildIndex
                // to this.
                maxChildIndex = adapter.getSpanCount() - 1;
                // layoutReady is set in onSizeChanged; until then maxScrollOffset is still 0 and
                // no move is tried.
                if (layoutReady) {
                    int newSelection = -1;
                    int dir = 0;

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        dir = View.FOCUS_LEFT;
                        newSelection = selectedPosition - 1;
                        // Integer division by the span gives the row, so left may not wrap: with
                        // span 4, position 4 minus one is 3, and row 0 differs from row 1, so the
                        // move is rejected.
                        if (newSelection < 0
                                || newSelection
                                / adapter
                                .getSpanCount() != selectedPosition
                                / adapter
                                .getSpanCount()) {
                            newSelection = -1;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        dir = View.FOCUS_RIGHT;
                        newSelection = selectedPosition + 1;
                        // Right is bounded by getRealItemCount rather than getItemCount and, like
                        // left, must stay in the same row.
                        if (newSelection >= adapter.getRealItemCount()
                                || newSelection
                                / adapter
                                .getSpanCount() != selectedPosition
                                / adapter
                                .getSpanCount()) {
                            newSelection = -1;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        dir = View.FOCUS_UP;
                        newSelection = selectedPosition
                                - adapter.getSpanCount();
                        // Up keeps the column one row higher; from the first row the result is
                        // negative and rejected.
                        if (newSelection < 0) {
                            newSelection = -1;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        dir = View.FOCUS_DOWN;
                        newSelection = selectedPosition
                                + adapter.getSpanCount();
                        if (newSelection >= adapter.getRealItemCount()) {
                            // past the end: jump to the last item if it lies in a later row
                            newSelection = adapter.getRealItemCount() - 1;
                            // With span 4 and 10 real items, down from 6 asks for 10, becomes 9 in
                            // row 2 and is accepted; down from 8 also becomes 9, but that is row 2
                            // again, so it is rejected.
                            if (newSelection
                                    / adapter
                                    .getSpanCount() == selectedPosition
                                    / adapter.getSpanCount()) {
                                newSelection = -1;
                            }
                        }
                    }

                    // The scroll starts at once, but updateSelection is posted so it runs after
                    // the new offsets are stored and the list has moved. A rejected move leaves
                    // handled false, so the key falls through to RecyclerView, which may move
                    // focus to a neighbour.
                    if (newSelection >= 0) {
                        smoothScrollBy(0, moveSelectionTo(newSelection, dir));
                        post(new Runnable() {

                            @Override
                            public void run() {
                                updateSelection();
                            }
                        });
                        handled = true;
                    }
                } else {
                    // Before sizing, every key-down is swallowed while the adapter has items, so
                    // focus cannot leave the grid; with no adapter or no items it goes to super.
                    if (!layoutReady) {
                        this.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                boolean isReady = layoutReady;
                            }
                        }, 100);
                    }
                    handled = true;
                }
            }

            if (handled) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    
    /**
     * Only ever set to true, in onSizeChanged; nothing shown resets it.
     */
    boolean layoutReady;

    @Override
    public final void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h > 0) {
            GridAdapter adapter = (GridAdapter) getAdapter();
            if (adapter != null) {
                // maxScrollOffset is the lowest top at which a row of position 0's type still fits
                // above paddingBottom: height 720, item 300 and paddingBottom 20 give 400.
                maxScrollOffset = getHeight() - adapter.getItemHeight(adapter.getItemViewType(0)) - paddingBottom;
                minScrollOffset = paddingTop;
                layoutReady = true;
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Makes position the selection: the visible column index shifts by the column change and is
     * clamped to 0..maxChildIndex (with span 4, column 1 to 2 with index 1 gives 2), and the target
     * offset comes from computeScrollOffset. Returns how far to scroll: the gap between the new
     * selection's current top and its target top (firstDy -20 plus 300 between rows gives 280;
     * with a target of 200 that is 80).
     */
    private int moveSelectionTo(int position, int dir) {
        GridAdapter adapter = (GridAdapter) getAdapter();
        // Both use the old selectedPosition and selectedOffsetY, so they come before the
        // assignments below.
        int newIndex = position % adapter.getSpanCount()
                - selectedPosition % adapter.getSpanCount()
                + selectedChildIndex;
        // Uses the old selectedPosition and selectedOffsetY, so it must run before either is
        // replaced below.
        int newOffset = computeScrollOffset(position, dir);
        selectedPosition = position;
        if (newIndex > maxChildIndex) {
            selectedChildIndex = maxChildIndex;
        } else if (newIndex < 0) {
            selectedChildIndex = 0;
        } else {
            selectedChildIndex = newIndex;
        }
        selectedOffsetY = newOffset;
        int firstPos = getFirstVisiblePosition();
        // Needs at least one laid-out child; setSelectedPosition waits for one before calling
        // here.
        int firstDy = getChildAt(0).getTop();
        int selectedDy = firstDy + adapter.computerDeltaY(firstPos, selectedPosition);
        // A positive value scrolls the content up so that the new selection's top lands on
        // selectedOffsetY.
        int dy = selectedDy - selectedOffsetY;
        Utility.LogD("Debug", String.format(
                "firstPos=%d, mSelectedPos=%d, firstDy=%d, selectedDy=%d, toSelectedDy=%d, dy=%d",
                firstPos, selectedPosition, firstDy, selectedDy, selectedOffsetY, dy));
        return dy;
    }

    /**
     * Moves the selection to any position without an arrow key. While no children exist it retries
     * every 10 ms. Then it jumps with scrollBy rather than animating, and keeps ImageLoader2
     * paused until the posted updateSelection has given it the new visible range.
     */
    public final void setSelectedPosition(final int position) {
        GridAdapter adapter = (GridAdapter) getAdapter();
        if(adapter != null && adapter.getItemCount() != 0)
        {
            if(getChildCount() == 0) // children not laid out yet, retry shortly
            {
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSelectedPosition(position);
                    }
                }, 10);
            }
            else
            {
                // FOCUS_FORWARD makes computeScrollOffset use its general branch, which places the
                // row from its distance to the first and last items.
                int dy = moveSelectionTo(position, View.FOCUS_FORWARD);
                ImageLoader2.getInstance().pause();
                scrollBy(0, dy);
                post(new Runnable() {
        
                    @Override
                    public void run() {
                        updateSelection();
                        ImageLoader2.getInstance().setVisibleRange(MoliRecyclerView.this.getFirstVisiblePosition(), MoliRecyclerView.this.getLastVisiblePosition());
                        ImageLoader2.getInstance().resume();
                    }
                });
            }
        }
    }

    /**
     * Returns the target top of the new selection's row, relative to this view. Up and down move
     * the row by its distance from the old selection, so it follows the key, and left or right
     * keep the old offset. Every result is clamped to 0..maxScrollOffset. Before sizing,
     * maxScrollOffset is 0, so every result is 0.
     */
    private int computeScrollOffset(int newSelection, int dir) {
        int offset = 0;
        GridAdapter adapter = (GridAdapter) getAdapter();
        if (adapter != null && adapter.getItemCount() != 0) {
            if (dir == View.FOCUS_UP) {
                offset = selectedOffsetY
                        + adapter.computerDeltaY(selectedPosition,
                                newSelection);
                // Only position 0 may sit above paddingTop; any other row moving up stops at
                // minScrollOffset.
                if (offset < minScrollOffset && newSelection > 0) {
                    offset = minScrollOffset;
                }
            } else if (dir == View.FOCUS_DOWN) {
                offset = selectedOffsetY
                        + adapter.computerDeltaY(selectedPosition,
                                newSelection);
            } else if (dir != View.FOCUS_LEFT
                    && dir != View.FOCUS_RIGHT) {
                // Takes the smaller of the row's top with the list at its start and its top with
                // the last item at maxScrollOffset. With rows 300 apart, 5 rows of 4 and a maximum
                // of 400, position 16 gives min(1200, 400), which is 400. Position 0 gives min(0,
                // -800), which is clamped to 0.
                offset = Math.min(
                        adapter.computerDeltaY(0,
                                newSelection),
                        adapter.computerDeltaY(
                                adapter.getItemCount() - 1, newSelection)
                                + maxScrollOffset);
                if (offset < minScrollOffset && newSelection > 0) {
                    offset = minScrollOffset;
                }
            } else {
                offset = selectedOffsetY;
            }

            if (offset < 0) {
                offset = 0;
            }
            if(offset > maxScrollOffset)
            {
                offset = maxScrollOffset;
            }
        }
        return offset;
    }

    

    /**
     * Called by GridAdapter when its data was replaced: the list goes back to its first item and
     * the selection is applied there.
     */
    public final void onAdapterDataChanged() {
        scrollToPosition(0);
        resetSelection();
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only the stored selection goes back to position 0; nothing scrolls, which is why
     * onAdapterDataChanged scrolls to 0 first.
     */
    public final void resetSelection() {
        selectedOffsetY = 0;
        selectedChildIndex = 0;
        selectedPosition = 0;

        if (this.isFocused() && this.getAdapter() != null && ((GridAdapter) this.getAdapter()).getItemCount() > selectedPosition)
            updateSelection();
        else if (selectedView != null) {
            setItemSelected(selectedView, false);
            selectedView = null;
            if (focusAnimator != null)
                focusAnimator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 0 means the frame covers the whole cell; otherwise it fits the child with this id inside the
     * selected cell.
     */
    private int focusViewId;

    public final void setFocusViewId(int viewId) {
        focusViewId = viewId;
    }

    /**
     * Runs only while selectedPosition is within the adapter's count. If that position has no view
     * holder yet, it reposts itself until one exists. The frame's position is built from the
     * column's child left plus this view's left, and from selectedOffsetY plus this view's top.
     * That places it in this view's parent's coordinates rather than in the cell's.
     */
    final void updateSelection() {
        if (this.getAdapter() != null && ((GridAdapter) this.getAdapter()).getItemCount() > selectedPosition) {
            ViewHolder holder = findViewHolderForPosition(selectedPosition);
            int selectedItemLeft = 0;
            int selectedItemTop = 0;
            if (holder != null) {
                RecyclerView.Adapter mAdapter = getAdapter();
                selectedItemLeft = 0;
                selectedItemTop = 0;
                final View focusedView = holder.itemView;

                int selectedItemWidth = 0;
                int selectedItemHeight = 0;
                // The selected state moves from the previous cell view to this one only while the
                // grid has focus; otherwise it is cleared.
                if (this.isFocused()) {

                    setItemSelected(selectedView, false);
                    selectedView = focusedView;
                    setItemSelected(selectedView, true);

                    if (selectionListener != null) {
                        SelectionListener listener = selectionListener;
                    }
                } else {
                    setItemSelected(selectedView, false);
                    selectedView = null;
                }

                {
                    if (focusAnimator != null) {

                        GridAdapter gridAdapter = (GridAdapter) mAdapter;
                        int itemLeft = selectedChildIndex < getChildCount() ? getChildAt(selectedChildIndex)
                                .getLeft() + getLeft() : getChildAt(getChildCount() - 1)
                                .getLeft();
                        int itemTop = selectedOffsetY + getTop();
                        int itemWidth = getChildAt(0).getWidth();
                        int itemHeight = gridAdapter.getItemHeight(gridAdapter
                                .getItemViewType(selectedPosition));
                        if (focusViewId != 0) {
                            View focusNode = focusedView
                                    .findViewById(focusViewId);
                            if (focusNode != null) {
                                // The node's offset inside the cell is measured from both screen
                                // positions and added to the cell's computed corner, so any
                                // nesting depth works.
                                int[] frameLocation = new int[2];
                                focusedView.getLocationOnScreen(frameLocation);
                                int[] focusLocation = new int[2];
                                focusNode.getLocationOnScreen(focusLocation);
                                selectedItemLeft = (selectedChildIndex < getChildCount() ? getChildAt(selectedChildIndex)
                                        .getLeft()
                                        + getLeft()
                                        : getChildAt(getChildCount() - 1)
                                                .getLeft())
                                        + focusLocation[0] - frameLocation[0];
                                selectedItemTop = selectedOffsetY + getTop()
                                        + focusLocation[1] - frameLocation[1];
                                selectedItemWidth = focusNode.getWidth();
                                selectedItemHeight = focusNode.getHeight();
                            }
                        }
                        // With no id, a missing node or a node of zero width, the frame takes the
                        // cell's width. Its height is the item height less the adapter's bottom
                        // offset for that view type.
                        if (selectedItemWidth == 0) {
                            selectedItemHeight = gridAdapter
                                    .getItemHeight(gridAdapter.getItemViewType(selectedPosition))
                                    - gridAdapter.getBottomOffset(gridAdapter.getItemViewType(selectedPosition));
                            selectedItemWidth = itemWidth;
                            selectedItemLeft = itemLeft;
                            selectedItemTop = itemTop;
                        }
                        // Grows the frame with the cell's 1.1 scale, less 2 px, keeping its place
                        // relative to the cell centre. A cell and frame at left 100 and width 200
                        // have centre 200. scaledWidth is floor(220) - 2, which is 218, so the
                        // left is 200 - 0 - 109, which is 91.
                        if (scaleSelected) {
                            float scale = 1.1f;
                            int scaledWidth = (int) Math.floor(selectedItemWidth * scale) - 2;
                            int scaledHeight = (int) Math.floor(selectedItemHeight * scale) - 2;
                            // scale around the center of the whole item
                            float centerX = itemLeft + itemWidth / 2.0f;
                            selectedItemLeft = (int) (centerX
                                    - (centerX - (selectedItemWidth / 2.0f + selectedItemLeft)) * scale - scaledWidth / 2);
                            float centerY = itemTop + itemHeight / 2.0f;
                            selectedItemTop = (int) (centerY
                                    - (centerY - (selectedItemHeight / 2.0f + selectedItemTop)) * scale - scaledHeight / 2);
                            selectedItemHeight = scaledHeight;
                            selectedItemWidth = scaledWidth;
                        }
                        if (focusAnimator != null) {
                            // The frame glides over 200 ms only when it is already visible and the
                            // grid is focused; on its first showing it jumps to the cell.
                            focusAnimator
                                    .reset()
                                    .left(selectedItemLeft)
                                    .top(selectedItemTop)
                                    .width(selectedItemWidth)
                                    .height(selectedItemHeight)
                                    .duration((focusAnimator.getVisibility() == View.VISIBLE && isFocused())? 200
                                            : 0).start();
                        }
                        focusAnimator.setVisibility(isFocused() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        MoliRecyclerView.this.updateSelection();
                    }
                });
            }
        }
    }

    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void requestChildFocus(View view, View focused) {

        super.requestChildFocus(view, focused);
    }

   

    /**
     * Time of the last accepted key-down; zeroed on key-up so the throttle never blocks the first
     * press after a release.
     */
    private long mLastKeyTime = 0;

    /**
     * True from an accepted key-down until its key-up; the idle runnable checks it so onScrollIdle
     * is not sent while a key is held.
     */
    private boolean mKeyPressed = false;

    private Runnable mIdleScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mKeyPressed) {
                if (scrollListener != null) {
                    scrollListener.onScrollIdle();
                }
            }
        }
    };

    /**
     * Adapter position of the first laid-out child, which may be only partly on screen; with no
     * children it returns 0, the same as position 0.
     */
    public final int getFirstVisiblePosition() {
        return (getChildCount() == 0 ? 0 : getChildPosition(getChildAt(0)));
    }

    public final int getLastVisiblePosition() {
        return (getChildCount() == 0 ? 0 : getChildPosition(getChildAt(getChildCount() - 1)));
    }

    /**
     * Adapter position of the selection, kept while focus is away and reset to 0 by
     * resetSelection.
     */
    private int selectedPosition = 0;

    /**
     * Column of the selection, from 0 to maxChildIndex; updateSelection also uses it as a child
     * index to find the frame's left edge.
     */
    private int selectedChildIndex = 0;

    /**
     * Target top of the selected row relative to this view, kept within the range
     * computeScrollOffset clamps to.
     */
    private int selectedOffsetY = 0;

    private int maxChildIndex = 0;

   

    private int maxScrollOffset = 0;

    private int minScrollOffset = 0;

   
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A grid from XML becomes focusable and keeps its cells from taking focus; a grid made in
        // code needs setup and enableFocusMove called itself.
        setFocusable(true);
        setup();
    }

    /**
     * Keeps the focus on this view: it moves the selection and its frame itself and draws them
     * only while it is focused, so no cell may take the focus from it.
     */
    public final void setup() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** Lets the D-pad reach this view, whose keys then move the selection (a grid made in code). */
    public final void enableFocusMove() {
        setFocusable(true);
    }

    /**
     * Mirrors whether the selected cell was last scaled up, so the frame can be drawn at the
     * scaled size.
     */
    private boolean scaleSelected = false;

    /**
     * The cell view that currently has the selected state; null while the grid is unfocused.
     */
    private View selectedView = null;

    /**
     * Neighbour views from setFocusNeighbors are returned for their direction. A null neighbour
     * ends the search with null; only a neighbour equal to this view, or a non-arrow direction,
     * uses RecyclerView's own search.
     */
    @Override
    public View focusSearch(int direction) {
        if (direction == View.FOCUS_DOWN && downFocusView != this) {
            return downFocusView;
        } else if (direction == View.FOCUS_UP && upFocusView != this) {
            return upFocusView;
        } else if (direction == View.FOCUS_LEFT && leftFocusView != this) {
            return leftFocusView;
        } else if (direction == View.FOCUS_RIGHT && rightFocusView != this) {
            return rightFocusView;
        }
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return super.focusSearch(focused, direction);
    }

    /**
     * onScrollIdle is sent only from the idle runnable, 100 ms after an up or down release with no
     * key pressed.
     */
    public interface ScrollListener {
        void onScrollIdle();
        void onScrolled(MoliRecyclerView recyclerView, int dy);
        void onScrollStateChanged(MoliRecyclerView recyclerView, int newState);
    }

    public final void setVerticalPadding(int top, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
    }

    private SelectionListener selectionListener = null;

   

    /**
     * Stays null until setFocusView or setFocusFrame is called; without it only the cell's
     * selected state and scale change.
     */
    private FocusAnimator focusAnimator;

    public final void setFocusView(View focusView) {
        setFocusFrame(focusView, null);
    }

    public final void setFocusFrame(View frameView, View itemView) {
        focusAnimator = new FocusAnimator(frameView, itemView);
    }

    /**
     * Read on each setItemSelected call, so it takes effect from the next selection change.
     */
    public final void setAnimateSelection(boolean animate) {
        animateSelection = animate;
    }
}
