/*
 * Shows a PlayList in a ListView. With 11 or more entries, the count is multiplied by 200 so the
 * list seems to wrap around, and every virtual position maps back to a real entry by modulo. Live
 * channels use LiveChannelItemView; other entries use a title row whose image shows only for the
 * playing entry. toVirtualPosition gives a starting position in the middle of the virtual range,
 * so the list can scroll both ways.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.player.LiveChannelItemView;
import com.jalronor.android.view.widget.MRRelativeLayout;

public final class PlayListAdapter extends BaseListAdapter {

	private PlayList playList;
	
	public final void setPlayList(PlayList playList) {
		this.playList = playList;
		notifyDataSetChanged();
	}
	
	public PlayListAdapter(PlayList playList) {
		this.playList = playList;
	}
	
	@Override
	public final int getCount() {
		// 12 entries give 2400 positions; 10 entries give 10.
		int count = getPlayCount();
		if (count < 11) {//小于11的时候不显示循环列表
			return count;
		}
			//数量大则显示循环列表
		return count * 200;
	}

	@Override
	public final Object getItem(int position) {
		// Maps a virtual position to a real one; 12 entries turn position 1205 into 5. A zero
		// count skips the modulo, which would divide by zero.
		return playList == null ? null : playList.get(getPlayCount() == 0 ? position : position % getPlayCount());
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// An empty or missing list yields no view.
		if (playList == null || getPlayCount() == 0) {return null;}
		position %= getPlayCount();//保证取出间距对应的位置
		PlayItem playItem = (PlayItem) getItem(position);
		if (playItem instanceof LiveChannel) {
			// A recycled view is reused only when it is of the kind this entry needs; otherwise
			// the matching layout is inflated.
			if (!(convertView instanceof LiveChannelItemView)) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.livechannelitem_layout, null);
			}
			LiveChannelItemView channelItemView = (LiveChannelItemView) convertView;
			channelItemView.setData((LiveChannel) playItem);
			// The playing channel is drawn disabled and cannot be selected.
			final boolean isPlaying = position == playList.getCurrentPos();
			channelItemView.setEnabled(!isPlaying);
			channelItemView.setSelectable(!isPlaying);
		} else {
			if (convertView == null || convertView instanceof LiveChannelItemView) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlistitem_layout, null);
			}
			ImageView mImageView = (ImageView) convertView.findViewById(R.id.ImageView);
			TextView mTextView = (TextView) convertView.findViewById(R.id.TextView);
			boolean isPlaying = position == playList.getCurrentPos();
			
			if (mImageView != null) {
				mImageView.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
			}
			if (mTextView != null) {
				mTextView.setText(playItem.getTitle());
			}
			
			//播放位置高亮显示
			((MRRelativeLayout) convertView).setHighlighted(isPlaying);
		}
		return convertView;
	}

	/**
	 * Does not notify; getCount reads 0 from the next refresh on.
	 */
	public final void clearPlayList() {
		playList = null;
	}
	
	public final int getPlayCount() {
		return playList == null ? 0 : playList.getPlayCount();
	}

	/**
	 * With 12 entries, real position 3 becomes 1203, which leaves 1200 positions either side
	 * within the 2400. Below 11 entries the position is returned unchanged.
	 */
	public final int toVirtualPosition(int realPosition) {
		int virtualPosition = realPosition;
		if (getPlayCount() >= 11) {
			virtualPosition += getPlayCount() * 100;
		}
		return virtualPosition;
	}
}
