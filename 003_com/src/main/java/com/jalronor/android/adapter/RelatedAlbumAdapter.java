/*
 * Lists related album items as SearchStarTabRelatedAlbumItemView rows and asks a listener for more
 * items once a row among the last five is drawn. The loadingMore flag lets the request fire only
 * once. The caller must call resetLoadingMore to allow the next request.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.v2.R;
import com.jalronor.android.view.SearchStarTabRelatedAlbumItemView;

import java.util.ArrayList;

public final class RelatedAlbumAdapter extends BaseListAdapter {

	/**
	 * Set when a request fires, even if no listener is registered, so later binds stay silent
	 * until reset.
	 */
	private boolean loadingMore = false;
	private OnLoadMoreListener loadMoreListener = null;
	private ArrayList<Object> items = new ArrayList<Object>();
	
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
	
	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Keeps the caller's list by reference; with null, getCount gives 0 and appendItems does
	 * nothing.
	 */
	public final void setItems(ArrayList<Object> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	public final void appendItems(ArrayList<Object> items) {
		if (this.items != null && items != null) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public final Object getItem(int position) {
		return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SearchStarTabRelatedAlbumItemView itemView = null;
		if(convertView == null) {
			itemView = (SearchStarTabRelatedAlbumItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.searchstar_tab_relatedalbum_itemview, null);
		} else {
			itemView = (SearchStarTabRelatedAlbumItemView) convertView;
		}
		itemView.setDividerVisible(position != getCount()-1);
		itemView.bindData(getItem(position), position);
		
		// request more items when close to the end of the list
		if (position >= getCount()-5 && !loadingMore) {
			// With 20 items, the first bind at any position from 15 to 19 triggers the request.
			loadingMore = true;
			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
		return itemView;
	}

	public final void resetLoadingMore() {
		loadingMore = false;
	}

	public final void setOnLoadMoreListener(OnLoadMoreListener l) {
		loadMoreListener = l;
	}
}
