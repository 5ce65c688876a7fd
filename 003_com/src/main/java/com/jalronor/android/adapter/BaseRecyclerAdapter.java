/*
 * Routes holder creation and binding through the overridable createHolder and bindItem methods. It
 * also exposes layout hooks for subclasses to override: row height, span count and size, and extra
 * height. The defaults give two spans, one cell per item, a fixed spanHeight and zero items.
 * notifyRefresh forwards data changes to the attached MoliRecyclerView until detach clears it.
 */
package com.jalronor.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalronor.android.holder.ClickableHolder;
import com.jalronor.android.view.widget.MoliRecyclerView;

public class BaseRecyclerAdapter extends RecyclerView.Adapter {

	protected PositionCallback listener;
	protected int spanHeight = 0;
	public MoliRecyclerView recyclerView;
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	};
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder is cast to ClickableHolder, so createHolder must return that type.
		bindItem((ClickableHolder) holder, position);
	};
	
	public BaseRecyclerAdapter(MoliRecyclerView recyclerView, int spanHeight) {
		this.recyclerView = recyclerView;
		this.spanHeight = spanHeight;
	}

	public int getItemHeight(int position) {
		return spanHeight;
	}
	
	// Sum of row heights between two positions; negative when anotherPos lies before position.
	public final int heightBetween(int position, int anotherPos) {
		int result = 0;
		if(position == anotherPos)
			return 0;
		
		if(position < anotherPos) {
			// The loop counts rows as a difference of row indices. For example, with 2 spans,
			// position 1 and anotherPos 6, it runs 6/2 - 1/2 = 3 times. Each pass passes the view
			// type at position+i to getItemHeight, and ProgramsAdapter's override reads that
			// argument as a view type.
			for(int i = 0; i < anotherPos / this.getSpanCount() - position / this.getSpanCount(); i++) {
				result += this.getItemHeight(getItemViewType(position + i));
			}
		} else {
			for(int i = 0; i < position / this.getSpanCount() - anotherPos / this.getSpanCount(); i++) {
				result -= this.getItemHeight(getItemViewType(anotherPos + i));
			}	
		}
		
		return result;
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	public int getDataCount() {
		// Mirrors getItemCount unless a subclass separates data rows from extra rows.
		return getItemCount();
	}
	
	public void bindItem(ClickableHolder holder, int position) {

		if (listener != null) {
			// Subclasses that call super last fire the callback after their own binding is done.
			listener.onItemBound(position);
		}
	}
	
	public ClickableHolder createHolder(ViewGroup parent, int viewType) {
		return null;
	}
	
	public int getSpanSize(int position) {
		return 1;
	}
	public int getSpanCount() {
		return 2;
	}

	public int getExtraHeight(int position) {
		return 0;
	}

	protected final void notifyRefresh() {
		if (this.recyclerView != null) {
			this.recyclerView.onAdapterDataChanged();
		}
	}

	public void detach() {
		this.recyclerView = null;
	}
	
	public final void setListener(PositionCallback listener) {
		this.listener = listener;
	}
	
	public interface PositionCallback {
		public void onItemBound(int pos);
	}
	
}
