/*
 * Shows play lists found for a tag, in pages. When getView builds one of the last five rows, it
 * asks the listener for the next page. A loading flag makes sure only one request goes out until
 * resetLoading is called. setPlayLists replaces the data, while appendPlayLists adds a page to it.
 * Both refresh the list.
 */
package com.jalronor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.FlipTopicTagResultItemView;

import java.util.ArrayList;

public final class FlipTopicTagResultAdapter extends BaseListAdapter {
	/**
	 * True from the moment a load-more request fires until resetLoading is called. This stops the
	 * request from repeating while the user scrolls near the end.
	 */
	private boolean loading = false;
	private OnLoadMoreListener loadMoreListener = null;
	private ArrayList<WebVideoPlayList> playLists = new ArrayList<WebVideoPlayList>();
	private Context context = null;
	
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
	
	public FlipTopicTagResultAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return playLists == null ? 0 : playLists.size();
	}
	public void setPlayLists(ArrayList<WebVideoPlayList> pls) {
		// The given list is stored by reference, and later appends add to it directly.
		playLists = pls;
		notifyDataSetChanged();
	}
	
	public void appendPlayLists(ArrayList<WebVideoPlayList> pls) {
		// After clear, or after setPlayLists(null), nothing is appended until a new list is set.
		if (playLists != null && pls != null) {
			playLists.addAll(pls);
			
			notifyDataSetChanged();
		}
	}
	@Override
	public Object getItem(int position) {
		if (playLists != null && position >= 0 && position < playLists.size()) {
			return playLists.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlipTopicTagResultItemView itemView = null;
		
		if (convertView == null) {
			itemView = (FlipTopicTagResultItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fliptopic_tag_result_item, null);
		} else {
			itemView = (FlipTopicTagResultItemView) convertView;
		}
		itemView.setDividerVisible(position != getCount() - 1);
		itemView.bindData((WebVideoPlayList) getItem(position), position);

		// Fires near the end of the list. For example, with 20 items, drawing position 15 or
		// higher triggers a request, because 15 >= 20 - 5. With 5 or fewer items, any row triggers
		// it. The flag is set even when no listener is attached.
		if (position >= getCount() - 5) {
			if (loading == false) {
				loading = true;
				
				if (loadMoreListener != null)
					loadMoreListener.onLoadMore();
			}
		}
		
		return itemView;
	}
	
	/**
	 * Drops the data without calling notifyDataSetChanged. getCount then reports 0 from the next
	 * time the list asks.
	 */
	public void clear() {
		playLists = null;
	}
	
	public void resetLoading() {
		loading = false;
	}
	
	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}
}
