/*
 * Keeps a list of items plus an optional placeholder view that is shown as a single row when there
 * are no items. setItems replaces the list and addItems appends to it. Both then recompute the
 * emptyShown flag, which getCount and getView read, and notify observers. Subclasses supply
 * getView for real rows, and loadIcon lets them start image loads through the shared ImageLoader2
 * singleton.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnovio.android.util.ImageLoader2;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.DimenUtil;

import java.util.List;

public class BaseListAdapter extends BaseAdapter {
	protected List<Object> items = null;
	/**
	 * While true, getCount reports exactly one row and getView returns emptyView, whatever items
	 * holds.
	 */
	private boolean emptyShown = false;
	private View emptyView;
	
	public final void setItems(List<Object> items) {
		// The placeholder can only be turned on when an emptyView exists; otherwise an empty list
		// simply yields zero rows.
		if(items == null || items.size() == 0) {
			if(emptyView != null){
				emptyShown = true;
			} else {
				emptyShown = false;
			}
		} else {
			emptyShown = false;
		}
		
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	public final void addItems(List<Object> items) {
    	// The placeholder turns on only when nothing is shown yet and the batch is empty. A
    	// non-empty batch turns it off, and an empty batch appended to existing rows leaves the
    	// flag as it was.
    	if (emptyShown == false && this.getCount() == 0 && (items == null || items.size() == 0)) {
    		if(emptyView != null) {
	    		emptyShown = true;
    		}
    	}else if (items != null && items.size() > 0){
    		emptyShown = false;
    	}
    	
    	if (items != null) {
			if (this.items == null) {
				// The first batch becomes the adapter's list itself, so later addAll calls write
				// into that same list object.
				this.items = items;
			} else {
				this.items.addAll(items);
			}
		}
    	this.notifyDataSetChanged();
	}
		
    @Override
	public int getCount() {
		if(emptyShown)
			return 1;
		else
			return items == null ? 0 : items.size();
	}
	
    @Override
	public Object getItem(int position) {
		return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(emptyShown)
			return emptyView;	
		
		return null;
	}

	/**
	 * Observers are not notified here, so a caller that needs a redraw must notify itself.
	 */
	public void clearItems() {
		if(items != null) {
			items.clear();
			items = null;
		}
		emptyShown = false;		
	}
	
	public void release() {
		clearItems();
		this.emptyView = null;
	}

	protected static void loadIcon(final ViewGroup parent, String imageUrl, final ImageView imageView, int index, int defaultIcon) {
		if(imageView == null)
			return;
		
		// The tag joins the URL and the position, e.g. url "a" at index 3 gives "a3".
		String currentTag = imageUrl + index;
		// At index 0 the load is skipped when the view already carries the same tag, so rebinding
		// the first row with an unchanged URL does not reload. Every other index always reloads.
		boolean needLoad = index != 0 || !currentTag.equals(imageView.getTag());

		if(needLoad) {		
			imageView.setTag(currentTag);
			// The final argument is 1 on screens wider than 1280 that are not low-end devices, and
			// 2 otherwise.
			ImageLoader2.getInstance().displayImage(parent, imageView, imageUrl, WebVideo.getIconPath(imageUrl), index, defaultIcon, true, (DimenUtil.getScreenWidth()>1280 && !DimenUtil.isLowEndDevice())?1:2);
		}
	}
}
