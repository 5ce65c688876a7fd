/*
 * Grid of program entries for a MoliRecyclerView, with one extra position at the end as a footer:
 * an empty FrameLayout of scaled height 48 that spans the whole row. layoutMode chooses both the
 * row layout and the item height, so it must be set before holders are created. setData replaces
 * the items and restarts the image loader; appendData adds items and reports an inserted range.
 * Holders bound and attached between scroll idles are recorded, so that onScrollIdle can refresh
 * images on holders that came back on screen without a rebind.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnovio.android.util.ImageLoader2;
import com.jalronor.android.holder.ClickableHolder;
import com.jalronor.android.tile.ListItemViewHolder;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public final class ProgramListAdapter extends GridAdapter implements MoliRecyclerView.ScrollListener {

    protected final int normalType = 1;
    protected final int footerType = 2;
    /**
     * Modes 0 to 4 each map to a height and a layout.
     */
    private int layoutMode = 1;
    private ArrayList<Object> items = new ArrayList<>();
    private MoliRecyclerView.ItemFocusListener itemClickListener;
    private MoliRecyclerView.PositionFilter longClickListener;
    /**
     * One column unless setSpanCount changes it, which replaces the base's two.
     */
    protected int spanCount = 1;

    /**
     * The constructor stores the caller's value as given; setLayoutMode replaces it with a scaled
     * height.
     */
    private int itemHeight;
    /**
     * Holders bound since the last scroll idle, each recorded once.
     */
    private List<ClickableHolder> boundHolders = new ArrayList<>();
    /**
     * Holders attached to the window since the last scroll idle, each recorded once.
     */
    private List<ClickableHolder> attachedHolders = new ArrayList<>();

    public ProgramListAdapter(final MoliRecyclerView recyclerView, final int itemHeight) {
        super(recyclerView, itemHeight);
        this.itemHeight = itemHeight;
    }

    /**
     * Heights before scaling: mode 0 is 240, mode 1 is 468, modes 2, 3 and 4 are 312, and any
     * other mode is 0. Holders that already exist keep their old height, since no refresh is sent.
     */
    public final void setLayoutMode(final int mode) {
        layoutMode = mode;
        int height = 0;
        if (mode == 0) {
            height = 240;
        } else if (mode == 1) {
            height = 468;
        } else if (mode == 3 || mode == 2 || mode == 4) {
            height = 312;
        }
        itemHeight = DimenUtil.scaleSize(height);
    }

    public final void setItemFocusListener(final MoliRecyclerView.ItemFocusListener listener) {
        itemClickListener = listener;
    }

    public final void setLongClickFilter(final MoliRecyclerView.PositionFilter listener) {
        longClickListener = listener;
    }

    /**
     * Before replacing the items, lifts the image loader's queue size and load limits and unlocks
     * and starts it. A null or non-List argument leaves the list empty. The full refresh is
     * followed by onDataChanged, which tells the recycler view.
     */
    public final void setData(final Object items) {
        ImageLoader2.getInstance().setMaxQueueSize(Integer.MAX_VALUE);
        ImageLoader2.getInstance().setLoadLimit(0, Integer.MAX_VALUE);
        ImageLoader2.getInstance().unlock();
        ImageLoader2.getInstance().start();
        this.items.clear();
        addItems(items);
        notifyDataSetChanged();
        onDataChanged();
    }

    public final void appendData(final Object newData) {
        if (newData != null) {
            // The old real count is where the footer stood, so the new items are reported as
            // inserted there and the footer moves down after them.
            final int posLast = getRealItemCount();
            addItems(newData);
            notifyItemRangeInserted(posLast, ((List) newData).size());
        }
    }

    /**
     * Null and non-List arguments are ignored.
     */
    private void addItems(final Object items) {
        if (items != null && (items instanceof List)) {
            this.items.addAll((List<Object>) items);
        }
    }

    // one extra position for the footer row
    @Override
    public final int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public final int getRealItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(final int position) {
        if (isFooterPosition(position)) {
            return footerType;
        }
        return normalType;
    }

    @Override
    public final int getItemHeight(final int viewType) {
        // 2 is footerType, which gets the footer's fixed height.
        if (viewType == 2) {
            return DimenUtil.scaleSize(48);
        }
        return itemHeight;
    }

    /**
     * Returns scaled 48 for every argument.
     */
    @Override
    public final int getBottomOffset(final int viewType) {
        getItemViewType(viewType);
        return DimenUtil.scaleSize(48);
    }

    /**
     * The footer gets a full-width FrameLayout of footer height and a holder with no listener.
     * Other rows inflate the layout chosen by layoutMode; modes 3 and 4 share one.
     */
    @Override
    public final ClickableHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        ClickableHolder viewHolder;
        if (viewType == 2) {
            final FrameLayout v = new FrameLayout(parent.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    getItemHeight(viewType));
            v.setLayoutParams(layoutParams);
            viewHolder = new ClickableHolder(v, null);
        } else {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layoutId = 0;
            if (layoutMode == 0) {
                layoutId = R.layout.programs_itemview_3;
            } else if (layoutMode == 1) {
                layoutId = R.layout.programs_itemview_1;
            } else if (layoutMode == 3 || layoutMode == 4) {
                layoutId = R.layout.programs_itemview_2;
            } else if (layoutMode == 2) {
                layoutId = R.layout.programs_itemview_4;
            }
            View view = inflater.inflate(layoutId, null);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight(viewType));
            if (view != null) {
                view.setLayoutParams(layoutParams);
            }
            // Each row holder receives the current focus listener and mode; the long-click filter
            // is attached only if it was set before the holder was created.
            viewHolder = new ListItemViewHolder(view, itemClickListener, layoutMode);
            if (this.longClickListener != null) {
                ((ListItemViewHolder)viewHolder).setLongClickListener(this.longClickListener);
            }
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final ClickableHolder holder, final int position) {
        // Footer holders are plain ClickableHolders, so items.get is never reached for the footer
        // position.
        if (holder != null && holder instanceof ListItemViewHolder) {
            ((ListItemViewHolder) holder).bind(position, this.mRecyclerView, items.get(position));
        }
        if (!boundHolders.contains(holder)) {
            boundHolders.add(holder);
        }
        // The base call reports the position to the OnAdapterGetViewListener.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public final void onViewAttachedToWindow(final ClickableHolder holder) {
        if (!attachedHolders.contains(holder)) {
            attachedHolders.add(holder);
        }
        super.onViewAttachedToWindow(holder);
    }

    // reloads images of holders that were attached but not bound again
    public final void recycleHolders() {
        // Holders rebound in this cycle are removed from the attached set, so only views
        // reattached without a bind are checked for a pending image.
        for (ClickableHolder holder : boundHolders) {
            attachedHolders.remove(holder);
        }

        for (ClickableHolder holder : attachedHolders) {
            if (holder instanceof ListItemViewHolder) {
                if (((ListItemViewHolder) holder).needsImageLoad()) {
                    ((ListItemViewHolder) holder).refreshImage(mRecyclerView);
                }
            }
        }

        // Both sets are emptied so that the next idle looks only at fresh activity.
        attachedHolders.clear();
        boundHolders.clear();
    }

    /** When the list comes to rest, images of holders shown again are reloaded. */
    @Override
    public final void onScrollIdle() {
        recycleHolders();
    }

    @Override
    public final void onScrolled(final MoliRecyclerView recyclerView, final int dy) {
    }

    @Override
    public final void onScrollStateChanged(final MoliRecyclerView recyclerView, final int newState) {
    }

    @Override
    public final int getSpanCount() {
        return spanCount;
    }

    /**
     * Does not notify; a new span takes effect on the next layout pass.
     */
    public final void setSpanCount(final int count) {
        spanCount = count;
    }

    @Override
    public final int getSpanSize(final int position) {
        // The footer fills a whole row; with span 3 it takes 3 cells.
        if (isFooterPosition(position)) {
            return getSpanCount();
        }
        return 1;
    }

    /**
     * The footer is always at position items.size().
     */
    private boolean isFooterPosition(final int position) {
        return getItemCount() - 1 == position;
    }

    /**
     * Clears the items and listeners without notifying, then lets the base drop the recycler view.
     */
    @Override
    public final void destory() {
        items.clear();
        itemClickListener = null;
        longClickListener = null;
        super.destory();
    }

    public final Object getItemAt(final int position) {
        // Positions at or past the item count, such as the footer, give null.
        if (items != null && items.size() > 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Returns the live list; changes made through it send no notification.
     */
    public final List<Object> getItems() {
        return items;
    }
}
