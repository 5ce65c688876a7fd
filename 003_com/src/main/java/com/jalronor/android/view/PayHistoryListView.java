/*
 * Shows payment history rows in the list inherited from MRListView, where each row is a list of
 * strings written into the text children of one inflated item layout. setHistory creates a
 * PayHistoryAdapter the first time it is called, hands it the rows and then calls updateList.
 * updateList only records the content state and hides the status view. getView inflates whatever
 * itemLayoutId holds, so initItemLayout has to run before any row is drawn.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class PayHistoryListView extends MRListView {
	private int itemLayoutId;

	public PayHistoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public PayHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PayHistoryListView(Context context) {
		super(context);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		// Each row is the dp_84 dimension plus one pixel tall. The key listener returns false, so
		// it never consumes a key and the list's own navigation still runs.
		initList(getContext().getResources().getDimensionPixelSize(R.dimen.dp_84) + 1, new OnKeyListener() {
			@Override
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		// Focus changes on the inner list are passed to onListFocusChanged, so the inherited view
		// can react when the list gains or loses focus.
		listView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				onListFocusChanged(hasFocus);
			}
		});
	}
	
	public final void setHistory(ArrayList<ArrayList<String>> items) {
		// The adapter is created only on the first call and reused by later calls. The second
		// check sends the rows only when the adapter field is actually set.
		if (adapter == null) {
			setAdapter(new PayHistoryAdapter());
		}
		if (adapter != null) {
			((PayHistoryAdapter)adapter).setItems(items);
		}
		updateList();
	}
	
	@Override
	protected final void updateList() {
		contentState = getContentState();
		statusView.setVisibility(View.GONE);
	}

	public final void initItemLayout() {
		itemLayoutId = R.layout.payhistory_item;
	}
	
	/**
	 * Serves the rows given to setItems. It keeps the list it was given, so the caller's list and
	 * the adapter share the same rows.
	 */
	public final class PayHistoryAdapter extends BaseAdapter {
		private ArrayList<ArrayList<String>> items;
		
		public final void setItems(ArrayList<ArrayList<String>> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		@Override
		public final int getCount() {
			// A null list counts as zero rows, so an adapter that has never been given rows shows
			// nothing.
			return items == null ? 0 : items.size();
		}
		@Override
		public final Object getItem(int position) {
			// A null list or a position outside 0..size-1 returns null instead of throwing.
			if(items == null || position < 0 || position >= items.size()) {
				return null;
			}
			
			return items.get(position);
		}
		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and a new one is inflated only when none is
			// passed in.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, null);
			}
			
			if (items == null) return null;
			ArrayList<String> datas = items.get(position);
			// String i goes into child i of the row's root view. For a row ["a", "b", "c"],
			// children 0, 1 and 2 get those texts. Strings past the last child are skipped because
			// getChildAt returns null for them.
			for (int i = 0; i < datas.size(); i++) {
				if (view == null) continue;
				View v = ((ViewGroup)view).getChildAt(i);
				if (v == null) continue;
				((TextView)v).setText(datas.get(i));
			}
			
			return view;
		}
	}
	
}
