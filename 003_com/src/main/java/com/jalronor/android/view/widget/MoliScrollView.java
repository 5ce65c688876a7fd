/*
 * A ScrollView for key navigation that follows focus instead of handling scroll keys. Each child
 * focus change scrolls the focused view into view with configurable margins and moves a
 * FocusAnimator frame over it. Callers mark the area active or inactive through gainFocus and
 * scheduleFocusLost. That flag, not View focus, decides whether the scroll and frame animate, and
 * cancels a scroll waiting for layout. Scroll positions are passed on to an
 * MRScrollView.ScrollListener and a ScrollStateMonitor.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import com.jalronor.android.DimenUtil;


public class MoliScrollView extends ScrollView {

    public MoliScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoliScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoliScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setSmoothScrollingEnabled(true);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Stops the scroll monitor and drops the frame and listener so none is called after
        // detach.
        if(focusAnimator != null)
        {
            focusAnimator.reset();
            focusAnimator = null;
        }
        focusChangeListener = null;
        firstItemView = null;
        if(scrollCallback != null)
        {
            scrollCallback.stop();
            scrollCallback = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returning false turns off ScrollView's own arrow and page key scrolling; the view scrolls
     * only when a child takes focus.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
            boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // this.focused is passed as smoothScroll, so the move animates only while the area is
        // active; on the first entry it jumps.
        scrollToView(focused, this.focused);
        super.requestChildFocus(child, focused);
    }

    /**
     * Reused on every focus change instead of allocating new rects.
     */
    private final Rect mDrawingRect = new Rect();

    private final Rect mScrollRect = new Rect();

    /**
     * True while a focus move waits for the focused view's first layout; gainFocus keeps the frame
     * hidden until then.
     */
    private boolean mScrollPending = false;

    private void scrollToView(final View focused, final boolean smoothScroll) {
        focused.getDrawingRect(mDrawingRect);
        if (mDrawingRect.width() == 0 && mDrawingRect.height() == 0) {
            // not laid out yet, retry on the next frame
            if (focusAnimator != null) {
                // The frame hides while it would point at a view with no size. The retry is
                // dropped if the area went inactive in the meantime.
                focusAnimator.setVisibility(View.INVISIBLE);
            }
            mScrollPending = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!MoliScrollView.this.isFocusActive())
                        return;
                    mScrollPending = false;
                    if (focusAnimator != null) {
                        focusAnimator.setVisibility(View.VISIBLE);
                    }
                    scrollToView(focused, smoothScroll);
                }
            });
        } else {
            // Converts the view's bounds into this ScrollView's content coordinates, which is what
            // the scroll delta computation expects.
            offsetDescendantRectToMyCoords(focused, mDrawingRect);

            // Scrolling uses the bounds of the section holding the focused view, so the whole
            // section comes into view, while the frame still fits the focused view alone.
            View frame = findFrameAncestor(focused, 4);
            Rect scrollBounds = null;
            if (frame == null || frame == focused)
                scrollBounds = mDrawingRect;
            else {
                scrollBounds = new Rect();
                frame.getDrawingRect(scrollBounds);
                offsetDescendantRectToMyCoords(frame, scrollBounds);
            }

            mScrollRect.left = scrollBounds.left;
            mScrollRect.top = scrollBounds.top;
            mScrollRect.right = scrollBounds.right;
            mScrollRect.bottom = scrollBounds.bottom;
            // Top and bottom are widened by the margins, so the view stops that far from the
            // edges. The top never goes below 0, the content's start.
            mScrollRect.top = mScrollRect.top
                    - (focused == firstItemView ? firstItemOffset
                            : topOffset);
            if (mScrollRect.top < 0)
                mScrollRect.top = 0;
            mScrollRect.bottom = mScrollRect.bottom + bottomOffset;
            // ScrollView gives the smallest scroll that brings the widened rect on screen, or 0
            // when it already fits.
            int scrollDelta = computeScrollDeltaToGetChildRectOnScreen(mScrollRect);

            if (scrollDelta != 0) {
                smoothScrollBy(0, scrollDelta);
            }
            if (focusAnimator != null) {
                int itemLeft = mDrawingRect.left;
                int itemTop = mDrawingRect.top;
                int itemWidth = mDrawingRect.width();
                int itemHeight = mDrawingRect.height();
                int duration = 0;
                // With animation on, the frame grows: at a scaled 20 px, height 100 and width 200,
                // scale is 1.2. adjustHeight is 240 - 200, which is 40. Left moves by 19 and top
                // by 9, width becomes 237 and height 118.
                int adjustWidth = DimenUtil.scaleSize(20);
                float scale = (itemHeight + adjustWidth) * 1.0f / itemHeight;
                if (animateFocus) {
                    itemTop = itemTop - (adjustWidth / 2 - 1);
                    int adjustHeight = (int) (itemWidth * scale)
                            - itemWidth;
                    itemLeft = itemLeft - ((adjustHeight) / 2 - 1);
                    itemWidth = itemWidth + adjustHeight - 3;
                    itemHeight = adjustWidth - 2 + itemHeight;
                    focusAnimator.show();
                    if (smoothScroll)
                        duration = 150;
                }
                // Durations: 150 ms with growth and smooth scroll, 200 ms smooth without growth, 0
                // when inactive.
                if (duration == 0) {
                    if (smoothScroll)
                        duration = 200;
                }
                focusAnimator.reset()
                        .left(itemLeft)
                        .top(itemTop)
                        .width(itemWidth)
                        .height(itemHeight)
                        .duration(duration).start();
            }
        }
    }

    /**
     * Returns v itself once its parent is a FrameLayout inside a ScrollView, and otherwise climbs
     * one parent per call. It gives null after maxDepth levels: with 4, a focused view two levels
     * under that section is found.
     */
    private View findFrameAncestor(View v, int maxDepth) {
        View result = null;
        if (v != null && maxDepth > 0) {
            ViewParent p = v.getParent();
            if (p != null && p instanceof FrameLayout) {
                ViewParent pp = p.getParent();
                if (pp != null && pp instanceof ScrollView)
                    return v;
            }
            if (p != null)
                result = findFrameAncestor((ViewGroup) p, maxDepth - 1);
        }
        return result;
    }

    private int topOffset;

    private int bottomOffset;

    /**
     * Margins kept above and below the focused section when it is scrolled into view.
     */
    public final void setFocusMargins(int top, int bottom) {
        topOffset = top;
        bottomOffset = bottom;
    }

    private FocusAnimator focusAnimator;

    public final void setFocusFrame(View frameView, View itemView) {
        focusAnimator = new FocusAnimator(frameView, itemView);
    }

    public final FocusAnimator getFocusAnimator() {
        return focusAnimator;
    }

    /**
     * Set by gainFocus and cleared by focusLostRunnable; it is separate from Android's own focus
     * state.
     */
    private boolean focused;

    private OnFocusChangeListener focusChangeListener;

    
    private int firstItemOffset = 0;

    private View firstItemView = null;

    private boolean animateFocus = false;

    public final void enableFocusAnimation() {
        animateFocus = true;
    }

    private MRScrollView.ScrollListener scrollPositionListener = null;

    /**
     * Cancels a pending loss, so focus leaving and returning within one frame causes no hide and
     * no listener calls. The listener hears only real changes.
     */
    public final void gainFocus() {
        removeCallbacks(focusLostRunnable);
        if (!focused) {
            focused = true;
            if (focusAnimator != null && !mScrollPending)
                focusAnimator.setVisibility(View.VISIBLE);
            if (focusChangeListener != null)
                focusChangeListener.onFocusChange(this, true);
        }
    }

    private Runnable focusLostRunnable = new Runnable() {
        @Override
        public void run() {
            mScrollPending = false;
            focused = false;
            if (focusAnimator != null) {
                focusAnimator.setVisibility(View.INVISIBLE);
            }
            if (focusChangeListener != null)
                focusChangeListener.onFocusChange(MoliScrollView.this, false);
        }
    };

    /**
     * Posted rather than run at once, so a gainFocus before the next frame cancels it.
     */
    public final void scheduleFocusLost() {
        post(focusLostRunnable);
    }

    public final boolean isFocusActive() {
        return focused;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollPositionListener != null) {
            // Receives only the new vertical scroll position.
            scrollPositionListener.onScrolled(t);
        }
        if (scrollCallback != null)
            scrollCallback.notifyScroll(l, t, oldl, oldt);
    }

    public final void setScrollListener(
            MRScrollView.ScrollListener listener) {
        scrollPositionListener = listener;
    }

    public final void setScrollCallback(ScrollStateMonitor callback) {
        this.scrollCallback = callback;
    }

    /**
     * Returns the same ScrollStateMonitor given to setScrollCallback, or null.
     */
    public final ScrollStateMonitor getFocusHelper() {
        return scrollCallback;
    }

    private ScrollStateMonitor scrollCallback = null;
}
