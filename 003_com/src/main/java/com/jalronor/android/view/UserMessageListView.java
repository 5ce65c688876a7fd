/*
 * Focusable list of the user messages stored in the database, showing each one through
 * UserMessageItemView. selectedPosition remembers the last selected adapter position so that, when
 * focus or selection moves, the previous row's anchor can be dimmed to 0.5 if still unread and the
 * new row's raised to 1. Clicking a row marks an unread message as read in storage and in memory,
 * tells observers, and opens a dialog. The dialog shows the title and text, plus an OK button that
 * routes the message's behavior when it has one.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.UserMessageAdapter;
import com.jalronor.android.action.ActionRouter;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRListView;
import com.jalronor.android.view.widget.DialogBuilder;

public class UserMessageListView extends MRListView {
	/**
	 * Adapter position of the last selected row. It is converted to a child index by subtracting
	 * the first visible position.
	 */
	private int selectedPosition = 0;
	
	public UserMessageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (this.isInEditMode())
			return;
		
		// Passes the dp_84 dimension in pixels and no second argument to the base list setup.
		initList(getContext().getResources().getDimensionPixelSize(R.dimen.dp_84), null);
		UserMessageAdapter messageAdapter = new UserMessageAdapter();
		// Messages are read from the database once, at inflation, and shown in that order.
		messageAdapter.setMessages(UserMessage.ObtainAllUserMessageFromDb());
		setAdapter(messageAdapter);
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setListFocused(hasFocus);
				View view = listView.getSelectedView();
				if (view != null && view instanceof UserMessageItemView) {
					UserMessageItemView itemView = (UserMessageItemView) view;
					itemView.setItemFocused(hasFocus);
				}
				final Object adapter = getListAdapter();
				if (!(adapter instanceof UserMessageAdapter) || adapter == null)
					return;
				UserMessageAdapter ad = (UserMessageAdapter) adapter;
				UserMessageItemView itemView = null;
				// For example, selectedPosition 7 with first visible position 5 gives child 2. A
				// row scrolled out of view yields no UserMessageItemView, so it is left as it is.
				if(listView.getChildAt(selectedPosition-listView.getFirstVisiblePosition()) instanceof UserMessageItemView){
					itemView = (UserMessageItemView) listView.getChildAt(selectedPosition-listView.getFirstVisiblePosition());
				}
				if (hasFocus) {
					// 有焦点 现在按键anchor的透明度是1f
					if (itemView != null) {
						itemView.setAnchorAlpha((1f));
					}
				} else {
					// 失去焦点 通常来说选中的anchor透明度是1f 未选中的是0.5f
					if (itemView != null && !ad.isRead(selectedPosition)) {
						itemView.setAnchorAlpha(0.5f);
					}
				}
			}
		});
		
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Per-listener flag. The first selection only removes the focused look from row 0 and
			// leaves selectedPosition unchanged.
			boolean firstSelect = true;
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(firstSelect){
					if(position == 0 && view != null && view instanceof UserMessageItemView)
						((UserMessageItemView)view).setItemFocused(false);
					firstSelect = false;
				}else{
					final Object adapter = getListAdapter();
					if (!(adapter instanceof UserMessageAdapter) || adapter == null)
						return;
					UserMessageAdapter userAdapter = (UserMessageAdapter) adapter;
					UserMessageItemView lastItemView = null;
					if(listView.getChildAt(selectedPosition-listView.getFirstVisiblePosition()) instanceof UserMessageItemView){
						lastItemView = (UserMessageItemView) listView.getChildAt(selectedPosition-listView.getFirstVisiblePosition());
					}
					// The row being left is dimmed only when its message is unread, before
					// selectedPosition moves on.
					if (lastItemView != null && !userAdapter.isRead(selectedPosition)) {
						lastItemView.setAnchorAlpha(0.5f);
					}
					if (view != null && view instanceof UserMessageItemView) {
						UserMessageItemView itemView = (UserMessageItemView) view;
						itemView.setAnchorAlpha((1f));
					}
					selectedPosition = position;
				}
				
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final UserMessageAdapter adapter = (UserMessageAdapter)getListAdapter();
				if (adapter == null)
					return;
				final UserMessage message = (UserMessage) adapter.getItem(position);
				if (message != null) {
					// Writes the read state to storage and to the in-memory object so the
					// adapter's next isRead check agrees, then notifies observers.
					if (message.getMsgState() == UserMessage.MessageState.UNREAD) {
						UserMessage.changedUserMessageState(message.getMsgId(), UserMessage.MessageState.READ);
						message.setMsgState(UserMessage.MessageState.READ);
						ObserverManager.getInstance().notify("notify_userinfo_changed", null, null);
					}
					
					// Outside TV mode the clicked row's anchor is dimmed at once, since its
					// message is now read.
					if(!Utility.isTV()){
						if (view instanceof UserMessageItemView) {
							UserMessageItemView itemView = (UserMessageItemView) view;
							if (itemView != null) {
								itemView.setAnchorAlpha(0.5f);
							}
						}
					}
					
					if (message.getMsgBehavior() != null) {
						// The dialog is dp_868 wide in pixels. OK parses the behavior string as
						// JSON, converts it to a Bundle and routes it. Focus starts on OK here and
						// on Close in the dialog without a behavior.
						Utility.showDialog(new DialogBuilder(getContext(), getContext().getResources().getDimensionPixelSize(R.dimen.dp_868), (byte) 0)
								.setTitle(message.getTitle())
								.setContent(message.getDesc())
								.setButton(R.id.DialogButton1, R.string.ok, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ActionRouter.routeBundle(getContext(), JsonUtil.toBundle(JsonUtil.getJsonObject(message.getMsgBehavior())));
							}
						})
								.setButton(R.id.DialogButton2, R.string.close, null)
								.createDialogWithFocus(R.id.DialogButton1));
					} else {
						Utility.showDialog(new DialogBuilder(getContext(), getContext().getResources().getDimensionPixelSize(R.dimen.dp_868), (byte) 0)
								.setTitle(message.getTitle())
								.setContent(message.getDesc())
								.setButton(R.id.DialogButton2, R.string.close, null)
								.createDialogWithFocus(R.id.DialogButton2));
					}
				}
			}
		});
		// The list starts unfocused.
		setListFocused(false);
	}
	
	@Override
	protected final void updateListState() {
		// Stores the newly computed state in the inherited listState field rather than returning
		// it.
		listState = computeListState();
	}
	

}
