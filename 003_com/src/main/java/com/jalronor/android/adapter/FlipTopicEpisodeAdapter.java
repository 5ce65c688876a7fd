/*
 * Shows the episodes of one sub-list of a play list, chosen by playListIndex. Each row is dimmed
 * when a history record covers it and shown at full strength when it is the item playing now. bind
 * stores the play list, the index and the history, and registers with the shared ObserverManager
 * under the current-play-item key. notify then keeps currentItem up to date. release unregisters
 * the adapter and drops the play list so that getCount falls to zero. Rows are built from these
 * fields each time getView runs.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.FlipTopicEpisodeItemView;

import java.util.ArrayList;

public final class FlipTopicEpisodeAdapter extends BaseListAdapter implements MRObserver {
	
	private WebVideoPlayList playList = null;
	private PlayItem currentItem = null;
	private int playListIndex;
	/**
	 * History records to compare with. A null list means no row is ever dimmed.
	 */
	private ArrayList<VodPlayListHistory> historyList;
	

	public FlipTopicEpisodeAdapter() {
		
	}
	
	public void bind(WebVideoPlayList playList, int playListIndex, ArrayList<VodPlayListHistory> historyList) {
		this.playList = playList;
		this.playListIndex = playListIndex;
		this.historyList = historyList;
		
		ObserverManager.getInstance().addObserver("notify_fliptopic_currentplayitem_changed", this);
		
		notifyDataSetChanged();
	}
	
	public WebVideoPlayList getPlayList() {
		return playList;
	}
	
	public int getPlayListIndex() {
		return playListIndex;
	}
	
	@Override
	public int getCount() {
		// Counts the entries of the selected sub-list. It is zero while unbound or after release.
		return playList == null ? 0 : playList.getPlayList(playListIndex).getPlayCount();
	}

	@Override
	public Object getItem(int position) {
		// Bounds-checks against the selected sub-list, so out-of-range positions give null instead
		// of reaching get.
		if (playList != null && position >= 0 && position < playList.getPlayList(playListIndex).getPlayCount()) {
			return playList.getPlayList(playListIndex).get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlipTopicEpisodeItemView itemView = null;
		if (convertView == null) {
			itemView = (FlipTopicEpisodeItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.fliptopic_episode_item, null);
		} else {
			itemView = (FlipTopicEpisodeItemView) convertView;
		}
		// Recycled rows can still be dimmed or marked from an earlier position, so alpha and state
		// are reset before the checks below. The current-item check runs last, so a current row
		// stays at full alpha even when it is also in history.
		itemView.setItemAlpha(1);
		itemView.resetState();

		PlayItem pi = (PlayItem) getItem(position);
		
		if (isInHistory(position)) {
			itemView.setItemAlpha(0.5f);
		}

		if (isCurrentItem(position)) {
			itemView.setItemAlpha(1);
			itemView.markCurrent();
		}
		
		if (pi != null)
			itemView.setData(pi);
		
		return itemView;
	}
	
	public void release() {
		playList = null;
		
		ObserverManager.getInstance().removeObserver(this);
	}
	
	/**
	 * A parsed item counts as watched when any record has the same play list id and sub-list id,
	 * so all parsed items in that sub-list dim together. Any other item is cast to
	 * WebVideoPlayItem and must also match the record's episodeId.
	 */
	public boolean isInHistory(int position) {
		PlayItem episode = (PlayItem) getItem(position);
		
		if (historyList != null && episode != null) {
			
			if (episode instanceof ParsePlayItem) {
				// Parse
				for (VodPlayListHistory wph : historyList) {
					if (wph.id == playList.getId() && wph.itemId == playList.getPlayList(playListIndex).getId()) {
						return true;
					}
				}
			} else {
				// Episode
				WebVideoPlayItem wvi = (WebVideoPlayItem)episode;
                
                for (VodPlayListHistory wph : historyList) {
                    if (wph.id == playList.getId() && wph.itemId == playList.getPlayList(playListIndex).getId() && wph.episodeId == wvi.getEpisodeId()) {
                    	return true;
                    }
                }
			}
		}
		
		return false;
	}

	public boolean isCurrentItem(int position) {
		// Uses reference identity with the object last received through notify. An equal but
		// separate instance is not treated as current.
		return (getItem(position) instanceof PlayItem) && (getItem(position) == currentItem);
	}
	

	@Override
	public void notify(String key, Object sender, Object data) {
		if ("notify_fliptopic_currentplayitem_changed".equals(key)) {
			if (data != null && data instanceof PlayItem)
				currentItem = (PlayItem) data;
		}
	}
}
