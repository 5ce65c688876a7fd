/*
 * Base RecyclerView holder that makes itself its item view's click listener and forwards each
 * click, with getPosition(), to an optional ItemFocusListener.
 */
package com.jalronor.android.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalronor.android.view.widget.MoliRecyclerView;

public class ClickableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private MoliRecyclerView.ItemFocusListener listener = null;

    public ClickableHolder(View view, MoliRecyclerView.ItemFocusListener listener) {
        super(view);
        this.listener = listener;
        // With a null view no click listener is set, so onClick never fires.
        if (view != null)
            view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null listener turns clicks into no-ops.
        if (listener != null)
            listener.onItemFocused(view, getPosition());
    }

    /** Whether the holder's image still has to be loaded; plain holders have none. */
    public boolean needsImageLoad() {
        return false;
    }
}
