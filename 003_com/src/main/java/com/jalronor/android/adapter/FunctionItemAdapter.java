/*
 * Shows FunctionItemData entries as FunctionItemView rows inflated from a layout, and hands one
 * shared callback to every row. setFunctionItems swaps in a whole list. updateItem merges one
 * changed entry into the stored list by matching tag, then refreshes. clearItems drops both the
 * list and the callback.
 */
package com.jalronor.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.FunctionItemView;

import java.util.ArrayList;

public final class FunctionItemAdapter extends BaseListAdapter {
	/**
	 * Held by reference rather than copied; null counts as an empty list.
	 */
	private ArrayList<FunctionItemData> functionItems = null;
	private FunctionItemView.Callback listener = null;

	public FunctionItemAdapter() {
	}
	 
	public FunctionItemAdapter(FunctionItemView.Callback listener) {
		this.listener = listener;
	}
	
	public final void setFunctionItems(ArrayList<FunctionItemData> items) {
		functionItems = items;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return functionItems == null ? 0 : functionItems.size();
	}
	
	/**
	 * Finds the first stored entry whose tag equals the given item's tag (compared with ==),
	 * copies title, desc, index, items and enabled into it, and refreshes. If no entry matches, or
	 * the list is null, nothing changes and no refresh happens.
	 */
	public final void updateItem(FunctionItemData item) {
		if (functionItems == null) {return;}
		for (FunctionItemData i : functionItems) {
			if (i.tag == item.tag) {
				// When the caller passes the stored instance itself, its fields already match, so
				// only the refresh is needed.
				if (i != item) {
					i.title = item.title;
					i.desc = item.desc;
					i.index = item.index;
					i.setItems(item.getItems());
					i.enabled = item.enabled;
				}
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public final Object getItem(int position) {
		return functionItems != null && position >= 0 && position < functionItems.size() ? functionItems.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FunctionItemView itemView = null;
		if(convertView == null) {
			itemView = (FunctionItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, null);
		} else {
			itemView = (FunctionItemView) convertView;
		}
		// Every row but the last shows a divider; with 4 items, only position 3 has none.
		itemView.showDivider(position != getCount()-1);
		
		FunctionItemData item = (FunctionItemData) getItem(position);
		if (item != null) {
			itemView.setData(item);
		}
		// The listener is set on each bind, so both new and recycled views report to the current
		// callback.
		itemView.setCallback(listener);
		return itemView;
	}

	/**
	 * Does not notify, so the list keeps its old rows until the next refresh, when getCount
	 * returns 0.
	 */
	public final void clearItems() {
		functionItems = null;
		listener = null;
	}
}
