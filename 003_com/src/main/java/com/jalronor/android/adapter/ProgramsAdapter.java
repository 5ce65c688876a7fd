/*
 * Shows a grid of program items followed by one trailing footer row. programType sets both the
 * cell height, in setProgramType, and the item layout inflated in createHolder, so it should be
 * set before holders are created. setData replaces the items and opens ImageLoader2 to the whole
 * range, while appendData adds items and reports the inserted range. Holders are recorded as they
 * are bound and attached, so releaseHolders can reload images for holders that were attached but
 * never bound.
 */
package com.jalronor.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnovio.android.util.ImageLoader2;
import com.jalronor.android.holder.ClickableHolder;
import com.jalronor.android.holder.MediaItemHolder;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public final class ProgramsAdapter extends BaseRecyclerAdapter {
	
	private MoliRecyclerView.ItemFocusListener itemClickListener;
	private MoliRecyclerView.PositionFilter itemActionListener;
	/**
	 * Starts at one column. getSpanSize makes the footer take all spanCount columns.
	 */
	protected int spanCount = 1;
	protected final int itemType = 1;
	protected final int footerType = 2;
	private int programType = ProgramType.WebVideos.ordinal();
	private ArrayList<Object> items = new ArrayList<Object>();
	private List<ClickableHolder> boundHolders = new ArrayList<ClickableHolder>();
	private List<ClickableHolder> attachedHolders = new ArrayList<ClickableHolder>();
	private int cellHeight;
	
    public enum ProgramType {
    	ShortVideos,
    	WebVideos,
    	Topic,
    	Albums,
    	SearchAlbums
    }
    
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public ProgramsAdapter(MoliRecyclerView recyclerView, int spanHeight) {
		super(recyclerView, spanHeight);
		this.cellHeight = spanHeight;
	}

	public final void setProgramType(int type) {
		this.programType = type;
		
		int height = 0;
		// Heights are design values passed through DimenUtil.scale, and an unmatched type gives
		// scale(0).
		if(type == ProgramType.ShortVideos.ordinal()) {
			height = 240;
		}
		else if (type == ProgramType.WebVideos.ordinal()) {
			height = 468;
		} else if (type == ProgramType.Albums.ordinal() || type == ProgramType.Topic.ordinal() || type == ProgramType.SearchAlbums.ordinal()) {
			height = 312;
		}
		this.cellHeight = DimenUtil.scale(height);
	}
	public final void setListener(MoliRecyclerView.ItemFocusListener listener) {
		this.itemClickListener = listener;
	}
	public final void setItemActionListener(MoliRecyclerView.PositionFilter listener) {
		this.itemActionListener = listener;
	}
    public final void setData(Object data) {    	
    	// The maximum display list type and the range 0 to Integer.MAX_VALUE let the loader treat
    	// every position as visible.
    	ImageLoader2.getInstance().setDisplayListType(Integer.MAX_VALUE);
    	ImageLoader2.getInstance().setVisibleRange(0, Integer.MAX_VALUE);
    	ImageLoader2.getInstance().resume();
    	ImageLoader2.getInstance().refresh();
    	this.items.clear();
		// Data that is not a List adds nothing, so the adapter ends up with only the footer.
		this.addAllItems(data);
    	this.notifyDataSetChanged();
    	this.notifyRefresh();
	}
    
    public final void appendData(Object data) {
    	if(data != null) {
    		int oldCount = this.items.size();
    		this.addAllItems(data);
    		// The inserted count is taken from data cast to a List, so data must be a List here.
    		notifyItemRangeInserted(oldCount, ((List<Object>)data).size());
    	}
	}
    
    private void addAllItems(Object data) {
    	if(data != null && data instanceof List<?>) {
			this.items.addAll((List<Object>)data);
    	}
	}

	@Override
	public final int getItemCount() {
		// One extra position holds the footer, so an empty adapter still reports one row.
		return this.items.size() + 1;
	}
	
	@Override
	public final int getDataCount() {
		return items.size();
	}

	@Override
	public final int getItemViewType(int position) {
		return this.isFooterPosition(position) ? this.footerType : this.itemType;
	}
	
	@Override
	public final int getItemHeight(int viewType) {
		// The argument is a view type, not a position: the footer gets scale(48) and every other
		// type gets cellHeight.
		return viewType != this.footerType ? this.cellHeight : DimenUtil.scale(48);
	}
	
	/**
	 * Returns scale(48) for every position.
	 */
	@Override
	public final int getExtraHeight(int position) {
		this.getItemViewType(position);
		return DimenUtil.scale(48);
	}

	@Override
	public final ClickableHolder createHolder(ViewGroup parent, int viewType) {
		ClickableHolder holder = null;
		
		if(viewType == this.footerType) {
			// The footer is an empty full-width FrameLayout at the footer height, wrapped in a
			// ClickableHolder that has no listener.
			FrameLayout containerLayout = new FrameLayout(parent.getContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.getItemHeight(viewType));
			containerLayout.setLayoutParams(layoutParams);
			
			holder = new ClickableHolder(containerLayout, null);
		} else {//itemType
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			
			int resId = 0;
			// A programType that matches no branch leaves resId at 0.
			if(this.programType == ProgramType.ShortVideos.ordinal()) {
				resId = R.layout.programs_itemview_3;
			} else if (this.programType == ProgramType.WebVideos.ordinal()) {
				resId = R.layout.programs_itemview_1;
			} else if (this.programType == ProgramType.Albums.ordinal() || this.programType == ProgramType.SearchAlbums.ordinal()) {
				resId = R.layout.programs_itemview_2;
			} else if (this.programType == ProgramType.Topic.ordinal()) {
				resId = R.layout.programs_itemview_4;
			}
			
			View rootView = inflater.inflate(resId, null);
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.getItemHeight(viewType));
			if (rootView != null) {
				rootView.setLayoutParams(layoutParams);
			}
			
			holder = new MediaItemHolder(rootView, itemClickListener, this.programType);
			if (itemActionListener != null) {
				((MediaItemHolder)holder).setLongClickListener(itemActionListener);
			}
		}
		
		return holder;
	}
	
	@Override
	public final void bindItem(ClickableHolder holder, int position) {
		// Footer holders are plain ClickableHolders and skip this branch, which is why
		// items.get(position) never sees the footer index items.size().
		if(holder != null && holder instanceof MediaItemHolder) {
			MediaItemHolder mediaHolder = (MediaItemHolder)holder;
			MoliRecyclerView recyclerView = this.recyclerView;
			Object item = this.items.get(position);
			this.getClass().getSimpleName();
			mediaHolder.bind(position, recyclerView, item);
		}
		
		// The contains check keeps the list free of duplicates when recycled holders are bound
		// again.
		if (!this.boundHolders.contains(holder))
			this.boundHolders.add(holder);
		
		super.bindItem(holder, position);
	}

	@Override
	public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
		ClickableHolder holder = (ClickableHolder) viewHolder;
		if (!this.attachedHolders.contains(holder))
			this.attachedHolders.add(holder);
		
		super.onViewAttachedToWindow(holder);
	}

	public final void releaseHolders() {
		// Removing every bound holder leaves only those that were attached but never bound, and
		// only those have their images reloaded.
		for (ClickableHolder holder : this.boundHolders)
			this.attachedHolders.remove(holder);
		
		for (ClickableHolder holder : this.attachedHolders)				
			if (holder instanceof MediaItemHolder && ((MediaItemHolder)holder).needsImageLoad())
				((MediaItemHolder)holder).reloadImage(this.recyclerView);
		
		// Both lists are cleared so tracking starts over from the next bind and attach.
		this.attachedHolders.clear();
		this.boundHolders.clear();
	}
	
	@Override
	public final int getSpanCount() {
		return this.spanCount ;
	}

	public final void setSpanCount(int newSpanCount) {
		this.spanCount  = newSpanCount;
	}
	
	@Override
	public final int getSpanSize(int position) {
		// For example, with spanCount 3 the footer fills a whole row while each item takes one
		// column.
		return this.isFooterPosition(position) ? this.spanCount  : 1;
	}

    private boolean isFooterPosition(int position) {
		// The footer is the last position, which equals items.size().
		return this.getItemCount() - 1 == position;
	}

	@Override
	public final void detach() {
		// The items are cleared without notifying observers, before the base class drops the view
		// reference.
		this.items.clear();
		this.itemClickListener = null;
		this.itemActionListener = null;
		
		super.detach();
	}

	public final Object getItem(int position) {
		// Returns null for an empty list or a position at or past the end.
		return (this.items == null || this.items.size() <= 0 || position >= this.items.size()) ? null : this.items.get(position);
	}

	public final List<Object> getItems() {
		// The live backing list is returned, so changes made through it bypass notification.
		return this.items;
	}
}
