/*
 * Lists the sub-lists of one play list as rows, one per sub-list. A row is dimmed when the history
 * covers it and marked when it holds the item playing now. bind stores the play list and history
 * and registers with ObserverManager under the current-play-item key. notify then tracks the
 * current item, and release unregisters and drops the play list. Every row hides its divider when
 * it is the last one.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.FlipTopicItemView;

import java.util.ArrayList;

public final class FlipTopicPlayListAdapter extends BaseListAdapter implements MRObserver {
	
	private WebVideoPlayList playList = null;
	private PlayItem currentItem = null;
	private ArrayList<VodPlayListHistory> historyList;
	

	public FlipTopicPlayListAdapter() {
		
	}
	
	public void bind(WebVideoPlayList playList, ArrayList<VodPlayListHistory> historyList) {
		this.playList = playList;
		this.historyList = historyList;
		
		ObserverManager.getInstance().addObserver("notify_fliptopic_currentplayitem_changed", this);
		
		notifyDataSetChanged();
	}
	
	public WebVideoPlayList getPlayList() {
		return playList;
	}
	
	@Override
	public int getCount() {
		// Counts sub-lists, not play items. It is zero before bind and after release.
		return playList == null ? 0 : playList.getPlayListCount();
	}

	@Override
	public Object getItem(int position) {
		if (playList != null && position >= 0 && position < playList.getPlayListCount()) {
			return playList.getPlayList(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlipTopicItemView itemView = null;
		if (convertView == null) {
			itemView = (FlipTopicItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fliptopic_item, null);
		} else {
			itemView = (FlipTopicItemView) convertView;
		}

		// For example, with 4 sub-lists, only position 3 hides its divider.
		itemView.setDividerVisible(position != getCount() - 1);
		PlayList pl = (PlayList) getItem(position);
		// Resets recycled rows before marking. A current row is set back to full alpha even if the
		// history check dimmed it.
		itemView.setItemAlpha(1);
		itemView.resetState();

		if (isInHistory(position)) {
			itemView.setItemAlpha(0.5f);
		}

		if (isCurrent(position)) {
			itemView.setItemAlpha(1);
			itemView.markCurrent();
		}
		
		if (pl != null)
			itemView.setData(pl, position);
		
		return itemView;
	}
	
	public void release() {
		playList = null;
		
		ObserverManager.getInstance().removeObserver(this);
	}
	
	public boolean isCurrent(int position) {
		PlayList pl = (PlayList) getItem(position);
		
		if (pl != null) {
			// Sub-lists with several items test membership with contains. A single-item sub-list
			// must hold the exact current object. A sub-list that is empty or null is never
			// current.
			if ((pl.size() > 1 && pl.contains(currentItem)) || (pl.size() == 1 && pl.get(0) != null && pl.get(0) == currentItem))
				return true;
		}
		return false;
	}

	/**
	 * Returns true at the first record that matches. Sub-lists with several items and single
	 * parsed items match on play list id and sub-list id. A single episode item must also match
	 * the record's episodeId.
	 */
	public boolean isInHistory(int position) {
		PlayList pl = (PlayList) getItem(position);
		
		if (historyList != null && pl != null) {
			for(VodPlayListHistory wph : historyList) {
				if (pl.size() > 1) {
					if (wph.itemId == pl.getId() && wph.id == playList.getId())
						return true;
				} else {
					PlayItem pi = pl.get(0);
					if (pi instanceof ParsePlayItem) {
						// Parsed
						if (wph.itemId == pl.getId() && wph.id == playList.getId())
							return true;
					} else {
						if (wph != null && pi != null) {
							// Episode
							WebVideoPlayItem wvpi = (WebVideoPlayItem) pi;
							
							if (wvpi != null && wph.itemId == pl.getId() && wph.episodeId == wvpi.getEpisodeId() && wph.id == playList.getId())
								return true;
						}
					}
				}
			}
		}
		
		return false;
	}

	@Override
	public void notify(String key, Object sender, Object data) {
		if ("notify_fliptopic_currentplayitem_changed".equals(key)) {
			if (data != null && data instanceof PlayItem)
				currentItem = (PlayItem) data;
		}
	}
}
