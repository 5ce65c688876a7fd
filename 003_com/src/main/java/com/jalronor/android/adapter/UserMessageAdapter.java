/*
 * Lists user messages as UserMessageItemView rows. Read messages are drawn at half alpha; on TV,
 * the selected position is drawn at full alpha even if read. The time taken in setMessages is
 * passed to every row as the reference point.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.UserMessageItemView;

import java.util.ArrayList;

public final class UserMessageAdapter extends BaseListAdapter {
	private ArrayList<UserMessage> messages;
	/**
	 * Taken once per setMessages, so all rows share the same reference and rebinds do not move it.
	 */
	private long nowMillis;
	/**
	 * -1 means nothing is selected.
	 */
	private int selectedPosition = -1;

	@Override
	public final int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public final Object getItem(int position) {
		return messages != null && position >= 0 && position < messages.size() ? messages.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		UserMessageItemView itemView = null;
		if (convertView == null) {
			itemView = (UserMessageItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_message_item, null);
		} else {
			itemView = (UserMessageItemView) convertView;
		}
		itemView.showDivider(position != getCount() - 1);

		UserMessage item = (UserMessage) getItem(position);
		if (item != null) {
			itemView.setData(item, nowMillis);
		}
		// Reset first, because a recycled view may still carry the half alpha of a read message.
		itemView.setContentAlpha(1.0f);
		if (isRead(position)) {
			itemView.setContentAlpha(0.5f);
		}
		if (Utility.isTV()) {
            if(selectedPosition != -1 && selectedPosition == position){
                itemView.setContentAlpha(1.0f);
            }
        }
		return itemView;
	}

	/** The messages to list, their age counted from now. */
	public final void setMessages(ArrayList<UserMessage> messages) {
		this.messages = messages;
		nowMillis = System.currentTimeMillis();
		notifyDataSetChanged();
	}

	/**
	 * Out-of-range positions count as unread.
	 */
	public final boolean isRead(int position) {
		UserMessage item = (UserMessage) getItem(position);
		return item != null && item.getMsgState() == UserMessage.MessageState.READ;
	}

}
