/*
 * Lays out a list of tile descriptors as absolutely positioned views inside a horizontally
 * scrolling frame, then adds a trailing spacer and two hidden focus decorations and relays tile
 * clicks and focus changes. setTiles stores the data and first clears any previous views.
 * buildTiles then creates the views once, and only after onFinishInflate has found the container
 * and while the view is still attached. trackTiles starts icon loading once per build. clearTiles
 * hands the views back to TileViewCache and resets the built and tracked flags, so the next
 * setTiles plus buildTiles rebuilds from scratch. Detaching releases the tiles, listener and data,
 * and blocks any later build.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.model.TileData;
import com.jalronor.android.homedata.HomeDataCache;
import com.jalronor.android.holder.TileView;
import com.jalronor.android.holder.TileViewCache;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliHScrollView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

public class HomeTileScrollView extends MoliHScrollView implements TileView.TileActionListener
{
    /**
     * Horizontal offset added to every tile's left position; it also feeds leftMin, which becomes
     * the leading edge space.
     */
    final private int leftInset = DimenUtil.dp(147);
    
    private FrameLayout container;
    /**
     * Width of the empty spacer placed after the right-most tile, also passed as the trailing edge
     * space.
     */
    final private int endTileWidth = DimenUtil.dp(147);
    /**
     * Vertical offset added to every tile's top position.
     */
    final private int topInset = DimenUtil.dp(282);
    private ArrayList<TileView> tileHolders;
    private ArrayList<TileData> tileData = null;
    
    /**
     * Set false only in onDraw's sibling onDetachedFromWindow and never set back to true, so once
     * detached this view ignores every buildTiles call.
     */
    private boolean attached = true;
    private HomeDataCache.RequestListener tileActionListener = null;
    
    /**
     * Guards trackTiles so icon loading starts at most once between a build and the next
     * clearTiles.
     */
    private boolean tracked = false;
    
    public HomeTileScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public HomeTileScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HomeTileScrollView(Context context)
    {
        super(context);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // If the container id is not found, the field stays null and both buildTiles and
        // clearTiles do nothing.
        if (!isInEditMode())
            container = (FrameLayout)findViewById(R.id.HomeScrollContainerLayout);
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // Cleared first so that a buildTiles call arriving during or after teardown is refused.
        attached = false;
        if (tileHolders != null)
        {
            for (TileView t : tileHolders)
            {
                // On detach the holders are cleared in place, not recycled into TileViewCache as
                // clearTiles does.
                t.clear();
            }
            tileHolders.clear();
            tileHolders = null;
        }
        tileActionListener = null;
        tileData = null;
        setScrollListener(null);
        super.onDetachedFromWindow();
    }
    
    public final void setTileActionListener(HomeDataCache.RequestListener listener) {
        tileActionListener = listener;
    }
    
    /**
     * Does nothing until buildTiles has produced at least one tile. Configures the shared
     * ImageLoader2 with an unbounded queue and limits keyed by this class's simple name, starts
     * it, resets it, then asks each tile to load its icon under the same key.
     */
    public final void trackTiles()
    {
        if (tileHolders != null && tileHolders.size() > 0 && !tracked)
        {
            ImageLoader2.getInstance().setMaxQueueSize(Integer.MAX_VALUE);
            ImageLoader2.getInstance().setLimitsFor(this.getClass().getSimpleName());
            ImageLoader2.getInstance().start();
            ImageLoader2.getInstance().reset();
            for (int i = 0; i < tileHolders.size(); i++)
            {
                TileView tile = tileHolders.get(i);
                tile.loadIcon(this.getClass().getSimpleName());
            }
            tracked = true;
        }
    }
    
    /**
     * For FOCUS_LEFT it returns the tile whose right edge (left + width) is largest; for any other
     * direction it returns the tile with the smallest left. In both cases ties go to the smaller
     * top. Example: A(left 0, width 100), B(left 200, width 100, top 0) and C(left 200, width 100,
     * top 50) give B for FOCUS_LEFT and A otherwise. It returns null when no tiles are built.
     */
    public final View findEdgeTile(int direction)
    {
        View result = null;
        if (this.tileHolders != null) {
            TileView tile = null;
            if (direction == View.FOCUS_LEFT) {
                for (TileView tileHolder : this.tileHolders) {
                    if (tile == null || (tile.tileData.left + tile.tileData.width) < (tileHolder.tileData.left + tileHolder.tileData.width)
                       || ((tile.tileData.left + tile.tileData.width) == (tileHolder.tileData.left + tileHolder.tileData.width)
                            && tileHolder.tileData.top < tile.tileData.top)) {
                        tile = tileHolder;
                    }
                }
            } else {
                for (TileView tileHolder : this.tileHolders) {
                    if (tile == null || tile.tileData.left > tileHolder.tileData.left || (tile.tileData.left == tileHolder.tileData.left && tileHolder.tileData.top < tile.tileData.top))
                        tile = tileHolder;
                }
            }
            if(tile != null)
                result = tile.itemView;
        }
        return result;
    }
    
    /**
     * Only stores the list; buildTiles must be called afterwards to create the views.
     */
    public final void setTiles(ArrayList<TileData> tiles)
    {
        clearTiles();
        tileData = tiles;
    }
    
    private boolean built = false;
    public final void buildTiles()
    {
        // The built flag makes repeated calls no-ops until clearTiles resets it.
        if (attached && container != null && tileData != null && tileData.size() != 0 && !built)
        {
            TileData t;
            TileView tile;
            tileHolders = new ArrayList<TileView>();
            int max = 0;
            int leftMin = Integer.MAX_VALUE;
            for (int i = 0; i < tileData.size(); i++)
            {
                t = tileData.get(i);
                // Views are taken from a cache keyed by layoutId and go back under the same key in
                // clearTiles.
                tile = TileViewCache.getInstance().obtain(getContext(), t.layoutId);
                tile.setFocusListener(new TileView.FocusListener() {
                    
                    @Override
                    public void onFocusChanged(boolean hasFocus)
                    {
                        // Any tile gaining focus tells the enclosing page it is shown.
                        if (hasFocus)
                        {
                            if (parentPage != null)
                                parentPage.onShown();
                        }
                    }
                });
                // The tile's position in the data list is what selects its image size.
                tile.setImageSize(i);
                tile.setListener(this);
                tile.bind(t);
                tileHolders.add(tile);
                // Margins are the tile's own coordinates plus the insets. For example, if dp(147)
                // is 147 px, a tile with left 300 gets leftMargin 447.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(t.width, t.height);
                lp.topMargin = t.top + topInset;
                lp.leftMargin = t.left + leftInset;
                lp.gravity = Gravity.TOP;
                container.addView(tile.itemView, lp);
                
                // leftMin and max record the horizontal span of all tiles after the insets are
                // applied.
                leftMin = Math.min(leftMin, t.left + leftInset);
                max = Math.max(max, t.left + t.width + leftInset);
            }
            // The spacer starts at the right-most tile edge; the container's minimum width of max
            // + endTileWidth lets scrolling reach past the last tile.
            RelativeLayout rl = new RelativeLayout(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(endTileWidth, FrameLayout.LayoutParams.FILL_PARENT);
            lp.leftMargin = max;
            lp.gravity = Gravity.TOP;
            container.setMinimumWidth(max + endTileWidth);
            container.addView(rl, lp);
            
            // An 82dp border and a wrap-content shadow start invisible and are handed to the
            // scroll view to use as focus decorations.
            RelativeLayout border = new RelativeLayout(getContext());
            border.setBackgroundResource(R.drawable.white_border);
            border.setVisibility(View.INVISIBLE);
            lp = new FrameLayout.LayoutParams(DimenUtil.dp(82), DimenUtil.dp(82));
            lp.gravity = Gravity.TOP;
            container.addView(border, lp);
            
            rl = new RelativeLayout(getContext());
            rl.setBackgroundResource(R.drawable.focus_shadow);
            rl.setVisibility(View.INVISIBLE);
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            container.addView(rl, lp);
            
            setFocusViews(border, rl);
            
            updateLayout();
            
            setEdgeSpace(leftMin, endTileWidth);
            
            built = true;
        }
    }
    
    /**
     * Removes every child, including the spacer and focus views, and returns each tile to the
     * cache by its layoutId. While the container is null nothing happens and the flags keep their
     * values.
     */
    public final void clearTiles()
    {
        if (container != null)
        {
            container.removeAllViews();
            resetLayout();
            if (tileHolders != null)
            {
                for (TileView tile : tileHolders)
                {
                    TileViewCache.getInstance().recycle(tile.tileData.layoutId, tile);
                }
                tileHolders.clear();
                tileHolders = null;
            }
            built = false;
            tracked = false;
        }
    }
    
    /**
     * Unlike onDetachedFromWindow, this recycles the tiles and leaves the attached flag alone, so
     * the view can be rebuilt later.
     */
    public final void reset() {
        clearTiles();
        tileActionListener = null;
        tileData = null;
        setScrollListener(null);
    }

    @Override
    public final void onTileClicked(TileView tile)
    {
        // Forwards the click with action code 1, this view and the clicked tile.
        if (tile != null && tileActionListener != null)
            tileActionListener.handleAction(1, this, tile);
    }
    
    @Override
    public final void onFocusGained()
    {
        setShown(true);
    }
    
    @Override
    public final void onFocusLost()
    {
        setShown(false);
    }
    
    private void setShown(boolean shown) {
        if(shown)
            showFocus();
        else
            hideFocus();
    }
    
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if(tileHolders != null && tileHolders.size() > 0) {
            for (TileView tile : tileHolders) {
                if(tile.itemView.isFocusable()){
                    return tile.itemView.requestFocus();
                }
            }
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }
    
    @Override
    public View focusSearch(View focused, int direction) {
        // Every focus move found by the default search is also reported as a screen rectangle.
        View next = super.focusSearch(focused, direction);
        notifyFocusRect(next);
        return next;
    }
    
    /**
     * The start point is the target's screen position minus the page offset; the end point is that
     * position plus the offset plus the target size. Example: location (500,300), offset (100,50)
     * and size 200x150 give start (400,250) and end (800,500). Both points are published as a
     * two-element list.
     */
    public final void notifyFocusRect(View target) {
        if(parentPage != null && target != null) {
            int rect[] = new int[2];
            int tmp[] = new int[2];
            target.getLocationOnScreen(tmp);
            rect[0] = tmp[0] - parentPage.getOffsetX();
            rect[1] = tmp[1] - parentPage.getOffsetY();
            int end[] = new int[2];
            end[0] = tmp[0] + parentPage.getOffsetX() + target.getWidth();
            end[1] = tmp[1] + parentPage.getOffsetY() + target.getHeight();
            ArrayList<int[]> notify = new ArrayList<int[]>();
            notify.add(rect);
            notify.add(end);
            ObserverManager.getInstance().notify("notify_homeViewFocus_changed", this, notify);
        }
    }
    
    /**
     * Finds the first tile whose transferData has the given type and an equal non-null value.
     * curTile is nulled after each miss, so it is non-null after the loop only on a match, and
     * only that tile is rebound.
     */
    public final void selectTileByValue(Object value, int dataType){
        TileView curTile = null;
        if(tileHolders != null) {
            int i;
            for(i=0; i < tileHolders.size(); i++){
                curTile = tileHolders.get(i);
                if(curTile.tileData != null &&
                        tileHolders.get(i).tileData.transferData != null &&
                        tileHolders.get(i).tileData.transferData.type == dataType &&
                        tileHolders.get(i).tileData.transferData.value != null &&
                        tileHolders.get(i).tileData.transferData.value.equals(value)){
                    break;
                }
                curTile = null;
            }
        }else
            return;
        
        if(curTile != null) {
            curTile.bindValue(value);
        }
    }
    
}
