/*
 * Base RecyclerView adapter for a grid laid out in rows of getSpanCount() cells, with the position
 * arithmetic used for key-focus moves and scroll distances. Row and column come from position /
 * span and position % span. The navigation methods return -1 when there is no target, and they
 * consult canSelected to skip cells. Subclasses supply the count, view types, holders and span;
 * the base has zero items, null holders and two columns. onDataChanged forwards to the
 * MoliRecyclerView until destory clears it.
 */
package com.jalronor.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalronor.android.view.widget.MoliRecyclerView;

public class GridAdapter extends RecyclerView.Adapter<com.jalronor.android.holder.ClickableHolder> {
    /**
     * Told the position of each holder as it is bound.
     */
    public interface OnAdapterGetViewListener {
        void onAdapterGetView(int position);
    }

    protected OnAdapterGetViewListener mListener;
    protected MoliRecyclerView mRecyclerView;
    protected int mItemHeight = 0;

    public GridAdapter(final MoliRecyclerView recyclerView, final int itemHeight) {
        mRecyclerView = recyclerView;
        mItemHeight = itemHeight;
    }

    public int getItemHeight(final int viewType) {
        return mItemHeight;
    }

    /**
     * Sums item heights over the rows crossed between two positions, positive when moving forward
     * and negative when moving back. With span 2 and height 100, going from 1 (row 0) to 5 (row 2)
     * gives 200, and going from 5 to 1 gives -200. The height for the i-th row comes from the view
     * type of position startPos + i, or endPos + i when moving back.
     */
    public int computerDeltaY(final int startPos, final int endPos) {
        int delta = 0;
        if (startPos != endPos) {
            if (startPos < endPos) {
                for (int i = 0; i < getRows(endPos) - getRows(startPos); ++i) {
                    delta += getItemHeight(getItemViewType(startPos + i));
                }
            } else {
                for (int i = 0; i < getRows(startPos) - getRows(endPos); ++i) {
                    delta -= getItemHeight(getItemViewType(endPos + i));
                }
            }
        }
        return delta;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Count of data items, without any extra positions a subclass adds; the base has none.
     */
    public int getRealItemCount() {
        return getItemCount();
    }

    @Override
    public void onBindViewHolder(final com.jalronor.android.holder.ClickableHolder holder, final int position) {
        if (mListener != null) {
            mListener.onAdapterGetView(position);
        }
    }

    @Override
    public com.jalronor.android.holder.ClickableHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return null;
    }

    public boolean isFooterViewHolder(final RecyclerView.ViewHolder viewHolder) {
        return false;
    }

    public int getSpanSize(final int position) {
        return 1;
    }

    public int getSpanCount() {
        return 2;
    }

    public int getColumns(final int position) {
        return position % getSpanCount();
    }

    public int getRows(final int position) {
        return position / getSpanCount();
    }

    /**
     * Steps back one row at a time in the same column until a selectable cell is found. With span
     * 2, position 5 gives 3, or 1 if 3 cannot be selected. Running past the start gives -1.
     */
    public int getPrevRowPosition(final int position) {
        int pos = position - getSpanCount();
        while (pos >= 0 && !canSelected(pos)) {
            pos -= getSpanCount();
        }
        if (pos < 0) {
            return -1;
        }
        return pos;
    }

    /**
     * Steps forward one row at a time in the same column. When it runs past the end, it falls back
     * to the last real item if that item is on a later row and selectable. With span 2 and 5
     * items, 3 gives 4, and 4 gives -1 because 4 is already on the last row.
     */
    public int getNextRowPosition(final int position) {
        int pos = position + getSpanCount();
        while (pos < getRealItemCount() && !canSelected(pos)) {
            pos += getSpanCount();
        }
        if (pos >= getRealItemCount()) {
            pos = getRealItemCount() - 1;
            boolean noNextRow = getRows(pos) == getRows(position) || !canSelected(pos);
            if (noNextRow) {
                pos = -1;
            }
        }
        return pos;
    }

    /**
     * Moves only within the same row. With span 2, position 1 gives -1 because 2 starts row 1.
     */
    public int getNextColumnPosition(final int position) {
        final int offset = 1;
        if (position + offset < getRealItemCount() && getRows(position + offset) == getRows(position)) {
            return position + offset;
        }
        return -1;
    }

    public int getPrevColumnPosition(final int position) {
        if (position - 1 >= 0 && getRows(position - 1) == getRows(position)) {
            return position - 1;
        }
        return -1;
    }

    public int getBottomOffset(final int viewType) {
        return 0;
    }

    public boolean canSelected(final int position) {
        return true;
    }

    protected void onDataChanged() {
        if (mRecyclerView != null) {
            mRecyclerView.onAdapterDataChanged();
        }
    }

    /**
     * After this, onDataChanged does nothing.
     */
    public void destory() {
        mRecyclerView = null;
    }

    public void setOnAdapterGetViewListener(final OnAdapterGetViewListener listener) {
        mListener = listener;
    }
}
