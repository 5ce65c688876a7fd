/*
 * Builds the cells of a grid of episodes, marking each one against the user's play history and
 * what is playing now. updateData sets the history list, the current history record and the
 * current item, and these three fields are read on every getView. A cell whose slot has no item
 * stays visible only while that slot is still loading. Cells that show an item get their
 * thumbnail, and then a history state made from the first matching record, a highlight flag, a
 * current-item flag and a lock flag. clear drops all three fields before the base state is reset.
 */
package com.jalronor.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.partner.PaidContent;
import com.jalronor.android.partner.PaidEpisodeContent;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.EpisodeItemView;

import java.util.ArrayList;

public final class EpisodeListAdapter extends GridLoadController {
	
	private WebVideoItem currentItem = null;
	private ArrayList<WebPlayHistory> history  = null;
	private WebPlayHistory currentHistory = null;
	
	public EpisodeListAdapter(int viewId, int viewIdFocused, int itemCount)
	{
		super(viewId, viewIdFocused, itemCount);
	}
	
	/**
	 * Only swaps the references. Unless forceRefresh is true, the change shows up only when the
	 * grid next asks for views. Passing null for any argument turns off that part of the marking.
	 */
	public final void updateData(ArrayList<WebPlayHistory> webHistory, WebPlayHistory webCurrentHistory, WebVideoItem webCurrentItem, boolean forceRefresh) {
		history = webHistory;
		currentHistory = webCurrentHistory;
		currentItem  = webCurrentItem;
		if(forceRefresh)
			notifyDataSetChanged();
	}
	
	public final View getView(int position, View view, ViewGroup parent)
	{
		Utility.LogD("Debug", "getView pos=" + position);
		
		WebVideoItem webVideoItem = (WebVideoItem) getItem(position);
		EpisodeItemView itemView = null;
		// Recycled views are reused as they are. Every branch below sets visibility and state
		// again, so old content never leaks into a reused cell.
		if(null == view)
		{
			view = LinearLayout.inflate(parent.getContext(), R.layout.episode_item, null);
			itemView = (EpisodeItemView) view;
		}else{
			itemView = (EpisodeItemView)view;
		}
		
		itemView.setVisibility(View.VISIBLE);
		
		if(webVideoItem == null)
		{	
			if(false == isItemLoading(position))
			{
				itemView.setVisibility(View.INVISIBLE);
			}
		}
		else 
		{
			// Compares by reference. The thumbnail is reloaded only when this cell now holds a
			// different item object, so redraws of the same item don't start a new image load.
			if(webVideoItem != itemView.getItem())
			{
				itemView.setItem(webVideoItem);				
				ImageView imageView = itemView.getThumbImage();
				if(webVideoItem != null && imageView != null)				
					loadImage(parent, webVideoItem.thumbnail, imageView, position, R.drawable.webvideoitem_bg);
			}
	  //for Play History
			WebPlayHistory newestHistory = findHistory(webVideoItem);
			boolean forceHighlight = false;
			// Matches on season and then on episode number or episode id. For example,
			// currentHistory with season 5 and episode 3 highlights an item with collectionId 5
			// and number 3, even when the episode ids differ.
			if(currentHistory != null && currentHistory.season == webVideoItem.collectionId && (currentHistory.episode == webVideoItem.number || currentHistory.episodeId == webVideoItem.episodeId))
				forceHighlight = true;
			boolean isCurrentItem = false;
			if(currentItem != null &&  currentItem.episodeId == webVideoItem.episodeId)
				isCurrentItem = true;
			boolean isLocked = false;					
			if(webVideoItem != null)
			{
				PaidContent paidData = webVideoItem.paidContent;
				// Only paid content that is episode content and not yet unlocked counts as locked.
				// Free items and other kinds of paid content stay unlocked.
				if(paidData != null && paidData instanceof PaidEpisodeContent)
				{
					PaidEpisodeContent paidEpisodeData = (PaidEpisodeContent) paidData;
					isLocked = paidEpisodeData.isUnlocked() == false;
				}
			}
			itemView.setHistoryState(newestHistory, forceHighlight, isCurrentItem, isLocked);
		}
		
		onItemShown(position);
		return view;
	}
	
	/**
	 * Scans the history in list order and returns the first record that matches by the same season
	 * and episode rule as the highlight check. It returns null when there is no history or nothing
	 * matches.
	 */
	private WebPlayHistory findHistory(WebVideoItem item)
	{
		if(history != null)
		{
			for(WebPlayHistory record : history)
			{
				if(record.season == item.collectionId && (record.episode == item.number || record.episodeId == item.episodeId))
					return record;
			}
		}		
		return null;
	}
	
	@Override
	public void clear() {
		history  = null;
		currentHistory = null;
		currentItem = null;
		super.clear();
	}

}
